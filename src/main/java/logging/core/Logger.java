// The app's logger; it hands each line to Timber.
package logging.core;

import timber.log.Timber;

public final class Logger {
    public static void log(String message) {
        Timber.d(message);
    }
}
