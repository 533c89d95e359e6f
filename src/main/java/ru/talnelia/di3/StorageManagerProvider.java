package ru.talnelia.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;

/**
 * Factory for DbManager; each get() runs provideStorageManager, and with it init, again.
 */
public final class StorageManagerProvider implements Factory<DbManager> {
	private final StorageModule module;
	private final Provider<Context> contextProvider;

	public StorageManagerProvider(StorageModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	public static DbManager provideManager(StorageModule module, Context context) {
		return Preconditions.checkNotNull(module.provideStorageManager(context), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static StorageManagerProvider create(StorageModule module, Provider<Context> contextProvider) {
		return new StorageManagerProvider(module, contextProvider);
	}

	/**
	 * The Context is resolved only when a DbManager is requested, not at construction.
	 */
	public static DbManager provideManagerFromProvider(StorageModule module, Provider<Context> contextProvider) {
		return provideManager(module, contextProvider.get());
	}

	@Override
	public DbManager get() {
		return provideManagerFromProvider(this.module, this.contextProvider);
	}
}
