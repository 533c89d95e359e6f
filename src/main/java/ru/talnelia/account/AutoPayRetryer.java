package ru.talnelia.account;

import ru.talnelia.api.model.PaymentItems;
import ru.talnelia.payment.PaymentPresenter;
import ru.talnelia.prefs.Preferences;

/**
 * Starts a payment check and a payment send together when pending items exist. All errors are
 * ignored.
 */
public class AutoPayRetryer {
    private PaymentPresenter payService;

    public AutoPayRetryer(PaymentPresenter payService) {
        this.payService = payService;
    }

    private void payItems(PaymentItems items, PaymentPresenter payService) {
        // The result of the send is discarded.
        payService.savePayments(items, false, paymentDate -> {}, e -> {});
    }

    // Repeats the check once more if the first attempt reports failure
    private void payWithRetry(final PaymentItems items, final PaymentPresenter payService, final int count) {
        payService.markHistoryReceived(Preferences.getFcmToken(), items.getMaxId(), success -> {
            // count starts at 0, so the check runs at most twice.
            if (!success && count < 1) {
                payWithRetry(items, payService, count + 1);
            }
        }, e -> {});
    }

    private void retryPayments() {
        payService.fetchPaymentItems(Preferences.getFcmToken(), items -> {
            if (items != null && !items.isEmpty()) {
                // The check and the send are both started here; neither waits for the other.
                payWithRetry(items, payService, 0);
                payItems(items, payService);
            }
        }, e -> {});
    }

    public void start() {
        retryPayments();
    }
}
