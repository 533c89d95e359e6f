package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.ui.promo.WinPromoPresenter;

public final class PromoScreenProvider {
	public static WinPromoPresenter providePromoScreen(PromoModule promoModule) {
		// Same null guard as the menu promo, applied to promoList.
		return Preconditions.checkNotNull(promoModule.promoList(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
