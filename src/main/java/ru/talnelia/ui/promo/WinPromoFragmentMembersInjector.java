/*
 * Sets the package-private presenter field of a WinPromoFragment directly.
 */
package ru.talnelia.ui.promo;

public final class WinPromoFragmentMembersInjector {

	public static void injectPresenter(WinPromoFragment instance, WinPromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
