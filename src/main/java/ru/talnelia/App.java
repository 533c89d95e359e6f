/*
 * Sets up process-wide state when the application starts, then hands the dependency graph to the
 * rest of the code through get(). onCreate runs a fixed order: preferences and the short
 * description cache first, then the component, which injects the four fields. After that it
 * registers the two helpers with DataCache and makes the syncer an observer of the repository and
 * the helper. The class also keeps small page indexes in a private preferences file named
 * "internal".
 */
package ru.talnelia;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ru.talnelia.account.GarageSyncer;
import ru.talnelia.cache.DataCache;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.AppComponentImpl;
import ru.talnelia.di3.AppModule;
import ru.talnelia.fineservice.ShortDescriptionCache;
import ru.talnelia.garage.GarageRepository;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.receiver.ConnectionChangeReceiver;

/**
 * The application object: builds the AppComponent once and hands it out through get().
 */
public class App extends Application implements Supplier<AppComponent> {
    private static App instance;

    private AppComponent component;

    GarageHelper garageHelper;
    PayHistoryHelper payHistoryHelper;
    GarageRepository garageRepository;
    GarageSyncer garageSyncer;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance() returns null if it is called before
        // onCreate.
        instance = this;

        Preferences.init(this);
        Preferences.ensureDefaults();
        ShortDescriptionCache.load(this);

        component = AppComponentImpl.builder().setAppModule(new AppModule(this)).build();
        component.injectApp(this);

        // These fields are read only after injectApp(this). Nothing earlier in onCreate assigns
        // them, so moving these calls above it would dereference null.
        DataCache.register(garageHelper);
        DataCache.register(payHistoryHelper);

        garageRepository.addObserver(garageSyncer);
        garageHelper.addObserver(garageSyncer);

        // Connectivity broadcasts reach only receivers registered at run time (API 24+).
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public AppComponent get() {
        return component;
    }

    /**
     * A key that was never saved returns 0. savePageIndex writes with apply(), which updates
     * memory at once and writes to disk in the background.
     */
    public int loadPageIndex(String key) {
        return getSharedPreferences("internal", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public void savePageIndex(String key, int index) {
        getSharedPreferences("internal", Context.MODE_PRIVATE).edit().putInt(key, index).apply();
    }
}
