package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayCheckLoader;
import ru.talnelia.payment.TransactionCheckLoader;
import ru.talnelia.ui.history.HistoryDetailPresenter;

/**
 * Supplies a HistoryDetailPresenter built by HistoryModule.provideHistoryPresenter. Nothing is cached in
 * this class, so every get() asks both providers again and builds a new presenter.
 */
public final class HistoryFactory implements Factory<HistoryDetailPresenter> {
  private final HistoryModule module;
  private final Provider<TransactionCheckLoader> userProvider;
  private final Provider<PayCheckLoader> journalProvider;

  public HistoryFactory(HistoryModule module,
      Provider<TransactionCheckLoader> userProvider, Provider<PayCheckLoader> journalProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.journalProvider = journalProvider;
  }

  @Override
  public HistoryDetailPresenter get() {
    return proxyProvideHistory(module, userProvider, journalProvider);
  }

  public static HistoryFactory create(HistoryModule module,
      Provider<TransactionCheckLoader> userProvider, Provider<PayCheckLoader> journalProvider) {
    return new HistoryFactory(module, userProvider, journalProvider);
  }

  public static HistoryDetailPresenter provideHistory(HistoryModule instance, TransactionCheckLoader user, PayCheckLoader journal) {
    // If the module returns null, this throws NullPointerException with the message below, so null
    // never reaches the injection site.
    return Preconditions.checkNotNull(instance.provideHistoryPresenter(user, journal), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryDetailPresenter proxyProvideHistory(HistoryModule instance, Provider<TransactionCheckLoader> userProvider, Provider<PayCheckLoader> journalProvider) {
    // The transaction loader is requested before the pay-check loader.
    return provideHistory(instance, userProvider.get(), journalProvider.get());
  }
}
