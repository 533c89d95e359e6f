/*
 * Exposes DbModule.provideGarageHelper as a provider. get() passes both dependency providers to
 * provideGarageHelperFromProvider, which resolves them and calls provideGarageHelperInstance for
 * the module call and the null check. DbModule builds one GarageHelper per call and nothing here
 * is cached, so each get() returns a new GarageHelper.
 */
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
public final class GarageHelperProvider implements Factory<GarageHelper> {
   private final DbModule module;
   private final Provider<DbManager> dbManagerProvider;
   /**
    * Used only inside get(). A GarageHelper shares its GarageRepository with other code only if
    * this provider returns the same instance each time, because DbModule on its own builds a new
    * GarageRepositoryDbImpl on every call.
    */
   private final Provider<GarageRepository> garageRepositoryProvider;

   public GarageHelperProvider(DbModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      this.module = module;
      this.dbManagerProvider = dbManagerProvider;
      this.garageRepositoryProvider = garageRepositoryProvider;
   }

   /**
    * If the module returns null, this throws NullPointerException with the message below.
    */
   public static GarageHelper provideGarageHelperInstance(DbModule module, DbManager dbManager, GarageRepository garageRepository) {
      // A null GarageHelper from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideGarageHelper(dbManager, garageRepository), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static GarageHelperProvider create(DbModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      return new GarageHelperProvider(module, dbManagerProvider, garageRepositoryProvider);
   }

   public static GarageHelper provideGarageHelperFromProvider(DbModule module, Provider<DbManager> dbManagerProvider, Provider<GarageRepository> garageRepositoryProvider) {
      // Java evaluates arguments left to right, so DbManager is obtained before GarageRepository.
      return provideGarageHelperInstance(module, dbManagerProvider.get(), garageRepositoryProvider.get());
   }

   @Override
   public GarageHelper get() {
      return provideGarageHelperFromProvider(this.module, this.dbManagerProvider, this.garageRepositoryProvider);
   }
}
