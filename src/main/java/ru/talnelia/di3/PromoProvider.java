package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.ui.promo.MenuPromoPresenter;

public final class PromoProvider {
	public static MenuPromoPresenter providePromo(PromoModule promoModule) {
		// A null from promoDetails fails here with a NullPointerException instead of reaching
		// callers.
		return Preconditions.checkNotNull(promoModule.promoDetails(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
