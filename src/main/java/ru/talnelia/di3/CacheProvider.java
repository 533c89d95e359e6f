package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.PayHistoryHelper;

/**
 * Factory for PayHistoryHelper; the DbManager is fetched from its provider on every get().
 */
public final class CacheProvider implements Factory<PayHistoryHelper> {
	private final ComponentModule module;
	private final Provider<DbManager> dbManagerProvider;

	public CacheProvider(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		this.module = module;
		this.dbManagerProvider = dbManagerProvider;
	}

	public static CacheProvider create(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		return new CacheProvider(module, dbManagerProvider);
	}

	public static PayHistoryHelper provideCacheInstance(ComponentModule module, DbManager dbManager) {
		// A null PayHistoryHelper from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideCache(dbManager), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static PayHistoryHelper provideCacheFromProvider(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		// The DbManager is resolved first, then passed to the module.
		return provideCacheInstance(module, dbManagerProvider.get());
	}

	@Override
	public PayHistoryHelper get() {
		return provideCacheFromProvider(this.module, this.dbManagerProvider);
	}
}
