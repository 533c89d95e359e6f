// The app's logger; it hands each line to Timber.
package common.log;

import timber.log.Timber;

public final class Logger {
    public static void debug(String message) {
        Timber.d(message);
    }
}
