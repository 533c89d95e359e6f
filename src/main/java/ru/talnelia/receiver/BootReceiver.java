/*
 * Broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package ru.talnelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
