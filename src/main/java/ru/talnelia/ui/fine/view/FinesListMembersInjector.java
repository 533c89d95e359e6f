/*
 * Static setters that put a FineFactory and a GarageHelper directly into a FineListFragment's
 * fields, which must therefore be visible to this package.
 */
package ru.talnelia.ui.fine.view;

import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;

public final class FinesListMembersInjector {

    public static void injectFineFactory(FineListFragment instance, FineFactory fineFactory) {
        instance.fineFactory = fineFactory;
    }

    public static void injectGarageHelper(FineListFragment instance, GarageHelper garageHelper) {
        instance.garageHelper = garageHelper;
    }

}
