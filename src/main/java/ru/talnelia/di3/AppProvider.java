/*
 * Dagger factory that supplies the App held by an AppModule. get() goes through provideApp to
 * provideAppInstance, which throws a NullPointerException with the given message if the module
 * returns null.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.App;

public final class AppProvider implements Factory<App> {
	private final AppModule module;

	public AppProvider(AppModule module) {
		this.module = module;
	}

	public static AppProvider create(AppModule module) {
		return new AppProvider(module);
	}

	public static App provideApp(AppModule module) {
		return provideAppInstance(module);
	}

	public static App provideAppInstance(AppModule module) {
		return Preconditions.checkNotNull(module.getApp(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public App get() {
		return provideApp(this.module);
	}
}
