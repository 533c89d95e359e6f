package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the value of provideMainScheduler; it depends only on its module.
 */
public final class MainSchedulerProvider implements Factory<io.reactivex.i> {
	private final SchedulerModule module;

	public MainSchedulerProvider(SchedulerModule module) {
		this.module = module;
	}

	public static MainSchedulerProvider create(SchedulerModule module) {
		return new MainSchedulerProvider(module);
	}

	public static io.reactivex.i provideMainSchedulerFromModule(SchedulerModule module) {
		return provideMainSchedulerInstance(module);
	}

	public static io.reactivex.i provideMainSchedulerInstance(SchedulerModule module) {
		// A null from provideMainScheduler fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public io.reactivex.i get() {
		return provideMainSchedulerFromModule(this.module);
	}
}
