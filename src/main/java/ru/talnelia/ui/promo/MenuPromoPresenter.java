/*
 * Presenter for the menu promo screen; its start and stop do nothing.
 */
package ru.talnelia.ui.promo;

import ru.talnelia.mvp.BasePresenter;

public class MenuPromoPresenter extends BasePresenter<MenuPromoView, PromoRouter> {

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
}
