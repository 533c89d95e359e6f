/*
 * Tests call server in their @Before and reset in their @After. server caches one StubServer per
 * JVM and publishes its base URL through the fines.api.base system property; reset never stops it.
 * reset nulls the static reference fields of a fixed class list and empties JobIntentService's
 * enqueuer map, and await pumps the main looper in a polling loop.
 */
package ru.talnelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import ru.talnelia.device.BuildFlags;
import ru.talnelia.stub.StubServer;

/**
 * Test support: Robolectric keeps static fields between tests in one JVM, while the app expects
 * one process per start (its helpers refuse a second construction). reset() after each test makes
 * the next test start like a new process. server() starts the local stand-in server once and
 * points the app's requests at it.
 */
public final class TestProcess {
    private static StubServer server;

    /**
     * Names are resolved with Class.forName on every reset, so a renamed or removed class makes
     * every test's teardown throw AssertionError.
     */
    private static final String[] SINGLETONS = {
            "ru.talnelia.App", "ru.talnelia.data.DbManager", "ru.talnelia.data.FineFactory",
            "ru.talnelia.data.GarageHelper", "ru.talnelia.data.PayHistoryHelper",
            "ru.talnelia.fineservice.FcmHelper", "ru.talnelia.fineservice.Notifier",
            "ru.talnelia.view2.Navigator", "ru.talnelia.cache.DataCache",
            "ru.talnelia.garage.GarageRepositoryDbImpl", "ru.talnelia.ui.fragment.GarageItemFragment"};

    private TestProcess() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            // The property is set only on the first start, so every later test in the JVM sees the
            // same base URL.
            System.setProperty("fines.api.base", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition met on the last pass still
        // returns; the total can overrun ten seconds by one idle and one sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The pause gives background threads time to post results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Switches the app to its tax build (BuildFlags' flavour switch) or back. */
    public static void taxBuild(boolean on) {
        // The field is found by name at run time, so renaming taxBuild breaks this call only when
        // it runs.
        ReflectionHelpers.setStaticField(BuildFlags.class, "taxBuild", on);
    }

    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only static, non-final reference fields are cleared: final fields cannot be
                    // set this way and primitives cannot hold null, so static flags and counters
                    // keep their values.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                        // Needed for private fields; without it set throws IllegalAccessException,
                        // which is wrapped in AssertionError below.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // JobIntentService keeps each service's work enqueuer, holding the first app's JobScheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }
}
