package ru.talnelia.payment;

import c.c.b_2;

import d.a.a_2;

/**
 * Every get() builds a new PaymentPresenter from a freshly fetched gateway and repository. No
 * presenter is shared, so each owner disposes its own.
 */
public final class PaymentPresenterProvider implements b_2<PaymentPresenter> {
  private final a_2<PaymentGateway> gatewayProvider;

  private final a_2<PaymentRepository> repositoryProvider;

  public PaymentPresenterProvider(a_2<PaymentGateway> gatewayProvider,
      a_2<PaymentRepository> repositoryProvider) {
    this.gatewayProvider = gatewayProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PaymentPresenter get() {
    return provide(gatewayProvider, repositoryProvider);
  }

  public static PaymentPresenterProvider create(a_2<PaymentGateway> gatewayProvider,
      a_2<PaymentRepository> repositoryProvider) {
    return new PaymentPresenterProvider(gatewayProvider, repositoryProvider);
  }

  /**
   * Static form of get(), usable without a provider instance.
   */
  public static PaymentPresenter provide(a_2<PaymentGateway> gatewayProvider,
      a_2<PaymentRepository> repositoryProvider) {
    return new PaymentPresenter(gatewayProvider.get(), repositoryProvider.get());
  }
}
