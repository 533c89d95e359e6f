package ru.talnelia.share;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new task around a source taken from the provider.
 */
public final class ShareTargetSourceFactory implements Factory<ShareTargetTask> {
    private final Provider<ShareTargetSource> sourceProvider;

    public ShareTargetSourceFactory(Provider<ShareTargetSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static ShareTargetSourceFactory create(Provider<ShareTargetSource> sourceProvider) {
        return new ShareTargetSourceFactory(sourceProvider);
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
