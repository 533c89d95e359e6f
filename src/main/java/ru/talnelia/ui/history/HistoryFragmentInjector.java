package ru.talnelia.ui.history;

import c.b_2;

public final class HistoryFragmentInjector implements b_2<HistoryFragment> {
    public static void injectPresenter(HistoryFragment instance, HistoryListPresenter presenter) {
        instance.presenter = presenter;
    }
}
