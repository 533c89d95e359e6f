/*
 * Lists the four receiver and service types that ReceiverComponent injects; callers receive this
 * interface from ReceiverBuilder.build.
 */
package ru.talnelia.di2;

import ru.talnelia.receiver.ConnectionChangeReceiver;
import ru.talnelia.service.CheckFineService;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.service.InstanceIdUpdateService;

public interface ReceiverInjector {
    void inject(ConnectionChangeReceiver instance);
    void inject(CheckFineService instance);
    void inject(FinesFirebaseMessagingService instance);
    void inject(InstanceIdUpdateService instance);
}
