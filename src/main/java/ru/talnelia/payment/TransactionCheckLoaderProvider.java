/*
 * Dagger factory for TransactionCheckLoader. create wraps a checker provider, and each get call
 * goes through the static provide. provide takes a checker from the provider and builds a new
 * loader, so loaders are not shared between calls.
 */
package ru.talnelia.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionCheckLoaderProvider implements Factory<TransactionCheckLoader> {
  private final Provider<TransactionChecker> checkerProvider;

  public TransactionCheckLoaderProvider(Provider<TransactionChecker> checkerProvider) {
    this.checkerProvider = checkerProvider;
  }

  @Override
  public TransactionCheckLoader get() {
    return provide(checkerProvider);
  }

  public static TransactionCheckLoaderProvider create(Provider<TransactionChecker> checkerProvider) {
    return new TransactionCheckLoaderProvider(checkerProvider);
  }

  public static TransactionCheckLoader provide(Provider<TransactionChecker> checkerProvider) {
    return new TransactionCheckLoader(checkerProvider.get());
  }
}
