/*
 * Adapts AccountModule.provideGarageSyncer to Dagger's Factory contract. The constructor or
 * create() captures the module and two dependency providers, and each get() goes through
 * proxyProvideGarageSyncer. That method pulls a GarageInteractor and a GarageSender and hands them
 * to provideGarageSyncer, which makes the module call and the null check. No result is kept, so
 * each get() yields whatever the module builds from fresh lookups.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.account.GarageSyncer;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.garage.GarageSender;

/**
 * Supplies a GarageSyncer from AccountModule.provideGarageSyncer.
 */
public final class GarageSyncerFactory implements Factory<GarageSyncer> {
  /**
   * Receives both resolved dependencies on every get(); the factory never stores what the module
   * returns.
   */
  private final AccountModule module;
  private final Provider<GarageInteractor> interactorProvider;
  private final Provider<GarageSender> senderProvider;

  public GarageSyncerFactory(AccountModule module, Provider<GarageInteractor> interactorProvider,
      Provider<GarageSender> senderProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.senderProvider = senderProvider;
  }

  @Override
  public GarageSyncer get() {
    return proxyProvideGarageSyncer(module, interactorProvider, senderProvider);
  }

  /**
   * Static equivalent of the constructor; it adds no caching or checks.
   */
  public static GarageSyncerFactory create(AccountModule module,
      Provider<GarageInteractor> interactorProvider, Provider<GarageSender> senderProvider) {
    return new GarageSyncerFactory(module, interactorProvider, senderProvider);
  }

  public static GarageSyncer provideGarageSyncer(AccountModule instance, GarageInteractor interactor, GarageSender sender) {
    // If the module returns null, this throws NullPointerException with this message instead of
    // handing null on.
    return Preconditions.checkNotNull(instance.provideGarageSyncer(interactor, sender), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GarageSyncer proxyProvideGarageSyncer(AccountModule instance,
      Provider<GarageInteractor> interactorProvider, Provider<GarageSender> senderProvider) {
    // Every get() repeats both lookups, interactor first and then sender.
    return provideGarageSyncer(instance, interactorProvider.get(), senderProvider.get());
  }
}
