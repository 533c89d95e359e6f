package ru.talnelia.service;

import c.b_2;

import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;

/**
 * The method names differ from the fields: each one just assigns the field named in its body.
 */
public final class CheckFineServiceMembersInjector implements b_2<CheckFineService> {

    public static void injectFineRepository(CheckFineService instance, FineFactory fineFactory) {
        // Assigns the package-private fineFactory field directly.
        instance.fineFactory = fineFactory;
    }

    public static void injectFineNotifier(CheckFineService instance, GarageHelper garageHelper) {
        instance.garageHelper = garageHelper;
    }
}
