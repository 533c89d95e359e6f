/*
 * Screen operations the garage edit presenter calls for progress, messages, dialogs and image
 * replacement.
 */
package ru.talnelia.ui.garage.edit;

import ru.talnelia.mvp.MessageView;

public interface GarageEditView extends MessageView {
	void showProgress();

	void hideProgress();

	String replaceImagePath(String path);

	void discardChanges();

	void showDone();

	void showCloseDialog();

	void showUpdatedMessage();
}
