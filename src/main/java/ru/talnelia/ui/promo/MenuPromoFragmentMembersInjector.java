package ru.talnelia.ui.promo;

import c.b_2;

public final class MenuPromoFragmentMembersInjector implements b_2<MenuPromoFragment> {

	/**
	 * Writes the presenter straight into the package-private field.
	 */
	public static void injectPresenter(MenuPromoFragment instance, MenuPromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
