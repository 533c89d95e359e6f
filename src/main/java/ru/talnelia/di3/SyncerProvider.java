package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.garage.GarageRepository;

/**
 * Factory for GarageHelper; both of its dependencies are fetched afresh on every get().
 */
public final class SyncerProvider implements Factory<GarageHelper> {
   private final ComponentModule module;
   private final Provider<DbManager> dbManagerProvider;
   private final Provider<GarageRepository> garageRepositoryProvider;

   public SyncerProvider(ComponentModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      this.module = module;
      this.dbManagerProvider = dbManagerProvider;
      this.garageRepositoryProvider = garageRepositoryProvider;
   }

   public static GarageHelper provideSyncerInstance(ComponentModule module, DbManager dbManager, GarageRepository garageRepository) {
      // A null GarageHelper from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideSyncer(dbManager, garageRepository), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static SyncerProvider create(ComponentModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      return new SyncerProvider(module, dbManagerProvider, garageRepositoryProvider);
   }

   public static GarageHelper provideSyncerFromProvider(ComponentModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      // Java evaluates arguments left to right, so DbManager is obtained before GarageRepository.
      return provideSyncerInstance(module, dbManagerProvider.get(), garageRepositoryProvider.get());
   }

   @Override
   public GarageHelper get() {
      return provideSyncerFromProvider(this.module, this.dbManagerProvider, this.garageRepositoryProvider);
   }
}
