/*
 * Static helpers that each write one dependency straight into a field of the given App instance:
 * GarageHelper, PayHistoryHelper, GarageRepository or GarageSyncer. Each call touches only its own
 * field and does no null check, so the calls can run in any order, and a null argument clears that
 * field.
 */
package ru.talnelia;

import ru.talnelia.account.GarageSyncer;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.garage.GarageRepository;

public final class AppMembersInjector {
    public static void injectGarageHelper(App instance, GarageHelper garageHelper) {
        instance.garageHelper = garageHelper;
    }

    public static void injectPayHistoryHelper(App instance, PayHistoryHelper payHistoryHelper) {
        instance.payHistoryHelper = payHistoryHelper;
    }

    public static void injectGarageRepository(App instance, GarageRepository garageRepository) {
        instance.garageRepository = garageRepository;
    }

    public static void injectGarageSyncer(App instance, GarageSyncer garageSyncer) {
        instance.garageSyncer = garageSyncer;
    }
}
