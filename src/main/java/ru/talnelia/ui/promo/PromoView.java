/*
 * View type for PromoPresenter, implemented by AbsPromoFragment and adding nothing to MessageView.
 */
package ru.talnelia.ui.promo;

import ru.talnelia.mvp.MessageView;

public interface PromoView extends MessageView {
}
