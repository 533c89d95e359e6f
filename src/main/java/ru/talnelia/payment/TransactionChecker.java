/*
 * Contract for checking one payment's transaction state, which is emitted as an Integer.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import ru.talnelia.db.table.PayObject;

public interface TransactionChecker {

    public Single<Integer> checkTransaction(PayObject payObject);
}
