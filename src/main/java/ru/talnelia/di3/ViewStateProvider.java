package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.account.GarageService;
import ru.talnelia.account.GarageSyncer;

/**
 * Factory for GarageService; a GarageSyncer is pulled from its provider on every get().
 */
public final class ViewStateProvider implements Factory<GarageService> {
   private final ViewStateModule module;
   private final Provider<GarageSyncer> modelProvider;

   public ViewStateProvider(ViewStateModule module, Provider<GarageSyncer> modelProvider) {
      this.module = module;
      this.modelProvider = modelProvider;
   }

   public static ViewStateProvider create(ViewStateModule module, Provider<GarageSyncer> modelProvider) {
      return new ViewStateProvider(module, modelProvider);
   }

   public static GarageService provideViewStateInstance(ViewStateModule module, GarageSyncer model) {
      // A null GarageService from the module fails here with a NullPointerException.
      return Preconditions.checkNotNull(module.provideViewStateStore(model), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static GarageService provideViewStateFromProvider(ViewStateModule module, Provider<GarageSyncer> modelProvider) {
      // The syncer is resolved before the module is called, so provider failures surface first.
      return provideViewStateInstance(module, modelProvider.get());
   }

   @Override
   public GarageService get() {
      return provideViewStateFromProvider(this.module, this.modelProvider);
   }
}
