package ru.talnelia.ui.garage.view;

import c.b_2;

import ru.talnelia.account.GarageService;

/**
 * Assigns the sync service that GarageListActivity observes from onStart.
 */
public final class GarageListActivityInjector implements b_2<GarageListActivity> {
    public static void injectSyncManager(GarageListActivity instance, GarageService syncManager) {
        instance.syncManager = syncManager;
    }
}
