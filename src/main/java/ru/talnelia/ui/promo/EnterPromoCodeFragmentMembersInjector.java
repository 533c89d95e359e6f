/*
 * Sets the package-private presenter field of an EnterPromoCodeFragment directly.
 */
package ru.talnelia.ui.promo;

public final class EnterPromoCodeFragmentMembersInjector {

	public static void injectPresenter(EnterPromoCodeFragment instance, EnterPromoCodePresenter presenter) {
		instance.presenter = presenter;
	}
}
