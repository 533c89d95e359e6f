package ru.talnelia.share;

import c.c.b_2;

import d.a.a_2;

/**
 * Every get() builds a new task around a source taken from the provider.
 */
public final class ShareTargetSourceFactory implements b_2<ShareTargetTask> {
    private final a_2<ShareTargetSource> resolverProvider;

    public ShareTargetSourceFactory(a_2<ShareTargetSource> resolverProvider) {
        this.resolverProvider = resolverProvider;
    }

    public static ShareTargetSourceFactory create(a_2<ShareTargetSource> resolverProvider) {
        return new ShareTargetSourceFactory(resolverProvider);
    }

    /**
     * Each call asks the provider again and creates a separate task.
     */
    public static ShareTargetTask newTask(a_2<ShareTargetSource> resolverProvider) {
        return new ShareTargetTask(resolverProvider.get());
    }

    @Override
    public ShareTargetTask get() {
        return newTask(resolverProvider);
    }
}
