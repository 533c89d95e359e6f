/*
 * Exposes DbModule.provideGarageRepository as a provider of GarageRepository. get() passes the
 * module and the DbManager provider to provideGarageRepositoryFromProvider, which resolves the
 * DbManager; provideGarageRepositoryInstance then calls the module and null-checks the result.
 * Callers receive the interface type, backed by the GarageRepositoryDbImpl that DbModule builds,
 * with one new instance per get().
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.garage.GarageRepository;

/**
 * Factory for GarageRepository; the DbManager is fetched from its provider on every get().
 */
public final class GarageRepositoryProvider implements Factory<GarageRepository> {
	private final DbModule module;
	private final Provider<DbManager> dbManagerProvider;

	public GarageRepositoryProvider(DbModule module, Provider<DbManager> dbManagerProvider) {
		this.module = module;
		this.dbManagerProvider = dbManagerProvider;
	}

	/**
	 * create only stores its arguments; no DbManager is requested until get().
	 */
	public static GarageRepositoryProvider create(DbModule module, Provider<DbManager> dbManagerProvider) {
		return new GarageRepositoryProvider(module, dbManagerProvider);
	}

	public static GarageRepository provideGarageRepositoryInstance(DbModule module, DbManager dbManager) {
		// A null repository from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideGarageRepository(dbManager), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static GarageRepository provideGarageRepositoryFromProvider(DbModule module, Provider<DbManager> dbManagerProvider) {
		// The DbManager is resolved first, then passed to the module.
		return provideGarageRepositoryInstance(module, dbManagerProvider.get());
	}

	@Override
	public GarageRepository get() {
		return provideGarageRepositoryFromProvider(this.module, this.dbManagerProvider);
	}
}
