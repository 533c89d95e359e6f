package ru.talnelia.payment;

import c.c.b_2;

import d.a.a_2;

/**
 * Builds a fresh PayCheckLoader on every get(), fetching the repository again each time; nothing
 * is cached.
 */
public final class PayCheckLoaderProvider implements b_2<PayCheckLoader> {
  private final a_2<PaymentRepository> repositoryProvider;

  public PayCheckLoaderProvider(a_2<PaymentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayCheckLoader get() {
    return provide(repositoryProvider);
  }

  public static PayCheckLoaderProvider create(a_2<PaymentRepository> repositoryProvider) {
    return new PayCheckLoaderProvider(repositoryProvider);
  }

  /**
   * Static so the same construction works without a provider instance.
   */
  public static PayCheckLoader provide(a_2<PaymentRepository> repositoryProvider) {
    return new PayCheckLoader(repositoryProvider.get());
  }
}
