package ru.talnelia.payment;

import io.reactivex.Single;
import ru.talnelia.api.model.PaymentItems;

/**
 * Remote payment calls. markHistoryReceived's maxId is forwarded into the request parameters.
 */
public interface PaymentGateway {

    public Single<PaymentItems> fetchPaymentItems(String token);

    public Single<Boolean> markHistoryReceived(String token, int maxId);
}
