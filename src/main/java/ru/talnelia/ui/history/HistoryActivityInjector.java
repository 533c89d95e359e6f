package ru.talnelia.ui.history;

import c.b_2;

import ru.talnelia.data.PayHistoryHelper;

public final class HistoryActivityInjector implements b_2<HistoryActivity> {
    public static void injectNavigator(HistoryActivity instance, PayHistoryHelper navigator2) {
        instance.navigator2 = navigator2;
    }
}
