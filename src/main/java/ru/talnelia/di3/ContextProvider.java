/*
 * Dagger factory that supplies the application Context from an AppModule. Each get() call goes
 * through provideContext to provideContextInstance and asks the module afresh. A null context
 * fails with a NullPointerException rather than being returned.
 */
package ru.talnelia.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
	private final AppModule module;

	public ContextProvider(AppModule module) {
		this.module = module;
	}

	public static ContextProvider create(AppModule module) {
		return new ContextProvider(module);
	}

	public static Context provideContext(AppModule module) {
		return provideContextInstance(module);
	}

	public static Context provideContextInstance(AppModule module) {
		return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Context get() {
		return provideContext(this.module);
	}
}
