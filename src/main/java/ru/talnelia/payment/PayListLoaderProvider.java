/*
 * Dagger factory for PayListLoader. create wraps a repository provider, and each get call goes
 * through the static provide. provide fetches a repository from the provider and builds a new
 * loader, so this factory never caches loaders.
 */
package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PayListLoaderProvider implements Factory<PayListLoader> {
  private final Provider<PaymentRepository> repositoryProvider;

  public PayListLoaderProvider(Provider<PaymentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayListLoader get() {
    return provide(repositoryProvider);
  }

  public static PayListLoaderProvider create(Provider<PaymentRepository> repositoryProvider) {
    return new PayListLoaderProvider(repositoryProvider);
  }

  public static PayListLoader provide(Provider<PaymentRepository> repositoryProvider) {
    return new PayListLoader(repositoryProvider.get());
  }
}
