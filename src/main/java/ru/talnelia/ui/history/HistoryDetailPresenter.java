/*
 * Drives the payment detail screen through two loaders passed to the constructor and kept for the
 * presenter's lifetime. Each action shows progress, hands the PayObject to a loader with a success
 * and an error callback, and both callbacks hide progress before reporting. Success reports a
 * deleted row count or an integer payment state; failure reports the error's localized message.
 * Neither method checks whether the view is present before calling it.
 */
package ru.talnelia.ui.history;

import ru.talnelia.db.table.PayObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.payment.PayRemoveLoader;
import ru.talnelia.payment.TransactionCheckLoader;

/**
 * Presenter for one payment's detail. It deletes the payment from history and checks its state.
 */
public class HistoryDetailPresenter extends BasePresenter<HistoryDetailView, PayClickListener> {

    private final TransactionCheckLoader transactionCheckLoader;
    private final PayRemoveLoader payRemoveLoader;

    public HistoryDetailPresenter(TransactionCheckLoader transactionCheckLoader, PayRemoveLoader payRemoveLoader){
        this.transactionCheckLoader = transactionCheckLoader;
        this.payRemoveLoader = payRemoveLoader;
    }

    public void deletePayment(PayObject item) {
        // A null item does nothing and shows no progress.
        if (item == null) {
            return;
        }

        // Progress is hidden again in both the success and error callbacks.
        getView().showProgress();
        payRemoveLoader.execute(item,
            deletedCount -> {
                getView().hideProgress();
                getView().showDeleteResult(deletedCount);
            },
            e -> {
                getView().hideProgress();
                // Throwable.getLocalizedMessage can return null, and that null is passed on to
                // showMessage unchanged.
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    /**
     * Follows the same flow as deletePayment: null is ignored, and the loader's integer state goes
     * to showPaymentState as it is.
     */
    public void checkPaymentState(PayObject item) {
        if (item == null) {
            return;
        }

        getView().showProgress();
        transactionCheckLoader.execute(item,
            paymentState -> {
                getView().hideProgress();
                getView().showPaymentState(paymentState);
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    @Override
    public void start() {}

    /**
     * Both loaders are disposed on stop. start is empty, so nothing reloads on restart.
     */
    @Override
    public void stop() {
        transactionCheckLoader.dispose();
        payRemoveLoader.dispose();
    }
}
