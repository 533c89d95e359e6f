package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the value of provideIoScheduler; it depends only on its module.
 */
public final class IoSchedulerProvider implements Factory<io.reactivex.i> {
	private final SchedulerModule module;

	public IoSchedulerProvider(SchedulerModule module) {
		this.module = module;
	}

	public static IoSchedulerProvider create(SchedulerModule module) {
		return new IoSchedulerProvider(module);
	}

	public static io.reactivex.i provideIoSchedulerFromModule(SchedulerModule module) {
		return provideIoSchedulerInstance(module);
	}

	public static io.reactivex.i provideIoSchedulerInstance(SchedulerModule module) {
		// A null from provideIoScheduler fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public io.reactivex.i get() {
		return provideIoSchedulerFromModule(this.module);
	}
}
