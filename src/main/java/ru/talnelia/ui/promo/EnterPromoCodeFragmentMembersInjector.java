package ru.talnelia.ui.promo;

import c.b_2;

public final class EnterPromoCodeFragmentMembersInjector implements b_2<EnterPromoCodeFragment> {

	/**
	 * Writes the presenter straight into the package-private field.
	 */
	public static void injectPresenter(EnterPromoCodeFragment instance, EnterPromoCodePresenter presenter) {
		instance.presenter = presenter;
	}
}
