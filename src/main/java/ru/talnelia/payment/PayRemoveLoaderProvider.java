/*
 * Supplies PayRemoveLoader instances from a PaymentRepository provider. get() and the static
 * provide() share one construction path, so both behave the same.
 */
package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a fresh PayRemoveLoader on every get(), fetching the repository again each time; nothing
 * is cached.
 */
public final class PayRemoveLoaderProvider implements Factory<PayRemoveLoader> {
  /**
   * Consulted on every get(); loaders share a repository only if the provider returns the same
   * one.
   */
  private final Provider<PaymentRepository> repositoryProvider;

  public PayRemoveLoaderProvider(Provider<PaymentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayRemoveLoader get() {
    return provide(repositoryProvider);
  }

  /**
   * Static equivalent of the constructor.
   */
  public static PayRemoveLoaderProvider create(Provider<PaymentRepository> repositoryProvider) {
    return new PayRemoveLoaderProvider(repositoryProvider);
  }

  /**
   * Static so the same construction works without a provider instance.
   */
  public static PayRemoveLoader provide(Provider<PaymentRepository> repositoryProvider) {
    return new PayRemoveLoader(repositoryProvider.get());
  }
}
