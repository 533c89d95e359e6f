/*
 * Static setters for the three package-private collaborator fields of InstanceIdUpdateService,
 * which lives in the same package. Each assigns its argument as given, so a null passed in stays
 * in the field until it is assigned again.
 */
package ru.talnelia.service;

import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.GarageService;
import ru.talnelia.account.PromoChanceController;

public final class InstanceIdUpdateServiceMembersInjector {

    public static void injectGarageService(InstanceIdUpdateService instance, GarageService garageService) {
        instance.garageService = garageService;
    }

    public static void injectAutoPayRunner(InstanceIdUpdateService instance, AutoPayRunner autoPayRunner) {
        instance.autoPayRunner = autoPayRunner;
    }

    public static void injectPromoChanceController(InstanceIdUpdateService instance, PromoChanceController promoChanceController) {
        instance.promoChanceController = promoChanceController;
    }
}
