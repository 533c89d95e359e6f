package ru.talnelia.checks;

import c.c.b_2;

import d.a.a_2;

/**
 * Every get() builds a new task, so tasks are never shared between callers.
 */
public final class CheckLinkSourceFactory implements b_2<CheckLinkTask> {
    private final a_2<CheckLinkSource> sourceProvider;

    public CheckLinkSourceFactory(a_2<CheckLinkSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static CheckLinkSourceFactory create(a_2<CheckLinkSource> sourceProvider) {
        return new CheckLinkSourceFactory(sourceProvider);
    }

    /**
     * Asks the provider for a source on each call and wraps it in a new task.
     */
    public static CheckLinkTask provide(a_2<CheckLinkSource> sourceProvider) {
        return new CheckLinkTask(sourceProvider.get());
    }

    @Override
    public CheckLinkTask get() {
        return provide(sourceProvider);
    }
}
