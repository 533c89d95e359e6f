package ru.talnelia.account;

import c.c.b_2;

import ru.talnelia.payment.PaymentPresenter;

public final class AutoPayRetryerFactory implements b_2<AutoPayRetryer> {
    /**
     * Builds a retryer around the given payment presenter.
     */
    public static AutoPayRetryer create(PaymentPresenter service) {
        return new AutoPayRetryer(service);
    }
}
