/*
 * Serves a PromoApi by running the module's binding and returning the PromoApiImpl it was given,
 * so a null argument fails with NullPointerException instead of being returned.
 */
package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.promo.PromoApi;
import ru.talnelia.promo.PromoApiImpl;

public final class PromoApiProvider {
	public static PromoApi providePromoApi(PromoApiModule module, PromoApiImpl promoApiImpl) {
		// Its return value is discarded; the same object comes back anyway.
		module.bindPromoApi(promoApiImpl);
		// The binding hands back its argument, so the argument itself is checked and returned
		return Preconditions.checkNotNull(promoApiImpl, "Cannot return null from a non-@Nullable @Provides method");
	}
}
