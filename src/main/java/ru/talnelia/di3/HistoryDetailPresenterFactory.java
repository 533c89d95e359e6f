package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayCheckLoader;
import ru.talnelia.payment.TransactionCheckLoader;
import ru.talnelia.ui.history.HistoryDetailPresenter;

/**
 * Supplies a HistoryDetailPresenter built by HistoryModule.provideHistoryDetailPresenter. Nothing is cached in
 * this class, so every get() asks both providers again and builds a new presenter.
 */
public final class HistoryDetailPresenterFactory implements Factory<HistoryDetailPresenter> {
  private final HistoryModule module;
  private final Provider<TransactionCheckLoader> transactionCheckLoaderProvider;
  private final Provider<PayCheckLoader> payCheckLoaderProvider;

  public HistoryDetailPresenterFactory(HistoryModule module,
      Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayCheckLoader> payCheckLoaderProvider) {
    this.module = module;
    this.transactionCheckLoaderProvider = transactionCheckLoaderProvider;
    this.payCheckLoaderProvider = payCheckLoaderProvider;
  }

  @Override
  public HistoryDetailPresenter get() {
    return proxyProvideHistoryDetailPresenter(module, transactionCheckLoaderProvider, payCheckLoaderProvider);
  }

  public static HistoryDetailPresenterFactory create(HistoryModule module,
      Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayCheckLoader> payCheckLoaderProvider) {
    return new HistoryDetailPresenterFactory(module, transactionCheckLoaderProvider, payCheckLoaderProvider);
  }

  public static HistoryDetailPresenter provideHistoryDetailPresenter(HistoryModule instance, TransactionCheckLoader transactionCheckLoader, PayCheckLoader payCheckLoader) {
    // If the module returns null, this throws NullPointerException with the message below, so null
    // never reaches the injection site.
    return Preconditions.checkNotNull(instance.provideHistoryDetailPresenter(transactionCheckLoader, payCheckLoader), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryDetailPresenter proxyProvideHistoryDetailPresenter(HistoryModule instance, Provider<TransactionCheckLoader> transactionCheckLoaderProvider, Provider<PayCheckLoader> payCheckLoaderProvider) {
    // The transaction loader is requested before the pay-check loader.
    return provideHistoryDetailPresenter(instance, transactionCheckLoaderProvider.get(), payCheckLoaderProvider.get());
  }
}
