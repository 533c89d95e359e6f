package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.DbManager;
import ru.talnelia.garage.GarageRepository;

/**
 * Factory for GarageRepository; the DbManager is fetched from its provider on every get().
 */
public final class ResolverProvider implements Factory<GarageRepository> {
	private final ComponentModule module;
	private final Provider<DbManager> dbManagerProvider;

	public ResolverProvider(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		this.module = module;
		this.dbManagerProvider = dbManagerProvider;
	}

	public static ResolverProvider create(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		return new ResolverProvider(module, dbManagerProvider);
	}

	public static GarageRepository provideResolverInstance(ComponentModule module, DbManager dbManager) {
		// A null repository from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideResolver(dbManager), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static GarageRepository provideResolverFromProvider(ComponentModule module, Provider<DbManager> dbManagerProvider) {
		// The DbManager is resolved first, then passed to the module.
		return provideResolverInstance(module, dbManagerProvider.get());
	}

	@Override
	public GarageRepository get() {
		return provideResolverFromProvider(this.module, this.dbManagerProvider);
	}
}
