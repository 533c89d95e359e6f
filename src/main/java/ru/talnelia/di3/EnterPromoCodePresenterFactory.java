/*
 * Supplies EnterPromoCodePresenter only through its static method, because the presenter needs a
 * PromoModule and an InstallReportTask that this stateless factory does not hold. The static
 * method forwards both to PromoModule.enterPromoCodePresenter and null-checks the result. get()
 * cannot build anything; instead its exception message names the method to call.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.promo.InstallReportTask;
import ru.talnelia.ui.promo.EnterPromoCodePresenter;

public final class EnterPromoCodePresenterFactory implements Factory<EnterPromoCodePresenter> {
  /**
   * If the module returns null, this throws NullPointerException with this message.
   */
  public static EnterPromoCodePresenter provideEnterPromoCodePresenter(PromoModule instance, InstallReportTask task) {
    return Preconditions.checkNotNull(instance.enterPromoCodePresenter(task), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EnterPromoCodePresenter get() {
    // Always throws, because this factory holds neither a module nor a task. Callers must pass
    // both to provideEnterPromoCodePresenter.
    throw new RuntimeException("This binding need non-empty args: Use " + EnterPromoCodePresenterFactory.class.getCanonicalName() + ".provideEnterPromoCodePresenter(PromoModule,InstallReportTask) directly");
  }
}
