/*
 * Broadcast receiver that, for one start-check action, starts the fine service through
 * FineServiceLauncher; it ignores all other actions.
 */
package ru.talnelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.talnelia.fineservice.FineServiceLauncher;

@Deprecated
public class DeprecatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side means an intent without an action simply fails the
        // match.
        if ("ru.talnelia.action.START_CHECK_FINE_SERVICE".equals(intent.getAction())) {
            FineServiceLauncher.INSTANCE.startService(context, "ru.talnelia.action.CHECK_FINE", null, false);
        }
    }
}
