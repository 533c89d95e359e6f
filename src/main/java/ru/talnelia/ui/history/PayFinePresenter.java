package ru.talnelia.ui.history;

import ru.talnelia.db.table.PayObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.payment.PayCheckLoader;
import ru.talnelia.payment.TransactionCheckLoader;

/**
 * Presenter for one payment's detail. It loads the amount to pay and checks a cached payment.
 */
public class PayFinePresenter extends BasePresenter<PayFineView, PayClickListener> {

    private final TransactionCheckLoader paymentRepository;
    private final PayCheckLoader paymentService;

    public PayFinePresenter(TransactionCheckLoader paymentRepository, PayCheckLoader paymentService){
        this.paymentRepository = paymentRepository;
        this.paymentService = paymentService;
    }

    public void payFine(PayObject item) {
        // A null item does nothing and shows no progress.
        if (item == null) {
            return;
        }

        // Progress is hidden again in both the success and error callbacks.
        getView().showProgress();
        paymentService.execute(item,
            integer -> {
                getView().hideProgress();
                getView().showPaymentAmount(integer);
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    public void payCachedFine(PayObject item) {
        if (item == null) {
            return;
        }

        getView().showProgress();
        paymentRepository.execute(item,
            integer -> {
                getView().hideProgress();
                getView().showPaymentSuccess(integer);
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    @Override
    public void start2() {}

    /**
     * Both loaders are disposed on stop. start2 is empty, so nothing reloads on restart.
     */
    @Override
    public void stop() {
        paymentRepository.dispose();
        paymentService.dispose();
    }
}
