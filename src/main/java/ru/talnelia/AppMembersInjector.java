package ru.talnelia;

import ru.talnelia.account.GarageSyncer;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.garage.GarageRepository;

public final class AppMembersInjector {
    public static void injectPrefs(App instance, GarageHelper prefs) {
        instance.garageHelper = prefs;
    }

    public static void injectApiClient(App instance, PayHistoryHelper apiClient) {
        instance.payHistoryHelper = apiClient;
    }

    public static void injectSession(App instance, GarageRepository session) {
        instance.garageRepository = session;
    }

    public static void injectDatabase(App instance, GarageSyncer database) {
        instance.garageSyncer = database;
    }
}
