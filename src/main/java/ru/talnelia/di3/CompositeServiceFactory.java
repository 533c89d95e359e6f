package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.account.GarageSyncer;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.garage.GarageSender;

/**
 * Supplies a GarageSyncer. The method names mention a session, but the value comes from
 * ViewStateModule.provideViewStateModel.
 */
public final class CompositeServiceFactory implements Factory<GarageSyncer> {
  private final ViewStateModule module;
  private final Provider<GarageInteractor> firstProvider;
  private final Provider<GarageSender> secondProvider;

  public CompositeServiceFactory(ViewStateModule module, Provider<GarageInteractor> firstProvider,
      Provider<GarageSender> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public GarageSyncer get() {
    return proxyProvideSession(module, firstProvider, secondProvider);
  }

  public static CompositeServiceFactory create(ViewStateModule module,
      Provider<GarageInteractor> firstProvider, Provider<GarageSender> secondProvider) {
    return new CompositeServiceFactory(module, firstProvider, secondProvider);
  }

  public static GarageSyncer provideSession(ViewStateModule instance, GarageInteractor first, GarageSender second) {
    // If the module returns null, this throws NullPointerException with this message instead of
    // handing null on.
    return Preconditions.checkNotNull(instance.provideViewStateModel(first, second), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GarageSyncer proxyProvideSession(ViewStateModule instance,
      Provider<GarageInteractor> firstProvider, Provider<GarageSender> secondProvider) {
    // Every get() repeats both lookups, interactor first and then sender.
    return provideSession(instance, firstProvider.get(), secondProvider.get());
  }
}
