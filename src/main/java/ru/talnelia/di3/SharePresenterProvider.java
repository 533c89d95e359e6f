/*
 * Adapts SharePresenterModule to Factory. get() passes the module and task provider to
 * provideSharePresenterFromProvider, which resolves a ShareTargetTask and passes it to
 * provideSharePresenterInstance for the module call and null check. The module builds a new
 * SharePresenter each time, so get() never returns the same presenter twice.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetTask;

/**
 * Factory for SharePresenter; a ShareTargetTask is pulled from its provider per get().
 */
public final class SharePresenterProvider implements Factory<SharePresenter> {
	private final SharePresenterModule module;
	/**
	 * Its scoping alone decides whether presenters from separate get() calls share a task.
	 */
	private final Provider<ShareTargetTask> taskProvider;

	public SharePresenterProvider(SharePresenterModule module, Provider<ShareTargetTask> taskProvider) {
		this.module = module;
		this.taskProvider = taskProvider;
	}

	/**
	 * Static equivalent of the constructor; arguments are stored unchecked.
	 */
	public static SharePresenterProvider create(SharePresenterModule module, Provider<ShareTargetTask> taskProvider) {
		return new SharePresenterProvider(module, taskProvider);
	}

	public static SharePresenter provideSharePresenterInstance(SharePresenterModule module, ShareTargetTask task) {
		// A null SharePresenter from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideSharePresenter(task), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static SharePresenter provideSharePresenterFromProvider(SharePresenterModule module, Provider<ShareTargetTask> taskProvider) {
		// The task is resolved before the module is called, so provider failures surface first.
		return provideSharePresenterInstance(module, taskProvider.get());
	}

	@Override
	public SharePresenter get() {
		return provideSharePresenterFromProvider(this.module, this.taskProvider);
	}
}
