package ru.talnelia.payment;

import ru.talnelia.db.table.PayObject;

/**
 * Emits an integer status code for the given payment's transaction.
 */
public interface TransactionChecker {

    public io.reactivex.j<Integer> checkTransaction(PayObject payObject);
}
