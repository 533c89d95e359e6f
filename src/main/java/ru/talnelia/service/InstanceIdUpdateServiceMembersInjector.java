package ru.talnelia.service;

import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.GarageService;
import ru.talnelia.account.PromoChanceController;

/**
 * Each method assigns one package-private field; onCreate calls the component, which fills all
 * three.
 */
public final class InstanceIdUpdateServiceMembersInjector {

    public static void injectTokenApi(InstanceIdUpdateService instance, GarageService tokenApi) {
        instance.tokenApi = tokenApi;
    }

    public static void injectSubscriber(InstanceIdUpdateService instance, AutoPayRunner subscriber) {
        instance.subscriber = subscriber;
    }

    public static void injectPromoLoader(InstanceIdUpdateService instance, PromoChanceController promoLoader) {
        instance.promoLoader = promoLoader;
    }
}
