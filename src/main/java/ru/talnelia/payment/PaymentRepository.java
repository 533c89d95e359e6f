package ru.talnelia.payment;

import java.util.List;

import ru.talnelia.db.table.PayObject;

/**
 * Integer results are passed straight through from the data source.
 */
public interface PaymentRepository {

    public io.reactivex.j<List<PayObject>> loadPayObjects();
    public io.reactivex.j<Integer> sendPayments(List<PayObject> payObjects, boolean withPush);
    public io.reactivex.j<Integer> sendPayment(PayObject payObject);
}
