package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new PaymentPresenter from a freshly fetched gateway and repository. No
 * presenter is shared, so each owner disposes its own.
 */
public final class PaymentPresenterProvider implements Factory<PaymentPresenter> {
  private final Provider<PaymentGateway> gatewayProvider;

  private final Provider<PaymentRepository> repositoryProvider;

  public PaymentPresenterProvider(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    this.gatewayProvider = gatewayProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PaymentPresenter get() {
    return provide(gatewayProvider, repositoryProvider);
  }

  public static PaymentPresenterProvider create(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    return new PaymentPresenterProvider(gatewayProvider, repositoryProvider);
  }

  /**
   * Static form of get(), usable without a provider instance.
   */
  public static PaymentPresenter provide(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    return new PaymentPresenter(gatewayProvider.get(), repositoryProvider.get());
  }
}
