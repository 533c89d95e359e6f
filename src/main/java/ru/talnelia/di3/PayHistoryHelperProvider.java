/*
 * Turns DbModule.providePayHistoryHelper into a Factory. get() passes the stored module and
 * DbManager provider to providePayHistoryHelperFromProvider, which resolves the DbManager and
 * hands it to providePayHistoryHelperInstance for the module call and null check. No helper is
 * kept, so whether repeated get() calls share a helper depends on the module.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.PayHistoryHelper;

/**
 * Factory for PayHistoryHelper; the DbManager is fetched from its provider on every get().
 */
public final class PayHistoryHelperProvider implements Factory<PayHistoryHelper> {
	private final DbModule module;
	/**
	 * Resolved on every get(), so this provider's own scoping decides whether helpers see the same
	 * DbManager.
	 */
	private final Provider<DbManager> dbManagerProvider;

	public PayHistoryHelperProvider(DbModule module, Provider<DbManager> dbManagerProvider) {
		this.module = module;
		this.dbManagerProvider = dbManagerProvider;
	}

	public static PayHistoryHelperProvider create(DbModule module, Provider<DbManager> dbManagerProvider) {
		return new PayHistoryHelperProvider(module, dbManagerProvider);
	}

	public static PayHistoryHelper providePayHistoryHelperInstance(DbModule module, DbManager dbManager) {
		// A null PayHistoryHelper from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.providePayHistoryHelper(dbManager), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static PayHistoryHelper providePayHistoryHelperFromProvider(DbModule module, Provider<DbManager> dbManagerProvider) {
		// The DbManager is resolved first, then passed to the module.
		return providePayHistoryHelperInstance(module, dbManagerProvider.get());
	}

	@Override
	public PayHistoryHelper get() {
		return providePayHistoryHelperFromProvider(this.module, this.dbManagerProvider);
	}
}
