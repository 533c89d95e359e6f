package ru.talnelia.payments;

import c.b_2;

public final class PaymentsPresenterInjector implements b_2<ReceiptsFragment> {
    /**
     * Assigns the field directly, so receiptPresenter must stay visible within the package.
     */
    public static void injectPresenter(ReceiptsFragment instance, PaymentsPresenter presenter) {
        instance.receiptPresenter = presenter;
    }
}
