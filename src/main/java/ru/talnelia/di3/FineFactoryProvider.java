/*
 * Exposes DbModule.provideFineFactory as a provider. get() hands the module and the DbManager
 * provider to provideFineFactoryFromProvider, which resolves a DbManager and calls
 * provideFineFactoryInstance for the module call and the null check. No FineFactory is kept, and
 * DbModule builds a new one per call, so each get() gives a new FineFactory.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.FineFactory;

/**
 * Factory for FineFactory; the DbManager is fetched from its provider on every get().
 */
public final class FineFactoryProvider implements Factory<FineFactory> {
   private final DbModule module;
   private final Provider<DbManager> managerProvider;

   public FineFactoryProvider(DbModule module, Provider<DbManager> managerProvider) {
      this.module = module;
      this.managerProvider = managerProvider;
   }

   public static FineFactory provideFineFactoryInstance(DbModule module, DbManager dbManager) {
      // A null FineFactory from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideFineFactory(dbManager), "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * create does the same as the constructor. Neither resolves the DbManager, so this provider can
    * be wired up before any DbManager is built.
    */
   public static FineFactoryProvider create(DbModule module, Provider<DbManager> managerProvider) {
      return new FineFactoryProvider(module, managerProvider);
   }

   public static FineFactory provideFineFactoryFromProvider(DbModule module, Provider<DbManager> managerProvider) {
      // The DbManager is resolved first, then passed to the module.
      return provideFineFactoryInstance(module, managerProvider.get());
   }

   @Override
   public FineFactory get() {
      return provideFineFactoryFromProvider(this.module, this.managerProvider);
   }
}
