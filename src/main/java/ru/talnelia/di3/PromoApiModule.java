/*
 * Used by PromoApiProvider, which calls bindPromoApi and then null-checks the same object.
 */
package ru.talnelia.di3;

import ru.talnelia.promo.PromoApi;
import ru.talnelia.promo.PromoApiImpl;

/**
 * Binds PromoApi to PromoApiImpl; no logic beyond the upcast.
 */
public class PromoApiModule {
	// Exposes the implementation under its interface type
	PromoApi bindPromoApi(PromoApiImpl promoApiImpl) {
		return promoApiImpl;
	}
}
