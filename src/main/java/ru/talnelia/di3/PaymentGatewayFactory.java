/*
 * Exposes PaymentModule.providePaymentGateway as a Factory: get() goes through
 * proxyProvidePaymentGateway to providePaymentGateway, which calls the module and rejects a null
 * result. The module builds a new PaymentGatewayImpl on each call, so each get() returns a
 * different gateway.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.payment.PaymentGateway;

/**
 * Needs no providers. The PaymentModule instance is enough to build the PaymentGateway.
 */
public final class PaymentGatewayFactory implements Factory<PaymentGateway> {
  private final PaymentModule module;

  public PaymentGatewayFactory(PaymentModule module) {
    this.module = module;
  }

  @Override
  public PaymentGateway get() {
    return proxyProvidePaymentGateway(module);
  }

  public static PaymentGatewayFactory create(PaymentModule module) {
    return new PaymentGatewayFactory(module);
  }

  /**
   * Pure pass-through; both static methods give the same result.
   */
  public static PaymentGateway proxyProvidePaymentGateway(PaymentModule instance) {
    return providePaymentGateway(instance);
  }

  public static PaymentGateway providePaymentGateway(PaymentModule instance) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providePaymentGateway(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
