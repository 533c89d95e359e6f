package ru.talnelia.payments;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.mvp.BasePresenter;

/**
 * Loads check items for the PayObject stored by setPayObject.
 */
public class PaymentsPresenter extends BasePresenter<PaymentsView, Void> {

    private final CheckLinkTask interactor;
    private PayObject payObject;

    public PaymentsPresenter(CheckLinkTask interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {
        // Uses whatever setPayObject stored. If nothing was set, the call returns early and
        // nothing is shown.
        loadPayments(payObject);
    }

    @Override
    public void stop() {
        interactor.dispose();
    }

    public void loadPayments(PayObject payObject) {
        if (payObject == null) {
            return;
        }

        getView().showLoading();

        // Both callbacks hide loading first. Errors are shown as the throwable's localized
        // message.
        interactor.execute(payObject,
                checkItems -> {
                    getView().hideLoading();
                    getView().showPayments(checkItems);
                },

                throwable -> {
                    getView().hideLoading();
                    getView().showMessage(throwable.getLocalizedMessage());
                });
    }

    public PayObject getPayObject() {
        return payObject;
    }

    public void setPayObject(PayObject payObject) {
        this.payObject = payObject;
    }
}
