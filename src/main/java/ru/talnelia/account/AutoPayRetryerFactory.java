package ru.talnelia.account;

import ru.talnelia.payment.PayHistoryService;

public final class AutoPayRetryerFactory {
    /**
     * Builds a retryer around the given pay history service.
     */
    public static AutoPayRetryer create(PayHistoryService service) {
        return new AutoPayRetryer(service);
    }
}
