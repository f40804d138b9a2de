package com.solnoto.chillx.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.login.AppTestBase;
import com.solnoto.chillx.model.AppUsageAction;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.receiver.BootBroadcastReceiver;
import com.solnoto.chillx.receiver.SyncReceiver;
import com.solnoto.chillx.service.PeriodicTasksService;
import com.solnoto.chillx.service.RegistrationIntentService;

import android.os.AsyncTask;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Server-layer background jobs (#103, #105, #106, #108, #110). */
public class BackgroundJobsTest extends AppTestBase {

    /** Gives the app a server user, as the first start's user creation does. */
    private ChillX appWithUser() {
        ChillX app = app();
        UserPrefs.getInstance(app).setUserId(1001);
        return app;
    }

    /** #103: the app's start asks for push registration; the token made is sent to the server. */
    @Test
    public void pushRegistrationSendsTokenToServer() throws Exception {
        final ChillX app = appWithUser();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !RegistrationIntentService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("ChillX starts the registration service when no id is stored", start);

        final Intent registration = start;
        // The token is made off the main thread, as the service's own worker thread does.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
            }
        });
        worker.start();
        worker.join(10000);

        assertNotNull(app.getGcmRegId());
        awaitRequest("V2_00_Set_GCM");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isGcmRegIdSent();
            }
        }));
    }

    /** #106: an action is recorded in memory and kept in the database with its latest value. */
    @Test
    public void userActionRecordedInMemoryAndDatabase() {
        ChillX app = appWithUser();
        UserActionLogger logger = new UserActionLogger(app);
        logger.recordAppUsage(1500L);
        logger.recordAppUsage(4200L);

        UserAction inMemory = UserPrefs.getInstance(app).getDownloadTask().getAction(0, UserAction.ActionType.AppUsage);
        assertNotNull(inMemory);
        UserAction stored = ChillXDatabase.getInstance(app).loadUserActions(AsyncTask.Status.FINISHED)
                .getAction(0, UserAction.ActionType.AppUsage);
        assertNotNull(stored);
        assertEquals(4200L, ((AppUsageAction) stored).elapsedMillis);
    }

    /** #105: the periodic job sends the recorded actions and an unsent push id to the server. */
    @Test
    public void periodicJobSendsActionsAndPushId() throws Exception {
        final ChillX app = appWithUser();
        new UserActionLogger(app).recordAppUsage(3000L);
        app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit().putString("gcmRegId", "reg-7").commit();

        PeriodicTasksService service = Robolectric.buildService(PeriodicTasksService.class).create().get();
        assertFalse(service.onStartJob(jobParameters(new PersistableBundle())));

        awaitRequest("V2_19_Set_UserActions");
        awaitRequest("V2_00_Set_GCM");
    }

    /** #110: on boot the data counter is reset, the periodic job scheduled and dot-files removed. */
    @Test
    public void bootSchedulesPeriodicJobAndCleansUp() throws Exception {
        ChillX app = app();
        app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit().putFloat("dataCounterAfterBoot", 55f).commit();
        java.io.File temp = new java.io.File(app.getFilesDir(), ".part1");
        java.io.File kept = new java.io.File(app.getFilesDir(), "keep.bin");
        assertTrue(temp.createNewFile());
        assertTrue(kept.createNewFile());

        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(0f, app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getFloat("dataCounterAfterBoot", -1f), 0f);
        assertFalse(temp.exists());
        assertTrue(kept.exists());
        JobInfo job = periodicJob(app);
        assertNotNull(job);
        assertEquals(3 * 60 * 60 * 1000L, job.getIntervalMillis());
    }

    /** #108: on a connection the server time is fetched and a failed action upload is retried by the job. */
    @Test
    public void connectivityChangeRefreshesTimeAndRetriesSync() throws Exception {
        ChillX app = appWithUser();
        app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit().putBoolean("userActionsSendingFailed", true).commit();
        app.getSystemService(JobScheduler.class).cancelAll();

        new SyncReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

        assertNotNull(periodicJob(app));
        awaitRequest("V2_03_Get_HomeCall");
    }

    private static JobInfo periodicJob(ChillX app) {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getService().getClassName().equals(PeriodicTasksService.class.getName())) {
                return job;
            }
        }
        return null;
    }

    /** The scheduler's parameters for a job with these extras (the platform gives no public constructor). */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
