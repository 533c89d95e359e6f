package ru.talnelia.account;

import ru.talnelia.payment.PaymentPresenter;

public final class AutoPayRetryerFactory {
    /**
     * Builds a retryer around the given payment presenter.
     */
    public static AutoPayRetryer create(PaymentPresenter service) {
        return new AutoPayRetryer(service);
    }
}
