package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.promo.InstallReportTask;
import ru.talnelia.ui.promo.EnterPromoCodePresenter;

public final class PromoHandlerFactory implements Factory<EnterPromoCodePresenter> {
  /**
   * If the module returns null, this throws NullPointerException with this message.
   */
  public static EnterPromoCodePresenter provideHandler(PromoModule instance, InstallReportTask task) {
    return Preconditions.checkNotNull(instance.promoHandler(task), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EnterPromoCodePresenter get() {
    // Always throws, because this factory holds neither a module nor a task. Callers must pass
    // both to provideHandler.
    throw new RuntimeException("This binding need non-empty args: Use " + PromoHandlerFactory.class.getCanonicalName() + ".provideHandler(PromoModule,InstallReportTask) directly");
  }
}
