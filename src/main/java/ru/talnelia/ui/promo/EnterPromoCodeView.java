/*
 * Actions EnterPromoCodePresenter needs from the code-entry screen besides messages.
 */
package ru.talnelia.ui.promo;

import ru.talnelia.mvp.MessageView;

public interface EnterPromoCodeView extends MessageView {

	void enableInput();

	void disableInput();

	void dismiss();
}
