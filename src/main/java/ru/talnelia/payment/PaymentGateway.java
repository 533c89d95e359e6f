package ru.talnelia.payment;

import io.reactivex.Single;
import ru.talnelia.api.model.PaymentItems;

/**
 * Remote payment calls. checkPayment's state is forwarded into the request parameters.
 */
public interface PaymentGateway {

    public Single<PaymentItems> fetchPaymentItems(String uri);

    public Single<Boolean> checkPayment(String uri, int state);
}
