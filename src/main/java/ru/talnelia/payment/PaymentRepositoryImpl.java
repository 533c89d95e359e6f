package ru.talnelia.payment;

import java.util.List;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.PayObject;

/**
 * Wraps PayHistoryHelper calls in streams. The helper is called only from inside the lambdas.
 */
public class PaymentRepositoryImpl implements PaymentRepository {

    private PayHistoryHelper dataSource;

    public PaymentRepositoryImpl(PayHistoryHelper dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public io.reactivex.j<List<PayObject>> loadPayObjects() {
        return io.reactivex.j.a(() -> dataSource.getPays());
    }

    @Override
    public io.reactivex.j<Integer> sendPayments(List<PayObject> payments, boolean withPush) {
        return io.reactivex.j.a(() -> dataSource.addAll(payments, withPush));
    }

    /**
     * sendPayment delegates to removePay and emits its Integer result.
     */
    @Override
    public io.reactivex.j<Integer> sendPayment(PayObject payObject) {
        return io.reactivex.j.a(() -> dataSource.removePay(payObject));
    }
}
