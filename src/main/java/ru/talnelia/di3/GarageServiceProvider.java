/*
 * Exposes AccountModule.provideGarageService as a provider. get() hands the module and the syncer
 * provider to provideGarageServiceFromProvider, which resolves a GarageSyncer;
 * provideGarageServiceInstance then calls the module and null-checks the result. AccountModule
 * builds a new GarageService on each call, so each get() returns a new service.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.account.GarageService;
import ru.talnelia.account.GarageSyncer;

/**
 * Factory for GarageService; a GarageSyncer is pulled from its provider on every get().
 */
public final class GarageServiceProvider implements Factory<GarageService> {
   private final AccountModule module;
   /**
    * Read only in get(). AccountModule.provideGarageSyncer makes a new GarageSyncer on every call,
    * so a service shares its syncer with other code only when this provider returns a reused
    * instance.
    */
   private final Provider<GarageSyncer> garageSyncerProvider;

   public GarageServiceProvider(AccountModule module, Provider<GarageSyncer> garageSyncerProvider) {
      this.module = module;
      this.garageSyncerProvider = garageSyncerProvider;
   }

   public static GarageServiceProvider create(AccountModule module, Provider<GarageSyncer> garageSyncerProvider) {
      return new GarageServiceProvider(module, garageSyncerProvider);
   }

   public static GarageService provideGarageServiceInstance(AccountModule module, GarageSyncer garageSyncer) {
      // A null GarageService from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideGarageService(garageSyncer), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static GarageService provideGarageServiceFromProvider(AccountModule module, Provider<GarageSyncer> garageSyncerProvider) {
      // The syncer is resolved before the module is called, so provider failures surface first.
      return provideGarageServiceInstance(module, garageSyncerProvider.get());
   }

   @Override
   public GarageService get() {
      return provideGarageServiceFromProvider(this.module, this.garageSyncerProvider);
   }
}
