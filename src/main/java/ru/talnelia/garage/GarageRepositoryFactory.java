package ru.talnelia.garage;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Despite the name, this factory produces GarageInteractor, not GarageRepository.
 */
public final class GarageRepositoryFactory implements Factory<GarageInteractor> {
    private final Provider<GarageRepository> repositoryProvider;

    public GarageRepositoryFactory(Provider<GarageRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static GarageRepositoryFactory create(Provider<GarageRepository> repositoryProvider) {
        return new GarageRepositoryFactory(repositoryProvider);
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
