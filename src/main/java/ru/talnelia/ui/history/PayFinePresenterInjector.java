package ru.talnelia.ui.history;

public final class PayFinePresenterInjector {
    public static void injectPresenter(HistoryDetailFragment instance, PayFinePresenter presenter) {
        instance.historyDetailPresenter = presenter;
    }
}
