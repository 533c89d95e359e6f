/*
 * Declares what a receipts screen must do: list check items, show and hide loading, and show
 * messages through MessageView.
 */
package ru.talnelia.payments;

import java.util.List;

import ru.talnelia.api.model.CheckItem;
import ru.talnelia.mvp.MessageView;

/**
 * View for check items. showLoading and hideLoading bracket each load.
 */
public interface ReceiptsView extends MessageView {
    void showLoading();

    void showReceipts(List<CheckItem> checkItems);

    void hideLoading();
}
