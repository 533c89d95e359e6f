package ru.talnelia.payment;

import c.c.b_2;

import d.a.a_2;

/**
 * Each get() constructs a new PayListLoader around a freshly fetched repository; no instance is
 * shared.
 */
public final class PayListLoaderProvider implements b_2<PayListLoader> {
  private final a_2<PaymentRepository> repositoryProvider;

  public PayListLoaderProvider(a_2<PaymentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayListLoader get() {
    return provide(repositoryProvider);
  }

  public static PayListLoaderProvider create(a_2<PaymentRepository> repositoryProvider) {
    return new PayListLoaderProvider(repositoryProvider);
  }

  public static PayListLoader provide(a_2<PaymentRepository> repositoryProvider) {
    return new PayListLoader(repositoryProvider.get());
  }
}
