/*
 * Connects StorageModule to a DbManager provider. get() passes the module and the Context provider
 * to provideDbManagerFromProvider, which resolves the Context and calls provideDbManager, where
 * the module's result is null-checked. This class holds no DbManager, so any reuse of one must
 * come from outside it.
 */
package ru.talnelia.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;

/**
 * Factory for DbManager; each get() runs provideDbManager, and with it init, again.
 */
public final class DbManagerProvider implements Factory<DbManager> {
	private final StorageModule module;
	private final Provider<Context> contextProvider;

	public DbManagerProvider(StorageModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * A null from the module throws NullPointerException with the message below.
	 */
	public static DbManager provideDbManager(StorageModule module, Context context) {
		return Preconditions.checkNotNull(module.provideDbManager(context), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static DbManagerProvider create(StorageModule module, Provider<Context> contextProvider) {
		return new DbManagerProvider(module, contextProvider);
	}

	/**
	 * The Context is resolved only when a DbManager is requested, not at construction.
	 */
	public static DbManager provideDbManagerFromProvider(StorageModule module, Provider<Context> contextProvider) {
		return provideDbManager(module, contextProvider.get());
	}

	@Override
	public DbManager get() {
		return provideDbManagerFromProvider(this.module, this.contextProvider);
	}
}
