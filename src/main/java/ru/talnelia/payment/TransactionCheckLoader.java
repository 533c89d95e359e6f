/*
 * RxTask that takes one PayObject and emits the Integer status from the injected
 * TransactionChecker. buildObservable only forwards the call.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import ru.talnelia.task.RxTask;
import ru.talnelia.db.table.PayObject;

public class TransactionCheckLoader extends RxTask<Integer, PayObject> {

    private TransactionChecker checker;

    public TransactionCheckLoader(TransactionChecker checker) {
        this.checker = checker;
    }

    @Override
    protected Single<Integer> buildObservable(PayObject payObject) {
        return checker.checkTransaction(payObject);
    }
}
