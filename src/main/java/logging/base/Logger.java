// The app's logger; it hands each line to Timber.
package logging.base;

import timber.log.Timber;

public final class Logger {
    public static void e(String message) {
        Timber.e(message);
    }
}
