package ru.talnelia.payments;

public final class PaymentsPresenterInjector {
    /**
     * Assigns the field directly, so mReceiptPresenter must stay visible within the package.
     */
    public static void injectPresenter(ReceiptsFragment instance, PaymentsPresenter presenter) {
        instance.mReceiptPresenter = presenter;
    }
}
