/*
 * Constructs GarageInteractor without any module. get() passes the stored repository provider to
 * newInstance, which resolves a GarageRepository and wraps it in a new interactor. Whether
 * interactors share a repository is decided by the provider.
 */
package ru.talnelia.garage;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces GarageInteractor around the GarageRepository from its provider.
 */
public final class GarageInteractorFactory implements Factory<GarageInteractor> {
    private final Provider<GarageRepository> repositoryProvider;

    /**
     * Nothing is resolved here; a failing provider surfaces on the first get().
     */
    public GarageInteractorFactory(Provider<GarageRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static GarageInteractorFactory create(Provider<GarageRepository> repositoryProvider) {
        return new GarageInteractorFactory(repositoryProvider);
    }

    /**
     * Each call makes a new interactor around the repository the provider returns at that moment.
     */
    public static GarageInteractor newInstance(Provider<GarageRepository> repositoryProvider) {
        return new GarageInteractor(repositoryProvider.get());
    }

    @Override
    public GarageInteractor get() {
        return newInstance(repositoryProvider);
    }
}
