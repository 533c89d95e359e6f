package ru.talnelia.ui.fine.view;

import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;

/**
 * The static setters assign FineListFragment fields directly, so those fields must stay reachable
 * from this package.
 */
public final class FinesListMembersInjector {

    public static void injectGarageStore(FineListFragment instance, FineFactory garageStore) {
        instance.fineFactory = garageStore;
    }

    public static void injectGarageFormatter(FineListFragment instance, GarageHelper garageFormatter) {
        instance.garageHelper = garageFormatter;
    }

}
