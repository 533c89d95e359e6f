// The app's logger; it hands each line to Timber.
package app.log;

import timber.log.Timber;

public final class Logger {
    public static void d(String message) {
        Timber.d(message);
    }

    public static void w(String message) {
        Timber.w(message);
    }

    public static void e(String message) {
        Timber.e(message);
    }
}
