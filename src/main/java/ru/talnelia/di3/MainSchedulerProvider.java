/*
 * Dagger factory that supplies the Android main-thread Scheduler from a SchedulerModule. get()
 * passes through provideMainSchedulerFromModule to provideMainSchedulerInstance, which queries the
 * module on every call and throws a NullPointerException on a null result.
 */
package ru.talnelia.di3;

import io.reactivex.Scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainSchedulerProvider implements Factory<Scheduler> {
	private final SchedulerModule module;

	public MainSchedulerProvider(SchedulerModule module) {
		this.module = module;
	}

	public static MainSchedulerProvider create(SchedulerModule module) {
		return new MainSchedulerProvider(module);
	}

	public static Scheduler provideMainSchedulerFromModule(SchedulerModule module) {
		return provideMainSchedulerInstance(module);
	}

	public static Scheduler provideMainSchedulerInstance(SchedulerModule module) {
		return Preconditions.checkNotNull(module.provideMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Scheduler get() {
		return provideMainSchedulerFromModule(this.module);
	}
}
