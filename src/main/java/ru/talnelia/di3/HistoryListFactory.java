package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PaymentPresenter;
import ru.talnelia.ui.history.HistoryListPresenter;

/**
 * Supplies a HistoryListPresenter from HistoryModule.provideHistoryView. Each get() builds it from
 * freshly requested dependencies.
 */
public final class HistoryListFactory implements Factory<HistoryListPresenter> {
  private final HistoryModule module;
  private final Provider<PayListLoader> itemProvider;
  private final Provider<PaymentPresenter> filterProvider;

  public HistoryListFactory(HistoryModule module, Provider<PayListLoader> itemProvider,
      Provider<PaymentPresenter> filterProvider) {
    this.module = module;
    this.itemProvider = itemProvider;
    this.filterProvider = filterProvider;
  }

  @Override
  public HistoryListPresenter get() {
    return proxyProvideHistoryList(module, itemProvider, filterProvider);
  }

  public static HistoryListFactory create(HistoryModule module,
      Provider<PayListLoader> itemProvider, Provider<PaymentPresenter> filterProvider) {
    return new HistoryListFactory(module, itemProvider, filterProvider);
  }

  public static HistoryListPresenter provideHistoryList(HistoryModule instance, PayListLoader item, PaymentPresenter filter) {
    // If the module returns null, this throws NullPointerException with this message, so callers
    // always receive a non-null presenter.
    return Preconditions.checkNotNull(instance.provideHistoryView(item, filter), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HistoryListPresenter proxyProvideHistoryList(HistoryModule instance, Provider<PayListLoader> itemProvider, Provider<PaymentPresenter> filterProvider) {
    // The list loader is requested before the payment presenter, on every call.
    return provideHistoryList(instance, itemProvider.get(), filterProvider.get());
  }
}
