package ru.talnelia.payment;

import io.reactivex.n.a_2;
import io.reactivex.p.f_2;
import io.reactivex.t.b_2;

import ru.talnelia.api.model.PaymentItems;

/**
 * Runs gateway and repository calls and delivers the results to the given callbacks. Every
 * subscription is passed to disposables, so the owner must call dispose() as the single teardown.
 */
public class PaymentPresenter {

    private final a_2 disposables = new a_2();

    private final PaymentGateway gateway;

    private final PaymentRepository repository;

    public PaymentPresenter(PaymentGateway gateway, PaymentRepository repository) {
        this.gateway = gateway;
        this.repository = repository;
    }

    public void dispose() {
        disposables.a();
    }

    public void checkPayment(String billId, int state, f_2<Boolean> onSuccess, f_2<Throwable> onError) {
        disposables.c(gateway.checkPayment(billId, state)
                .b(b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(onSuccess, onError));

    }

    public void fetchPaymentItems(String uri, f_2<PaymentItems> onSuccess, f_2<Throwable> onError) {
        disposables.c(gateway.fetchPaymentItems(uri)
                .b(b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(onSuccess, onError));
    }

    /**
     * PaymentItems is passed where a List of PayObject is expected, so it must be such a list.
     */
    public void sendPayments(PaymentItems paymentItems, boolean withPush, f_2<Integer> onSuccess, f_2<Throwable> onError) {
        disposables.c(repository.sendPayments(paymentItems, withPush)
                .b(b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(onSuccess, onError));
    }
}
