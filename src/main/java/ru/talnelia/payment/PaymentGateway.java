package ru.talnelia.payment;

import ru.talnelia.api.model.PaymentItems;

/**
 * Remote payment calls. checkPayment's state is forwarded into the request parameters.
 */
public interface PaymentGateway {

    public io.reactivex.j<PaymentItems> fetchPaymentItems(String uri);

    public io.reactivex.j<Boolean> checkPayment(String uri, int state);
}
