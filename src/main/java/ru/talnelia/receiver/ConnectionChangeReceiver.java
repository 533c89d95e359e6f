/*
 * Each connectivity broadcast first builds a ReceiverComponent on top of the application's
 * AppComponent to fill garageService. It then calls syncGarage only when an active network is
 * connected and Preferences reports the garage as not yet sent. A repeated broadcast while
 * connected calls it again until that preference changes.
 */
package ru.talnelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.talnelia.account.GarageService;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.ReceiverComponent;
import ru.talnelia.prefs.Preferences;

/**
 * When the device gets connected, sends the garage to the server if it has not been sent yet.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    GarageService garageService;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must implement Supplier and its get() must return an
        // AppComponent, or these casts throw ClassCastException before any network check.
        Supplier application = (Supplier) context.getApplicationContext();
        ReceiverComponent.ReceiverBuilder builder = ReceiverComponent.builder();
        builder.appComponent((AppComponent) application.get());
        builder.build().inject(this);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && !Preferences.isGarageSentToServer()) {
            garageService.syncGarage();
        }
    }
}
