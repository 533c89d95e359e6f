/*
 * Turns AccountModule's AutoPayRunner method into a provider. get() goes through
 * proxyProvideAutoPayRunner, which fetches the App and passes it to provideAutoPayRunner for the
 * module call and the null check. Nothing is cached here, and the module builds a new runner on
 * each call, so every get() yields a different AutoPayRunner.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.App;
import ru.talnelia.account.AutoPayRunner;

/**
 * Supplies an AutoPayRunner from AccountModule.provideAutoPayRunner, which needs only the App.
 */
public final class AutoPayRunnerFactory implements Factory<AutoPayRunner> {
  private final AccountModule module;
  private final Provider<App> appProvider;

  public AutoPayRunnerFactory(AccountModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AutoPayRunner get() {
    return proxyProvideAutoPayRunner(module, appProvider);
  }

  /**
   * create only stores its arguments; the App provider is not touched until get().
   */
  public static AutoPayRunnerFactory create(AccountModule module, Provider<App> appProvider) {
    return new AutoPayRunnerFactory(module, appProvider);
  }

  public static AutoPayRunner provideAutoPayRunner(AccountModule instance, App app) {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAutoPayRunner(app), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AutoPayRunner proxyProvideAutoPayRunner(AccountModule instance, Provider<App> appProvider) {
    // The App is looked up on every get().
    return provideAutoPayRunner(instance, appProvider.get());
  }
}
