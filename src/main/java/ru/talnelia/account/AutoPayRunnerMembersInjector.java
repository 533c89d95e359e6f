package ru.talnelia.account;

import c.b_2;

public final class AutoPayRunnerMembersInjector implements b_2<AutoPayRunner> {
    public static void injectRetryer(AutoPayRunner autoPayRunner, Object retryer) {
        // Throws ClassCastException unless the object is an AutoPayRetryer.
        autoPayRunner.retryer = (AutoPayRetryer) retryer;
    }
}
