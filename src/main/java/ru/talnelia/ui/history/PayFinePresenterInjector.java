package ru.talnelia.ui.history;

import c.b_2;

public final class PayFinePresenterInjector implements b_2<HistoryDetailFragment> {
    public static void injectPresenter(HistoryDetailFragment instance, PayFinePresenter presenter) {
        instance.historyDetailPresenter = presenter;
    }
}
