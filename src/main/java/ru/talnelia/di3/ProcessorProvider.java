package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetTask;

/**
 * Factory for SharePresenter; a ShareTargetTask is pulled from its provider per get().
 */
public final class ProcessorProvider implements Factory<SharePresenter> {
	private final ProcessorModule module;
	private final Provider<ShareTargetTask> sourceProvider;

	public ProcessorProvider(ProcessorModule module, Provider<ShareTargetTask> sourceProvider) {
		this.module = module;
		this.sourceProvider = sourceProvider;
	}

	public static ProcessorProvider create(ProcessorModule module, Provider<ShareTargetTask> sourceProvider) {
		return new ProcessorProvider(module, sourceProvider);
	}

	public static SharePresenter provideProcessorInstance(ProcessorModule module, ShareTargetTask source) {
		// A null SharePresenter from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideProcessor(source), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static SharePresenter provideProcessorFromProvider(ProcessorModule module, Provider<ShareTargetTask> sourceProvider) {
		// The task is resolved before the module is called, so provider failures surface first.
		return provideProcessorInstance(module, sourceProvider.get());
	}

	@Override
	public SharePresenter get() {
		return provideProcessorFromProvider(this.module, this.sourceProvider);
	}
}
