package ru.talnelia.account;

import ru.talnelia.api.model.PaymentItems;
import ru.talnelia.payment.PayHistoryService;
import ru.talnelia.prefs.Preferences;

/**
 * Starts a payment check and a payment save together when pending items exist. All errors are
 * ignored.
 */
public class AutoPayRetryer {
    private PayHistoryService payService;

    public AutoPayRetryer(PayHistoryService payService) {
        this.payService = payService;
    }

    private void savePayments(PaymentItems items, PayHistoryService payService) {
        // The result of the save is discarded.
        payService.savePayments(items, false, paymentDate -> {}, e -> {});
    }

    // Repeats the check once more if the first attempt reports failure
    private void markHistoryReceived(final PaymentItems items, final PayHistoryService payService, final int count) {
        payService.markHistoryReceived(Preferences.getFcmToken(), items.getMaxId(), success -> {
            // count starts at 0, so the check runs at most twice.
            if (!success && count < 1) {
                markHistoryReceived(items, payService, count + 1);
            }
        }, e -> {});
    }

    private void syncPaymentHistory() {
        payService.fetchPaymentItems(Preferences.getFcmToken(), items -> {
            if (items != null && !items.isEmpty()) {
                // The check and the save are both started here; neither waits for the other.
                markHistoryReceived(items, payService, 0);
                savePayments(items, payService);
            }
        }, e -> {});
    }

    public void start() {
        syncPaymentHistory();
    }
}
