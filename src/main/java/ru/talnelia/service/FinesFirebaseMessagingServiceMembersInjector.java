package ru.talnelia.service;

import c.b_2;

import ru.talnelia.fineservice.FcmHelper;

/**
 * Sets the package-private field that onCreate in the service checks for null.
 */
public final class FinesFirebaseMessagingServiceMembersInjector implements b_2<FinesFirebaseMessagingService> {

    public static void injectMessageHandler(FinesFirebaseMessagingService instance, FcmHelper messageHandler) {
        instance.messageHandler = messageHandler;
    }
}
