package ru.talnelia.ui.fine.view;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.mvp.MessageView;

/**
 * Screen contract for the fine list; messages come through MessageView.
 */
public interface FineListView extends MessageView {

    void showFine(final FineItem fineItem);

    void showEmptyState();

    void hideLoading();
}
