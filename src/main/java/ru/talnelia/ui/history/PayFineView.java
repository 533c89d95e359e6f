package ru.talnelia.ui.history;

import ru.talnelia.mvp.MessageView;

/**
 * View contract for the payment detail screen: progress, amount to pay and payment success.
 */
public interface PayFineView extends MessageView {
    void showProgress();
    void hideProgress();
    void showPaymentAmount(Integer integer);
    void showPaymentSuccess(Integer integer);
}
