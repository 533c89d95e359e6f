package ru.talnelia.ui.promo;

import c.b_2;

/**
 * Writes the presenter straight into the package-private field.
 */
public final class AbsPromoFragmentMembersInjector implements b_2<AbsPromoFragment> {

	public static void injectPresenter(AbsPromoFragment instance, PromoPresenter presenter) {
		instance.promoPresenter = presenter;
	}
}
