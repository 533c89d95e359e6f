package ru.talnelia.ui.history;

import ru.talnelia.api.model.PaymentItems;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PayHistoryService;
import ru.talnelia.prefs.Preferences;

/**
 * Loads the payment history and runs the history sync triggered from the refresh action.
 */
public class HistoryListPresenter extends BasePresenter<HistoryView, PayClickListener> {

    private final PayListLoader historyRepository;
    private final PayHistoryService paymentService;

    public HistoryListPresenter(PayListLoader historyRepository, PayHistoryService paymentService){
        this.historyRepository = historyRepository;
        this.paymentService = paymentService;
    }

    @Override
    public void start() {
        getView().showProgress();
        loadHistory();
    }

    @Override
    public void stop() {
        historyRepository.dispose();
        paymentService.dispose();
    }

    /**
     * Fetches the current user's payment items. A null or empty result only hides the progress.
     */
    public void syncHistory() {
        getView().showProgress();
        paymentService.fetchPaymentItems(Preferences.getFcmToken(),
            paymentItems -> {
                getView().hideProgress();
                // The check and the save both start here without waiting for each other.
                if (paymentItems != null && !paymentItems.isEmpty()) {
                    markReceived(paymentItems, paymentService, 0);
                    saveItems(paymentItems, paymentService);
                }
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    private void saveItems(final PaymentItems paymentItems, final PayHistoryService paymentService) {
        paymentService.savePayments(paymentItems, false,
            savedCount -> {
                // Only a positive saved count reloads the list; zero or less leaves it as it is.
                if (savedCount > 0) {
                    getView().showProgress();
                    loadHistory();
                }
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    /**
     * The check uses the highest item id and the current user id. tryCount starts at 0 from
     * syncHistory.
     */
    private void markReceived(final PaymentItems paymentItems, final PayHistoryService paymentService, final int tryCount){

        paymentService.markHistoryReceived(Preferences.getFcmToken(), paymentItems.getMaxId(),
            result -> {
                // a failed check is retried once
                if (!result && tryCount < 1) {
                    markReceived(paymentItems, paymentService, tryCount + 1);
                }
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }

    /**
     * Progress is hidden on both outcomes.
     */
    private void loadHistory() {
        historyRepository.execute(
            list -> {
                getView().hideProgress();
                getView().showItems(list);
            },
            e -> {
                getView().hideProgress();
                getView().showMessage(e.getLocalizedMessage());
            }
        );
    }
}
