/*
 * View type for MenuPromoPresenter, adding nothing to MessageView.
 */
package ru.talnelia.ui.promo;

import ru.talnelia.mvp.MessageView;

public interface MenuPromoView extends MessageView {
}
