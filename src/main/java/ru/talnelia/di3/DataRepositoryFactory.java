package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.payment.PaymentRepository;

/**
 * Supplies a PaymentRepository from DataModule.provideRepository, fed by the PayHistoryHelper
 * provider.
 */
public final class DataRepositoryFactory implements Factory<PaymentRepository> {
  private final DataModule module;
  private final Provider<PayHistoryHelper> fileProvider;

  public DataRepositoryFactory(DataModule module, Provider<PayHistoryHelper> fileProvider) {
    this.module = module;
    this.fileProvider = fileProvider;
  }

  @Override
  public PaymentRepository get() {
    return proxyProvideRepository(module, fileProvider);
  }

  public static DataRepositoryFactory create(DataModule module,
      Provider<PayHistoryHelper> fileProvider) {
    return new DataRepositoryFactory(module, fileProvider);
  }

  public static PaymentRepository provideRepository(DataModule instance, PayHistoryHelper file) {
    // If the module returns null, this throws NullPointerException with this message instead of
    // returning null.
    return Preconditions.checkNotNull(instance.provideRepository(file), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PaymentRepository proxyProvideRepository(DataModule instance,
      Provider<PayHistoryHelper> fileProvider) {
    // A new helper lookup and a new repository are made on each call.
    return provideRepository(instance, fileProvider.get());
  }
}
