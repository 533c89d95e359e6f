/*
 * Supplies the payment types behind their interfaces. The repository is built on the
 * PayHistoryHelper it is given, while the gateway and the transaction checker need no input.
 */
package ru.talnelia.di3;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.payment.PaymentGateway;
import ru.talnelia.payment.PaymentGatewayImpl;
import ru.talnelia.payment.PaymentRepository;
import ru.talnelia.payment.PaymentRepositoryImpl;
import ru.talnelia.payment.TransactionChecker;
import ru.talnelia.payment.TransactionCheckerImpl;

/**
 * Each method builds a new instance on every call, so any sharing depends on how the callers hold
 * the results.
 */
public class PaymentModule {
    /**
     * The helper is passed straight to PaymentRepositoryImpl; no null check is done here.
     */
    PaymentRepository providePaymentRepository(PayHistoryHelper payHistoryHelper) {
        return new PaymentRepositoryImpl(payHistoryHelper);
    }

    PaymentGateway providePaymentGateway() {
        return new PaymentGatewayImpl();
    }

    TransactionChecker provideTransactionChecker() {
        return new TransactionCheckerImpl();
    }
}
