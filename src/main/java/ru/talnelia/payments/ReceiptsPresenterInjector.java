/*
 * Hands a ReceiptsPresenter to a ReceiptsFragment by plain field assignment, with no null check on
 * either argument.
 */
package ru.talnelia.payments;

public final class ReceiptsPresenterInjector {
    /**
     * Assigns the field directly, so mReceiptPresenter must stay visible within the package.
     */
    public static void injectPresenter(ReceiptsFragment instance, ReceiptsPresenter presenter) {
        instance.mReceiptPresenter = presenter;
    }
}
