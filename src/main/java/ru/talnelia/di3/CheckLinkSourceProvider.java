/*
 * Wraps CheckLinkSourceModule as a provider. get() calls provideCheckLinkSourceFromModule, which
 * only forwards to provideCheckLinkSourceInstance, where the module is called and its result
 * null-checked. Nothing is cached, and the module builds a new NetworkCheckLinkSource each time,
 * so two get() calls return two different sources.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.checks.CheckLinkSource;

/**
 * Factory for CheckLinkSource; it needs only the module, no other providers.
 */
public final class CheckLinkSourceProvider implements Factory<CheckLinkSource> {
	private final CheckLinkSourceModule module;

	public CheckLinkSourceProvider(CheckLinkSourceModule module) {
		this.module = module;
	}

	public static CheckLinkSourceProvider create(CheckLinkSourceModule module) {
		return new CheckLinkSourceProvider(module);
	}

	public static CheckLinkSource provideCheckLinkSourceFromModule(CheckLinkSourceModule module) {
		return provideCheckLinkSourceInstance(module);
	}

	public static CheckLinkSource provideCheckLinkSourceInstance(CheckLinkSourceModule module) {
		// Guards against a null CheckLinkSource with a NullPointerException.
		return Preconditions.checkNotNull(module.provideCheckLinkSource(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public CheckLinkSource get() {
		return provideCheckLinkSourceFromModule(this.module);
	}
}
