/*
 * Builds ShareTargetTask instances for injection: create and the constructor both just keep the
 * provider, and get delegates to the static newTask. Nothing is cached here, so any reuse of
 * sources comes from the provider.
 */
package ru.talnelia.share;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new task around a source taken from the provider.
 */
public final class ShareTargetTaskFactory implements Factory<ShareTargetTask> {
    private final Provider<ShareTargetSource> sourceProvider;

    public ShareTargetTaskFactory(Provider<ShareTargetSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    /**
     * Same result as calling the constructor; a null provider is stored and fails only when get
     * runs.
     */
    public static ShareTargetTaskFactory create(Provider<ShareTargetSource> sourceProvider) {
        return new ShareTargetTaskFactory(sourceProvider);
    }

    /**
     * Each call asks the provider again and creates a separate task.
     */
    public static ShareTargetTask newTask(Provider<ShareTargetSource> sourceProvider) {
        return new ShareTargetTask(sourceProvider.get());
    }

    @Override
    public ShareTargetTask get() {
        return newTask(sourceProvider);
    }
}
