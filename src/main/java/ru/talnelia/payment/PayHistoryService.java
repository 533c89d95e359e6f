/*
 * Runs payment gateway and repository calls off the main thread and reports results on the Android
 * main thread through caller-supplied callbacks. Each method subscribes immediately, so the work
 * starts when the method is called. The owner learns the outcome only through the two Consumers.
 */
package ru.talnelia.payment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ru.talnelia.api.model.PaymentItems;

/**
 * Runs gateway and repository calls and delivers the results to the given callbacks. Every
 * subscription is passed to disposables, so the owner must call dispose() as the single teardown.
 */
public class PayHistoryService {

    /**
     * Shared by all three methods. clear() in dispose() cancels pending work but leaves the
     * container usable, so calls made after dispose() still run.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final PaymentGateway gateway;

    private final PaymentRepository repository;

    public PayHistoryService(PaymentGateway gateway, PaymentRepository repository) {
        this.gateway = gateway;
        this.repository = repository;
    }

    public void dispose() {
        disposables.clear();
    }

    public void markHistoryReceived(String token, int maxId, Consumer<Boolean> onSuccess, Consumer<Throwable> onError) {
        // subscribeOn runs the gateway call on the io scheduler and observeOn moves both callbacks
        // to the main thread, so they may touch views.
        disposables.add(gateway.markHistoryReceived(token, maxId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError));

    }

    public void fetchPaymentItems(String token, Consumer<PaymentItems> onSuccess, Consumer<Throwable> onError) {
        disposables.add(gateway.fetchPaymentItems(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError));
    }

    /**
     * PaymentItems is passed where a List of PayObject is expected, so it must be such a list.
     */
    public void savePayments(PaymentItems paymentItems, boolean withPush, Consumer<Integer> onSuccess, Consumer<Throwable> onError) {
        disposables.add(repository.savePayments(paymentItems, withPush)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError));
    }
}
