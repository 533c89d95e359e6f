/*
 * Assigns the given FcmHelper to the service's package-private messageHandler field, which is why
 * both classes share a package.
 */
package ru.talnelia.service;

import ru.talnelia.fineservice.FcmHelper;

public final class FinesFirebaseMessagingServiceMembersInjector {

    public static void injectMessageHandler(FinesFirebaseMessagingService instance, FcmHelper messageHandler) {
        instance.messageHandler = messageHandler;
    }
}
