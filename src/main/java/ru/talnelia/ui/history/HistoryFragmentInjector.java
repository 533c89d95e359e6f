/*
 * Assigns the list presenter into HistoryFragment's package-private field from outside the class.
 */
package ru.talnelia.ui.history;

public final class HistoryFragmentInjector {
    public static void injectPresenter(HistoryFragment instance, HistoryListPresenter presenter) {
        instance.presenter = presenter;
    }
}
