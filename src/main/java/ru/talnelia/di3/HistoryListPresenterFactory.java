/*
 * Wraps HistoryModule.provideHistoryListPresenter as a Factory. get() delegates to
 * proxyProvideHistoryListPresenter, which resolves a PayListLoader and a PayHistoryService and
 * forwards them to provideHistoryListPresenter. There the module builds the presenter and a null
 * result is turned into an exception. The factory holds only the module and two providers, never a
 * built presenter.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PayHistoryService;
import ru.talnelia.ui.history.HistoryListPresenter;

/**
 * Supplies a HistoryListPresenter from HistoryModule.provideHistoryListPresenter. Each get() builds it from
 * freshly requested dependencies.
 */
public final class HistoryListPresenterFactory implements Factory<HistoryListPresenter> {
  private final HistoryModule module;
  /**
   * Whether presenters from separate get() calls share a loader and service is decided by these
   * providers' scoping, not here.
   */
  private final Provider<PayListLoader> payListLoaderProvider;
  private final Provider<PayHistoryService> payHistoryServiceProvider;

  public HistoryListPresenterFactory(HistoryModule module, Provider<PayListLoader> payListLoaderProvider,
      Provider<PayHistoryService> payHistoryServiceProvider) {
    this.module = module;
    this.payListLoaderProvider = payListLoaderProvider;
    this.payHistoryServiceProvider = payHistoryServiceProvider;
  }

  @Override
  public HistoryListPresenter get() {
    return proxyProvideHistoryListPresenter(module, payListLoaderProvider, payHistoryServiceProvider);
  }

  /**
   * Static equivalent of the constructor; nothing is resolved until get() runs.
   */
  public static HistoryListPresenterFactory create(HistoryModule module,
      Provider<PayListLoader> payListLoaderProvider, Provider<PayHistoryService> payHistoryServiceProvider) {
    return new HistoryListPresenterFactory(module, payListLoaderProvider, payHistoryServiceProvider);
  }

  /**
   * Callable without a factory instance when both dependencies are already at hand.
   */
  public static HistoryListPresenter provideHistoryListPresenter(HistoryModule instance, PayListLoader payListLoader, PayHistoryService payHistoryService) {
    // If the module returns null, this throws NullPointerException with this message, so callers
    // always receive a non-null presenter.
    return Preconditions.checkNotNull(instance.provideHistoryListPresenter(payListLoader, payHistoryService), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryListPresenter proxyProvideHistoryListPresenter(HistoryModule instance, Provider<PayListLoader> payListLoaderProvider, Provider<PayHistoryService> payHistoryServiceProvider) {
    // The list loader is requested before the pay history service, on every call.
    return provideHistoryListPresenter(instance, payListLoaderProvider.get(), payHistoryServiceProvider.get());
  }
}
