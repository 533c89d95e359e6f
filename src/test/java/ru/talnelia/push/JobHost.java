/*
 * Stands in for the platform JobScheduler implementation, registered by the tests through @Config,
 * so that JobIntentService work is held rather than dispatched. enqueue keeps each work item's
 * intent under its job id, then lets the parent shadow keep the pending JobInfo. runAll reads each
 * job's service class from that JobInfo, cancels the job, builds a fresh service and hands it the
 * stored intents in order. The work map and the parent's pending jobs must stay in step, because a
 * job's JobInfo is gone once cancel has run.
 */
package ru.talnelia.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Plays the JobScheduler host for JobIntentService: keeps the work each job is given (a job
 * enqueued under an id held by another service replaces that job and its work, as Android does)
 * and runs it in a new instance of the job's service.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Keyed by job id; put on an existing key keeps its place, so ids stay in the order they were
     * first enqueued and runAll reports services in that order.
     */
    private final Map<Integer, List<Intent>> work = new LinkedHashMap<>();

    static JobHost of(Context context) {
        // Shadow.extract returns this shadow from the application's JobScheduler, giving tests a
        // handle on runAll.
        return Shadow.extract(context.getSystemService(JobScheduler.class));
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        JobInfo old = getPendingJob(job.getId());
        // With no pending job, or one bound to a different service, the list restarts and earlier
        // intents are dropped; the same service appends instead.
        if (old == null || !old.getService().equals(job.getService())) {
            work.put(job.getId(), new ArrayList<>());
        }
        work.get(job.getId()).add(item.getIntent());
        // The parent keeps the JobInfo pending, and runAll needs it through getPendingJob to find
        // the service class.
        return super.enqueue(job, item);
    }

    /** Runs the pending work of every job; returns the simple names of the services that ran. */
    List<String> runAll() throws Exception {
        List<String> ran = new ArrayList<>();
        // onHandleWork is protected on JobIntentService, hence reflection with setAccessible.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // Iterates over a copy because work.remove below changes the key set.
        for (Integer id : new ArrayList<>(work.keySet())) {
            // Read before cancel, which removes the pending JobInfo.
            Class<?> type = Class.forName(getPendingJob(id).getService().getClassName());
            List<Intent> items = work.remove(id);
            cancel(id);
            // A new instance for every job, with create() called so the service's onCreate runs
            // before any work.
            Object service = Robolectric.buildService(type.asSubclass(JobIntentService.class)).create().get();
            for (Intent intent : items) {
                // Calls run on the test thread, one per intent, in enqueue order; anything the
                // service throws leaves runAll wrapped in an InvocationTargetException.
                onHandleWork.invoke(service, intent);
            }
            ran.add(type.getSimpleName());
        }
        return ran;
    }
}
