package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.payment.PaymentGateway;

/**
 * Needs no providers. The DataModule instance is enough to build the PaymentGateway.
 */
public final class DataSourceFactory implements Factory<PaymentGateway> {
  private final DataModule module;

  public DataSourceFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public PaymentGateway get() {
    return proxyProvideDataSource(module);
  }

  public static DataSourceFactory create(DataModule module) {
    return new DataSourceFactory(module);
  }

  public static PaymentGateway proxyProvideDataSource(DataModule instance) {
    return provideDataSource(instance);
  }

  public static PaymentGateway provideDataSource(DataModule instance) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
