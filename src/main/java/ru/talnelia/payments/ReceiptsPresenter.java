/*
 * Shows check items for one PayObject. The caller stores it with setPayObject, start() loads it
 * through the CheckLinkTask, and stop() disposes that task. The view shows loading, then either
 * the receipts or an error message.
 */
package ru.talnelia.payments;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.mvp.BasePresenter;

/**
 * Loads check items for the PayObject stored by setPayObject.
 */
public class ReceiptsPresenter extends BasePresenter<ReceiptsView, Void> {

    private final CheckLinkTask interactor;
    /**
     * Not cleared by stop(), so a later start() reloads the same object.
     */
    private PayObject payObject;

    public ReceiptsPresenter(CheckLinkTask interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {
        // Uses whatever setPayObject stored. If nothing was set, the call returns early and
        // nothing is shown.
        loadReceipts(payObject);
    }

    @Override
    public void stop() {
        interactor.dispose();
    }

    /**
     * Can be called directly with any object. It does not update the stored payObject, so a later
     * start() still uses the one from setPayObject.
     */
    public void loadReceipts(PayObject payObject) {
        if (payObject == null) {
            return;
        }

        getView().showLoading();

        // Both callbacks hide loading first. Errors are shown as the throwable's localized
        // message.
        interactor.execute(payObject,
                checkItems -> {
                    getView().hideLoading();
                    getView().showReceipts(checkItems);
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
