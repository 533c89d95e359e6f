/*
 * Exposes PromoModule.winPromoPresenter as a static, null-checked call. Callers supply the module,
 * as no Factory instance exists.
 */
package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.ui.promo.WinPromoPresenter;

public final class WinPromoPresenterProvider {
	public static WinPromoPresenter provideWinPromoPresenter(PromoModule promoModule) {
		// Same null guard as the menu promo, applied to winPromoPresenter.
		return Preconditions.checkNotNull(promoModule.winPromoPresenter(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
