package ru.talnelia.ui.promo;

import c.b_2;

public final class PromoFragmentMembersInjector implements b_2<PromoFragment> {

	/**
	 * Writes the presenter straight into the package-private field.
	 */
	public static void injectPresenter(PromoFragment instance, PromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
