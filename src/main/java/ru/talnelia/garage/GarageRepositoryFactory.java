package ru.talnelia.garage;

/**
 * Despite the name, this factory produces GarageInteractor, not GarageRepository.
 */
public final class GarageRepositoryFactory implements c.c.b_2<GarageInteractor> {
    private final d.a.a_2<GarageRepository> repositoryProvider;

    public GarageRepositoryFactory(d.a.a_2<GarageRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static GarageRepositoryFactory create(d.a.a_2<GarageRepository> repositoryProvider) {
        return new GarageRepositoryFactory(repositoryProvider);
    }

    /**
     * Each call makes a new interactor around the repository the provider returns at that moment.
     */
    public static GarageInteractor newInstance(d.a.a_2<GarageRepository> repositoryProvider) {
        return new GarageInteractor(repositoryProvider.get());
    }

    @Override
    public GarageInteractor get() {
        return newInstance(repositoryProvider);
    }
}
