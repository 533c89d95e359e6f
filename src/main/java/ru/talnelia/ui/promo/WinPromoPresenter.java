/*
 * Presenter with an Object view type; its start and stop are empty.
 */
package ru.talnelia.ui.promo;

import ru.talnelia.mvp.BasePresenter;

public class WinPromoPresenter extends BasePresenter<Object, PromoRouter> {

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
}
