package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.payment.TransactionChecker;

/**
 * Needs no providers. Each get() asks DataModule for a new TransactionChecker.
 */
public final class DataCacheFactory implements Factory<TransactionChecker> {
  private final DataModule module;

  public DataCacheFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public TransactionChecker get() {
    return proxyProvideDataCache(module);
  }

  public static DataCacheFactory create(DataModule module) {
    return new DataCacheFactory(module);
  }

  public static TransactionChecker proxyProvideDataCache(DataModule instance) {
    return provideDataCache(instance);
  }

  public static TransactionChecker provideDataCache(DataModule instance) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDataCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
