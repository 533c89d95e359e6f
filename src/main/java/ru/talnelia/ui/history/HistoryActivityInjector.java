/*
 * Assigns the history helper into HistoryActivity's package-private field from outside the class.
 */
package ru.talnelia.ui.history;

import ru.talnelia.data.PayHistoryHelper;

public final class HistoryActivityInjector {
    public static void injectPayHistoryHelper(HistoryActivity instance, PayHistoryHelper payHistoryHelper) {
        instance.payHistoryHelper = payHistoryHelper;
    }
}
