/*
 * Adapts PaymentRepository.removePayment to the RxTask contract, so a removal can be driven
 * through RxTask with a PayObject as its parameter.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import ru.talnelia.task.RxTask;
import ru.talnelia.db.table.PayObject;

/**
 * Takes a PayObject and emits the Integer produced by the repository's removePayment.
 */
public class PayRemoveLoader extends RxTask<Integer, PayObject> {

    private PaymentRepository repository;

    public PayRemoveLoader(PaymentRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Single<Integer> buildObservable(PayObject payObject) {
        return repository.removePayment(payObject);
    }
}
