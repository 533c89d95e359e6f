/*
 * Adapts PaymentModule.providePaymentRepository to Factory. get() hands the module and helper
 * provider to proxyProvidePaymentRepository, which resolves a PayHistoryHelper and passes it to
 * providePaymentRepository for the module call and null check. With PaymentModule as written, the
 * result is always a new PaymentRepositoryImpl wrapping that helper.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.payment.PaymentRepository;

/**
 * Supplies a PaymentRepository from PaymentModule.providePaymentRepository, fed by the PayHistoryHelper
 * provider.
 */
public final class PaymentRepositoryFactory implements Factory<PaymentRepository> {
  private final PaymentModule module;
  /**
   * Consulted once per get(); a failure in the helper provider propagates before the module is
   * called.
   */
  private final Provider<PayHistoryHelper> payHistoryHelperProvider;

  public PaymentRepositoryFactory(PaymentModule module, Provider<PayHistoryHelper> payHistoryHelperProvider) {
    this.module = module;
    this.payHistoryHelperProvider = payHistoryHelperProvider;
  }

  @Override
  public PaymentRepository get() {
    return proxyProvidePaymentRepository(module, payHistoryHelperProvider);
  }

  /**
   * Static equivalent of the constructor, storing both arguments unchecked.
   */
  public static PaymentRepositoryFactory create(PaymentModule module,
      Provider<PayHistoryHelper> payHistoryHelperProvider) {
    return new PaymentRepositoryFactory(module, payHistoryHelperProvider);
  }

  /**
   * Usable directly when a helper is already resolved, skipping the provider.
   */
  public static PaymentRepository providePaymentRepository(PaymentModule instance, PayHistoryHelper payHistoryHelper) {
    // If the module returns null, this throws NullPointerException with this message instead of
    // returning null.
    return Preconditions.checkNotNull(instance.providePaymentRepository(payHistoryHelper), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PaymentRepository proxyProvidePaymentRepository(PaymentModule instance,
      Provider<PayHistoryHelper> payHistoryHelperProvider) {
    // A new helper lookup and a new repository are made on each call.
    return providePaymentRepository(instance, payHistoryHelperProvider.get());
  }
}
