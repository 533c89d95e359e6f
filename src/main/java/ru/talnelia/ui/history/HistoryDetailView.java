/*
 * Contract the history detail presenter calls: progress around each request, then the deleted row
 * count or the integer payment state.
 */
package ru.talnelia.ui.history;

import ru.talnelia.mvp.MessageView;

/**
 * View contract for the payment detail screen: progress, the delete result and the payment state.
 */
public interface HistoryDetailView extends MessageView {
    void showProgress();
    void hideProgress();
    void showDeleteResult(Integer deletedCount);
    void showPaymentState(Integer paymentState);
}
