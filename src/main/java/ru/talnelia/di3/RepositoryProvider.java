package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.share.ShareTargetSource;

/**
 * Factory for ShareTargetSource; it needs no providers beyond its module.
 */
public final class RepositoryProvider implements Factory<ShareTargetSource> {
	private final RepositoryModule module;

	public RepositoryProvider(RepositoryModule module) {
		this.module = module;
	}

	public static RepositoryProvider create(RepositoryModule module) {
		return new RepositoryProvider(module);
	}

	public static ShareTargetSource provideRepositoryFromModule(RepositoryModule module) {
		return provideRepositoryInstance(module);
	}

	public static ShareTargetSource provideRepositoryInstance(RepositoryModule module) {
		// A null repository from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideRepository(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public ShareTargetSource get() {
		return provideRepositoryFromModule(this.module);
	}
}
