package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.App;
import ru.talnelia.account.AutoPayRunner;

/**
 * Supplies an AutoPayRunner from ViewStateModule.provideViewStateSource, which needs only the App.
 */
public final class AppContextFactory implements Factory<AutoPayRunner> {
  private final ViewStateModule module;
  private final Provider<App> appProvider;

  public AppContextFactory(ViewStateModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AutoPayRunner get() {
    return proxyProvideAppContext(module, appProvider);
  }

  public static AppContextFactory create(ViewStateModule module, Provider<App> appProvider) {
    return new AppContextFactory(module, appProvider);
  }

  public static AutoPayRunner provideAppContext(ViewStateModule instance, App app) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideViewStateSource(app), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AutoPayRunner proxyProvideAppContext(ViewStateModule instance, Provider<App> appProvider) {
    // The App is looked up on every get().
    return provideAppContext(instance, appProvider.get());
  }
}
