/*
 * Adapts ShareTargetSourceModule to Factory: get() calls provideShareTargetSourceFromModule, which
 * forwards to provideShareTargetSourceInstance for the module call and null check. The module
 * builds a new PackageShareTargetSource each time, so every get() returns a separate source.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.share.ShareTargetSource;

/**
 * Factory for ShareTargetSource; it needs no providers beyond its module.
 */
public final class ShareTargetSourceProvider implements Factory<ShareTargetSource> {
	private final ShareTargetSourceModule module;

	public ShareTargetSourceProvider(ShareTargetSourceModule module) {
		this.module = module;
	}

	public static ShareTargetSourceProvider create(ShareTargetSourceModule module) {
		return new ShareTargetSourceProvider(module);
	}

	/**
	 * Pure pass-through; calling either static method gives the same result.
	 */
	public static ShareTargetSource provideShareTargetSourceFromModule(ShareTargetSourceModule module) {
		return provideShareTargetSourceInstance(module);
	}

	public static ShareTargetSource provideShareTargetSourceInstance(ShareTargetSourceModule module) {
		// A null ShareTargetSource from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideShareTargetSource(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public ShareTargetSource get() {
		return provideShareTargetSourceFromModule(this.module);
	}
}
