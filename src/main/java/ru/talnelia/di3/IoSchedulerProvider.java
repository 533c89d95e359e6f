/*
 * Dagger factory that supplies the I/O Scheduler from a SchedulerModule. get() goes through
 * provideIoSchedulerFromModule to provideIoSchedulerInstance, which asks the module on each call
 * and throws a NullPointerException if it returns null.
 */
package ru.talnelia.di3;

import io.reactivex.Scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IoSchedulerProvider implements Factory<Scheduler> {
	private final SchedulerModule module;

	public IoSchedulerProvider(SchedulerModule module) {
		this.module = module;
	}

	public static IoSchedulerProvider create(SchedulerModule module) {
		return new IoSchedulerProvider(module);
	}

	public static Scheduler provideIoSchedulerFromModule(SchedulerModule module) {
		return provideIoSchedulerInstance(module);
	}

	public static Scheduler provideIoSchedulerInstance(SchedulerModule module) {
		return Preconditions.checkNotNull(module.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Scheduler get() {
		return provideIoSchedulerFromModule(this.module);
	}
}
