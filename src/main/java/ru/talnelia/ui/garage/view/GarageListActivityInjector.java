/*
 * Assigns the sync service into GarageListActivity's package-private field from outside the class.
 */
package ru.talnelia.ui.garage.view;

import ru.talnelia.account.GarageService;

public final class GarageListActivityInjector {
    public static void injectSyncManager(GarageListActivity instance, GarageService syncManager) {
        instance.syncManager = syncManager;
    }
}
