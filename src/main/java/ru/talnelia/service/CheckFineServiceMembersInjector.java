package ru.talnelia.service;

import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;

/**
 * The method names differ from the fields: each one just assigns the field named in its body.
 */
public final class CheckFineServiceMembersInjector {

    public static void injectFineRepository(CheckFineService instance, FineFactory fineFactory) {
        // Assigns the mFineFactory field directly.
        instance.mFineFactory = fineFactory;
    }

    public static void injectFineNotifier(CheckFineService instance, GarageHelper garageHelper) {
        instance.mGarageHelper = garageHelper;
    }
}
