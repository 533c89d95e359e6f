/*
 * Provides PromoPresenter only through the static providePromoPresenter, which calls
 * PromoModule.promoPresenter and rejects null. The Factory instance itself holds no module and
 * cannot build anything.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.ui.promo.PromoPresenter;

public final class PromoPresenterFactory implements Factory<PromoPresenter> {
  /**
   * Each call asks the module again; nothing is cached.
   */
  public static PromoPresenter providePromoPresenter(PromoModule instance) {
    return Preconditions.checkNotNull(instance.promoPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PromoPresenter get() {
    // Always throws, because no PromoModule is held here. Call providePromoPresenter with a module
    // instead.
    throw new RuntimeException("This binding need non-empty args: Use " + PromoPresenterFactory.class.getCanonicalName() + ".providePromoPresenter(PromoModule) directly");
  }
}
