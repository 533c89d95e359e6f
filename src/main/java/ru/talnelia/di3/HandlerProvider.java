package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.storage.FileManager;

/**
 * Factory for FileManager; it depends only on its module.
 */
public final class HandlerProvider implements Factory<FileManager> {
	private final HandlerModule module;

	public HandlerProvider(HandlerModule module) {
		this.module = module;
	}

	public static HandlerProvider create(HandlerModule module) {
		return new HandlerProvider(module);
	}

	public static FileManager provideHandlerFromModule(HandlerModule module) {
		return provideHandlerInstance(module);
	}

	public static FileManager provideHandlerInstance(HandlerModule module) {
		// Guards against a null FileManager with a NullPointerException.
		return Preconditions.checkNotNull(module.provideHandler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public FileManager get() {
		return provideHandlerFromModule(this.module);
	}
}
