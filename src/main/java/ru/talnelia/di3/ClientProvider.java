package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.checks.CheckLinkSource;

/**
 * Factory for CheckLinkSource; it needs only the module, no other providers.
 */
public final class ClientProvider implements Factory<CheckLinkSource> {
	private final ClientModule module;

	public ClientProvider(ClientModule module) {
		this.module = module;
	}

	public static ClientProvider create(ClientModule module) {
		return new ClientProvider(module);
	}

	public static CheckLinkSource provideClientFromModule(ClientModule module) {
		return provideClientInstance(module);
	}

	public static CheckLinkSource provideClientInstance(ClientModule module) {
		// Guards against a null client with a NullPointerException.
		return Preconditions.checkNotNull(module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public CheckLinkSource get() {
		return provideClientFromModule(this.module);
	}
}
