/*
 * Sets the package-private presenter field of a PromoFragment directly.
 */
package ru.talnelia.ui.promo;

public final class PromoFragmentMembersInjector {

	public static void injectPresenter(PromoFragment instance, PromoPresenter presenter) {
		instance.presenter = presenter;
	}
}
