/*
 * Adapts PaymentModule.provideTransactionChecker to Factory: get() goes through
 * proxyProvideTransactionChecker to provideTransactionChecker, which calls the module and rejects
 * null. With PaymentModule as written, each call yields a new TransactionCheckerImpl.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.talnelia.payment.TransactionChecker;

/**
 * Needs no providers. Each get() asks PaymentModule for a new TransactionChecker.
 */
public final class TransactionCheckerFactory implements Factory<TransactionChecker> {
  private final PaymentModule module;

  public TransactionCheckerFactory(PaymentModule module) {
    this.module = module;
  }

  @Override
  public TransactionChecker get() {
    return proxyProvideTransactionChecker(module);
  }

  public static TransactionCheckerFactory create(PaymentModule module) {
    return new TransactionCheckerFactory(module);
  }

  /**
   * Adds nothing over provideTransactionChecker; either static method may be called directly with
   * a module.
   */
  public static TransactionChecker proxyProvideTransactionChecker(PaymentModule instance) {
    return provideTransactionChecker(instance);
  }

  public static TransactionChecker provideTransactionChecker(PaymentModule instance) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideTransactionChecker(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
