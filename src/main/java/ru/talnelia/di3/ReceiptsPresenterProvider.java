/*
 * Adapts ReceiptsPresenterModule to Factory. get() passes the stored module and task provider to
 * provideReceiptsPresenterFromProvider, which resolves a CheckLinkTask and calls
 * provideReceiptsPresenter for the module call and null check. Every result is a new
 * ReceiptsPresenter. Because ReceiptsPresenter.stop() disposes its task, stopping one presenter
 * calls dispose() on a task that other presenters may also hold if the provider shares it.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.ReceiptsPresenter;

/**
 * Factory for ReceiptsPresenter; each get() pulls a CheckLinkTask and builds a new presenter.
 */
public final class ReceiptsPresenterProvider implements Factory<ReceiptsPresenter>
{
	private final ReceiptsPresenterModule module;
	/**
	 * Stored unresolved; it is first asked for a task on the first get().
	 */
	private final Provider<CheckLinkTask> checkLinkTaskProvider;

	public ReceiptsPresenterProvider(ReceiptsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		this.module = module;
		this.checkLinkTaskProvider = checkLinkTaskProvider;
	}

	public static ReceiptsPresenterProvider create(ReceiptsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		return new ReceiptsPresenterProvider(module, checkLinkTaskProvider);
	}

	public static ReceiptsPresenter provideReceiptsPresenter(ReceiptsPresenterModule module, CheckLinkTask checkLinkTask)
	{
		// Rejects a null presenter from the module with a NullPointerException.
		return Preconditions.checkNotNull(module.provideReceiptsPresenter(checkLinkTask), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static ReceiptsPresenter provideReceiptsPresenterFromProvider(ReceiptsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		// The CheckLinkTask comes from the provider at call time, so its scoping decides sharing.
		return provideReceiptsPresenter(module, checkLinkTaskProvider.get());
	}

	@Override
	public ReceiptsPresenter get()
	{
		return provideReceiptsPresenterFromProvider(this.module, this.checkLinkTaskProvider);
	}
}
