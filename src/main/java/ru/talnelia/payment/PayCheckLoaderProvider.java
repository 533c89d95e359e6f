package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a fresh PayCheckLoader on every get(), fetching the repository again each time; nothing
 * is cached.
 */
public final class PayCheckLoaderProvider implements Factory<PayCheckLoader> {
  private final Provider<PaymentRepository> repositoryProvider;

  public PayCheckLoaderProvider(Provider<PaymentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayCheckLoader get() {
    return provide(repositoryProvider);
  }

  public static PayCheckLoaderProvider create(Provider<PaymentRepository> repositoryProvider) {
    return new PayCheckLoaderProvider(repositoryProvider);
  }

  /**
   * Static so the same construction works without a provider instance.
   */
  public static PayCheckLoader provide(Provider<PaymentRepository> repositoryProvider) {
    return new PayCheckLoader(repositoryProvider.get());
  }
}
