package ru.talnelia.ui.promo;

import c.b_2;

public final class WinPromoFragmentMembersInjector implements b_2<WinPromoFragment> {

	/**
	 * Writes the presenter straight into the package-private field.
	 */
	public static void injectPresenter(WinPromoFragment instance, WinPromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
