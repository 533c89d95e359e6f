package ru.talnelia.payment;

import c.c.b_2;

import d.a.a_2;

/**
 * Each get() builds a new TransactionCheckLoader around a freshly fetched checker; nothing is
 * cached between calls.
 */
public final class TransactionCheckLoaderProvider implements b_2<TransactionCheckLoader> {
  private final a_2<TransactionChecker> checkerProvider;

  public TransactionCheckLoaderProvider(a_2<TransactionChecker> checkerProvider) {
    this.checkerProvider = checkerProvider;
  }

  @Override
  public TransactionCheckLoader get() {
    return provide(checkerProvider);
  }

  public static TransactionCheckLoaderProvider create(a_2<TransactionChecker> checkerProvider) {
    return new TransactionCheckLoaderProvider(checkerProvider);
  }

  public static TransactionCheckLoader provide(a_2<TransactionChecker> checkerProvider) {
    return new TransactionCheckLoader(checkerProvider.get());
  }
}
