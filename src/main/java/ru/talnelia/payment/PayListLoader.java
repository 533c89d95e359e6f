/*
 * RxTask with no input that emits the stored list of PayObject records. buildObservable hands back
 * the injected repository's load Single unchanged.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import java.util.List;

import ru.talnelia.task.RxTask;
import ru.talnelia.db.table.PayObject;

public class PayListLoader extends RxTask<List<PayObject>, Void> {

    private final PaymentRepository repository;

    public PayListLoader(PaymentRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Single<List<PayObject>> buildObservable(Void nothing) {
        return repository.loadPayObjects();
    }
}
