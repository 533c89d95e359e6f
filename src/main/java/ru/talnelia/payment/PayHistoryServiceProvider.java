/*
 * Builds PayHistoryService from a gateway provider and a repository provider. get() and the static
 * provide() share one construction path, resolving the gateway before the repository. Every call
 * yields a separate service with its own CompositeDisposable, so disposing one never cancels work
 * started through another.
 */
package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new PayHistoryService from a freshly fetched gateway and repository. No
 * presenter is shared, so each owner disposes its own.
 */
public final class PayHistoryServiceProvider implements Factory<PayHistoryService> {
  private final Provider<PaymentGateway> gatewayProvider;

  /**
   * Whether services share a repository is up to this provider's scoping.
   */
  private final Provider<PaymentRepository> repositoryProvider;

  public PayHistoryServiceProvider(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    this.gatewayProvider = gatewayProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayHistoryService get() {
    return provide(gatewayProvider, repositoryProvider);
  }

  public static PayHistoryServiceProvider create(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    return new PayHistoryServiceProvider(gatewayProvider, repositoryProvider);
  }

  /**
   * Static form of get(), usable without a provider instance.
   */
  public static PayHistoryService provide(Provider<PaymentGateway> gatewayProvider,
      Provider<PaymentRepository> repositoryProvider) {
    return new PayHistoryService(gatewayProvider.get(), repositoryProvider.get());
  }
}
