package ru.talnelia.service;

import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;

/**
 * Each method just assigns the field named in its body.
 */
public final class CheckFineServiceMembersInjector {

    public static void injectFineFactory(CheckFineService instance, FineFactory fineFactory) {
        // Assigns the mFineFactory field directly.
        instance.mFineFactory = fineFactory;
    }

    public static void injectGarageHelper(CheckFineService instance, GarageHelper garageHelper) {
        instance.mGarageHelper = garageHelper;
    }
}
