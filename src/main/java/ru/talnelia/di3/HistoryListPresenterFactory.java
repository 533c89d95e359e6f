package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PaymentPresenter;
import ru.talnelia.ui.history.HistoryListPresenter;

/**
 * Supplies a HistoryListPresenter from HistoryModule.provideHistoryListPresenter. Each get() builds it from
 * freshly requested dependencies.
 */
public final class HistoryListPresenterFactory implements Factory<HistoryListPresenter> {
  private final HistoryModule module;
  private final Provider<PayListLoader> payListLoaderProvider;
  private final Provider<PaymentPresenter> paymentPresenterProvider;

  public HistoryListPresenterFactory(HistoryModule module, Provider<PayListLoader> payListLoaderProvider,
      Provider<PaymentPresenter> paymentPresenterProvider) {
    this.module = module;
    this.payListLoaderProvider = payListLoaderProvider;
    this.paymentPresenterProvider = paymentPresenterProvider;
  }

  @Override
  public HistoryListPresenter get() {
    return proxyProvideHistoryListPresenter(module, payListLoaderProvider, paymentPresenterProvider);
  }

  public static HistoryListPresenterFactory create(HistoryModule module,
      Provider<PayListLoader> payListLoaderProvider, Provider<PaymentPresenter> paymentPresenterProvider) {
    return new HistoryListPresenterFactory(module, payListLoaderProvider, paymentPresenterProvider);
  }

  public static HistoryListPresenter provideHistoryListPresenter(HistoryModule instance, PayListLoader payListLoader, PaymentPresenter paymentPresenter) {
    // If the module returns null, this throws NullPointerException with this message, so callers
    // always receive a non-null presenter.
    return Preconditions.checkNotNull(instance.provideHistoryListPresenter(payListLoader, paymentPresenter), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryListPresenter proxyProvideHistoryListPresenter(HistoryModule instance, Provider<PayListLoader> payListLoaderProvider, Provider<PaymentPresenter> paymentPresenterProvider) {
    // The list loader is requested before the payment presenter, on every call.
    return provideHistoryListPresenter(instance, payListLoaderProvider.get(), paymentPresenterProvider.get());
  }
}
