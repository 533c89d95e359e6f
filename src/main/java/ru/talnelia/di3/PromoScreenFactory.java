package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.ui.promo.PromoPresenter;

public final class PromoScreenFactory implements Factory<PromoPresenter> {
  public static PromoPresenter provideScreen(PromoModule instance) {
    return Preconditions.checkNotNull(instance.promoScreen(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PromoPresenter get() {
    // Always throws, because no PromoModule is held here. Call provideScreen with a module
    // instead.
    throw new RuntimeException("This binding need non-empty args: Use " + PromoScreenFactory.class.getCanonicalName() + ".provideScreen(PromoModule) directly");
  }
}
