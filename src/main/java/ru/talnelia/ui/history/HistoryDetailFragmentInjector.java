/*
 * Gives a HistoryDetailFragment its presenter by writing historyDetailPresenter directly.
 */
package ru.talnelia.ui.history;

public final class HistoryDetailFragmentInjector {
    public static void injectPresenter(HistoryDetailFragment instance, HistoryDetailPresenter presenter) {
        instance.historyDetailPresenter = presenter;
    }
}
