/*
 * The view contract driven by HistoryListPresenter: progress toggling, the payment list, and
 * messages.
 */
package ru.talnelia.ui.history;

import java.util.List;

import ru.talnelia.db.table.PayObject;
import ru.talnelia.mvp.MessageView;

public interface HistoryView extends MessageView {
    void showProgress();
    void hideProgress();
    void showItems(List<PayObject> list);
}
