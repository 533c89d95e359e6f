/*
 * Sets the package-private presenter field of a MenuPromoFragment directly.
 */
package ru.talnelia.ui.promo;

public final class MenuPromoFragmentMembersInjector {

	public static void injectPresenter(MenuPromoFragment instance, MenuPromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
