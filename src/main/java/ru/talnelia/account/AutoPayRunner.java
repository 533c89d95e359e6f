/*
 * Receives its retryer by injection during construction; each run call starts that retryer's
 * payment sync.
 */
package ru.talnelia.account;

import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;

public class AutoPayRunner {
    AutoPayRetryer retryer;

    public AutoPayRunner(Supplier<AppComponent> appInjector) {
        appInjector.get().injectAutoPayRunner(this);
    }

    public void run() {
        retryer.start();
    }
}
