package ru.talnelia.receiver;

import c.b_2;

import ru.talnelia.account.GarageService;

public final class ConnectionChangeReceiverInjector implements b_2<ConnectionChangeReceiver> {
    /**
     * Writes the field directly, so garageService must stay visible within this package.
     */
    public static void injectDependency(ConnectionChangeReceiver connectionChangeReceiver, GarageService garageService) {
        connectionChangeReceiver.garageService = garageService;
    }
}
