package ru.talnelia.share;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new task around a source taken from the provider.
 */
public final class ShareTargetSourceFactory implements Factory<ShareTargetTask> {
    private final Provider<ShareTargetSource> resolverProvider;

    public ShareTargetSourceFactory(Provider<ShareTargetSource> resolverProvider) {
        this.resolverProvider = resolverProvider;
    }

    public static ShareTargetSourceFactory create(Provider<ShareTargetSource> resolverProvider) {
        return new ShareTargetSourceFactory(resolverProvider);
    }

    /**
     * Each call asks the provider again and creates a separate task.
     */
    public static ShareTargetTask newTask(Provider<ShareTargetSource> resolverProvider) {
        return new ShareTargetTask(resolverProvider.get());
    }

    @Override
    public ShareTargetTask get() {
        return newTask(resolverProvider);
    }
}
