package ru.talnelia.di3;

/**
 * Returns values from static calls; the module holds no state of its own.
 */
public class SchedulerModule
{
	io.reactivex.i provideIoScheduler()
	{
		return io.reactivex.t.b_2.b();
	}

	io.reactivex.i provideMainScheduler()
	{
		return io.reactivex.m.b.a_2.a();
	}
}
