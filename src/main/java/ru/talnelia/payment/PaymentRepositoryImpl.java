/*
 * Adapts the synchronous PayHistoryHelper to PaymentRepository by wrapping each call in
 * Single.fromCallable. The database work is deferred until subscription and runs on whatever
 * scheduler the caller subscribes on. A thrown exception, or a null return under RxJava 2, reaches
 * the subscriber as an error.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import java.util.List;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.PayObject;

public class PaymentRepositoryImpl implements PaymentRepository {

    private PayHistoryHelper dataSource;

    public PaymentRepositoryImpl(PayHistoryHelper dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Single<List<PayObject>> loadPayObjects() {
        return Single.fromCallable(() -> dataSource.getPays());
    }

    @Override
    public Single<Integer> savePayments(List<PayObject> payments, boolean withPush) {
        // withPush is passed unchanged to addAll, and its Integer result is emitted.
        return Single.fromCallable(() -> dataSource.addAll(payments, withPush));
    }

    /**
     * removePayment delegates to removePay and emits its Integer result.
     */
    @Override
    public Single<Integer> removePayment(PayObject payObject) {
        return Single.fromCallable(() -> dataSource.removePay(payObject));
    }
}
