package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.FineFactory;

/**
 * Factory for FineFactory; the DbManager is fetched from its provider on every get().
 */
public final class LoaderProvider implements Factory<FineFactory> {
   private final ComponentModule module;
   private final Provider<DbManager> managerProvider;

   public LoaderProvider(ComponentModule module, Provider<DbManager> managerProvider) {
      this.module = module;
      this.managerProvider = managerProvider;
   }

   public static FineFactory provideLoaderInstance(ComponentModule module, DbManager dbManager) {
      // A null FineFactory from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideLoader(dbManager), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static LoaderProvider create(ComponentModule module, Provider<DbManager> managerProvider) {
      return new LoaderProvider(module, managerProvider);
   }

   public static FineFactory provideLoaderFromProvider(ComponentModule module, Provider<DbManager> managerProvider) {
      // The DbManager is resolved first, then passed to the module.
      return provideLoaderInstance(module, managerProvider.get());
   }

   @Override
   public FineFactory get() {
      return provideLoaderFromProvider(this.module, this.managerProvider);
   }
}
