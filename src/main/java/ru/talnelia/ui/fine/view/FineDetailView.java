/*
 * Declares the fine detail screen's calls: display one FineItem and show or hide a loading state.
 */
package ru.talnelia.ui.fine.view;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.mvp.MessageView;

/**
 * Screen contract for the fine detail; messages come through MessageView.
 */
public interface FineDetailView extends MessageView {

    void showFine(final FineItem fineItem);

    void showLoading();

    void hideLoading();
}
