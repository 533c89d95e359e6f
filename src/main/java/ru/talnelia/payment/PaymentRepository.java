/*
 * Reactive access to stored payment records: load all of them, save a list with a push flag, or
 * remove one.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import java.util.List;

import ru.talnelia.db.table.PayObject;

public interface PaymentRepository {

    public Single<List<PayObject>> loadPayObjects();
    public Single<Integer> savePayments(List<PayObject> payObjects, boolean withPush);
    public Single<Integer> removePayment(PayObject payObject);
}
