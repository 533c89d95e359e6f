package ru.talnelia.di3;

import dagger.internal.Preconditions;

import ru.talnelia.promo.PromoApi;
import ru.talnelia.promo.PromoApiImpl;

public final class SettingsProvider {
	public static PromoApi provideSettings(SettingsBindingModule module, PromoApiImpl promoApiImpl) {
		// Its return value is discarded; the same object comes back anyway.
		module.bindSettings(promoApiImpl);
		// The binding hands back its argument, so the argument itself is checked and returned
		return Preconditions.checkNotNull(promoApiImpl, "Cannot return null from a non-@Nullable @Provides method");
	}
}
