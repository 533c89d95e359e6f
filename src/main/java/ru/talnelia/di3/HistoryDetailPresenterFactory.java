/*
 * Bridges HistoryModule.provideHistoryDetailPresenter into a Factory. get() hands the stored
 * module and providers to proxyProvideHistoryDetailPresenter, which resolves a
 * TransactionCheckLoader and a PayRemoveLoader and passes them to provideHistoryDetailPresenter.
 * That last step calls the module and rejects a null result. The static methods can also be called
 * directly by code that already holds resolved loaders.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayRemoveLoader;
import ru.talnelia.payment.TransactionCheckLoader;
import ru.talnelia.ui.history.HistoryDetailPresenter;

/**
 * Supplies a HistoryDetailPresenter built by HistoryModule.provideHistoryDetailPresenter. Nothing is cached in
 * this class, so every get() asks both providers again and builds a new presenter.
 */
public final class HistoryDetailPresenterFactory implements Factory<HistoryDetailPresenter> {
  private final HistoryModule module;
  /**
   * Resolved only inside proxyProvideHistoryDetailPresenter, never at construction, so a failing
   * provider fails on the first get() and not when the factory is built.
   */
  private final Provider<TransactionCheckLoader> transactionCheckLoaderProvider;
  private final Provider<PayRemoveLoader> payRemoveLoaderProvider;

  public HistoryDetailPresenterFactory(HistoryModule module,
      Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayRemoveLoader> payRemoveLoaderProvider) {
    this.module = module;
    this.transactionCheckLoaderProvider = transactionCheckLoaderProvider;
    this.payRemoveLoaderProvider = payRemoveLoaderProvider;
  }

  @Override
  public HistoryDetailPresenter get() {
    return proxyProvideHistoryDetailPresenter(module, transactionCheckLoaderProvider, payRemoveLoaderProvider);
  }

  /**
   * Static equivalent of the constructor. The module and providers are stored as given, with no
   * null check here, so a null module fails only once get() calls into it.
   */
  public static HistoryDetailPresenterFactory create(HistoryModule module,
      Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayRemoveLoader> payRemoveLoaderProvider) {
    return new HistoryDetailPresenterFactory(module, transactionCheckLoaderProvider, payRemoveLoaderProvider);
  }

  public static HistoryDetailPresenter provideHistoryDetailPresenter(HistoryModule instance, TransactionCheckLoader transactionCheckLoader, PayRemoveLoader payRemoveLoader) {
    // If the module returns null, this throws NullPointerException with the message below, so null
    // never reaches the injection site.
    return Preconditions.checkNotNull(instance.provideHistoryDetailPresenter(transactionCheckLoader, payRemoveLoader), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryDetailPresenter proxyProvideHistoryDetailPresenter(HistoryModule instance, Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayRemoveLoader> payRemoveLoaderProvider) {
    // The transaction loader is requested before the pay-remove loader.
    return provideHistoryDetailPresenter(instance, transactionCheckLoaderProvider.get(), payRemoveLoaderProvider.get());
  }
}
