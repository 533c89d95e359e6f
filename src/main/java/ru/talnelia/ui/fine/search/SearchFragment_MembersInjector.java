/*
 * Dagger members injector that, on each injectMembers call, takes a GarageHelper from its provider
 * and writes it into SearchFragment. SearchFragment asks for injection in onActivityCreated,
 * before loadGarage reads garageHelper.
 */
package ru.talnelia.ui.fine.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.talnelia.data.GarageHelper;

/**
 * Assigns garageHelper directly, so that field must stay visible within the package, not
 * private.
 */
public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
    private final Provider<GarageHelper> garageHelperProvider;

    public SearchFragment_MembersInjector(Provider<GarageHelper> garageHelperProvider) {
        this.garageHelperProvider = garageHelperProvider;
    }

    @Override
    public void injectMembers(SearchFragment instance) {
        // get() is called once per injection; whether it returns a shared instance depends on how
        // the provider is bound.
        injectGarageHelper(instance, garageHelperProvider.get());
    }

    public static void injectGarageHelper(SearchFragment instance, GarageHelper garageHelper) {
        instance.garageHelper = garageHelper;
    }
}
