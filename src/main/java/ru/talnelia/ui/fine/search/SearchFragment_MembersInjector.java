package ru.talnelia.ui.fine.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.talnelia.data.GarageHelper;

/**
 * Assigns garageRepository directly, so that field must stay visible within the package, not
 * private.
 */
public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
    private final Provider<GarageHelper> garageRepositoryProvider;

    public SearchFragment_MembersInjector(Provider<GarageHelper> garageRepositoryProvider) {
        this.garageRepositoryProvider = garageRepositoryProvider;
    }

    @Override
    public void injectMembers(SearchFragment instance) {
        injectGarageRepository(instance, garageRepositoryProvider.get());
    }

    public static void injectGarageRepository(SearchFragment instance, GarageHelper garageRepository) {
        instance.garageRepository = garageRepository;
    }
}
