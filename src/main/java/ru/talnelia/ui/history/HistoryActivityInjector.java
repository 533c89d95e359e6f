package ru.talnelia.ui.history;

import ru.talnelia.data.PayHistoryHelper;

public final class HistoryActivityInjector {
    public static void injectNavigator(HistoryActivity instance, PayHistoryHelper navigator2) {
        instance.navigator2 = navigator2;
    }
}
