/*
 * Supplies RxJava schedulers: the shared I/O scheduler for blocking work and Android's main-thread
 * scheduler.
 */
package ru.talnelia.di3;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerModule
{
	Scheduler provideIoScheduler()
	{
		return Schedulers.io();
	}

	Scheduler provideMainScheduler()
	{
		return AndroidSchedulers.mainThread();
	}
}
