/*
 * Exposes PromoModule.menuPromoPresenter as a static, null-checked call. There is no Factory
 * instance, so callers pass the module each time.
 */
package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.ui.promo.MenuPromoPresenter;

public final class MenuPromoPresenterProvider {
	public static MenuPromoPresenter provideMenuPromoPresenter(PromoModule promoModule) {
		// A null from menuPromoPresenter fails here with a NullPointerException instead of reaching
		// callers.
		return Preconditions.checkNotNull(promoModule.menuPromoPresenter(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
