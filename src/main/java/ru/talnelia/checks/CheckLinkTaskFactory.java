/*
 * Turns a CheckLinkSource provider into CheckLinkTask instances for injection. The constructor and
 * create only store the provider, so no source exists until get(). This factory caches nothing, so
 * whether tasks share a source depends on that provider.
 */
package ru.talnelia.checks;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new task, so tasks are never shared between callers.
 */
public final class CheckLinkTaskFactory implements Factory<CheckLinkTask> {
    private final Provider<CheckLinkSource> sourceProvider;

    public CheckLinkTaskFactory(Provider<CheckLinkSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static CheckLinkTaskFactory create(Provider<CheckLinkSource> sourceProvider) {
        return new CheckLinkTaskFactory(sourceProvider);
    }

    /**
     * Asks the provider for a source on each call and wraps it in a new task.
     */
    public static CheckLinkTask provide(Provider<CheckLinkSource> sourceProvider) {
        return new CheckLinkTask(sourceProvider.get());
    }

    @Override
    public CheckLinkTask get() {
        return provide(sourceProvider);
    }
}
