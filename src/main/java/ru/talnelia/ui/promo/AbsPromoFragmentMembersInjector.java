/*
 * Sets the package-private promoPresenter field of an AbsPromoFragment directly.
 */
package ru.talnelia.ui.promo;

public final class AbsPromoFragmentMembersInjector {

	public static void injectPresenter(AbsPromoFragment instance, PromoPresenter presenter) {
		instance.promoPresenter = presenter;
	}
}
