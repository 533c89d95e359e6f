/*
 * Sets a runner's retryer field by casting the untyped argument to AutoPayRetryer, so any other
 * type throws ClassCastException.
 */
package ru.talnelia.account;

public final class AutoPayRunnerMembersInjector {
    public static void injectRetryer(AutoPayRunner autoPayRunner, Object retryer) {
        autoPayRunner.retryer = (AutoPayRetryer) retryer;
    }
}
