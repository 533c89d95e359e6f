/*
 * Sets a ConnectionChangeReceiver's garageService field directly, so that field must be visible
 * within this package.
 */
package ru.talnelia.receiver;

import ru.talnelia.account.GarageService;

public final class ConnectionChangeReceiverInjector {
    public static void injectGarageService(ConnectionChangeReceiver connectionChangeReceiver, GarageService garageService) {
        connectionChangeReceiver.garageService = garageService;
    }
}
