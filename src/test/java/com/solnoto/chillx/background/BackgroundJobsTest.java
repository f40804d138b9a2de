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
import android.database.Cursor;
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
import com.solnoto.chillx.tasks.UserActionsSyncTask;
import com.solnoto.chillx.util.AsyncTaskRunner;


import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.AppBackend;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Server-layer background jobs. */
public class BackgroundJobsTest extends AppTestBase {

    /** Gives the app a server user, as the first start's user creation does. */
    private ChillX appWithUser() throws Exception {
        ChillX app = app();
        UserPrefs.getInstance(app).setUserId(createServerUser());
        return app;
    }

    /** The app's start asks for push registration; the token made is sent to the server. */
    @Test
    public void pushRegistrationSendsTokenToServer() throws Exception {
        final ChillX app = appWithUser();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !RegistrationIntentService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("ChillX starts the registration service when no id is stored", start);

        final RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, start)
                .create().get();
        final Intent registration = start;
        final Method handle = RegistrationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The token is made off the main thread, as on the service's own worker thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handle.invoke(service, registration);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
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

    /** App usage is one action that adds up, kept in memory and in the database until the sync batch takes it. */
    @Test
    public void userActionRecordedInMemoryAndDatabase() throws Exception {
        ChillX app = appWithUser();
        UserActionLogger logger = new UserActionLogger(app);
        logger.recordAppUsage(1500L);
        logger.recordAppUsage(4200L);

        AppUsageAction usage = (AppUsageAction) UserPrefs.getInstance(app).getActionManager()
                .getAction(0, UserAction.ActionType.AppUsage);
        assertEquals(5700L, usage.elapsedMillis);
        ChillXDatabase db = ChillXDatabase.getInstance(app);
        assertEquals("5700", row(db, "AppUsage")[0]);
        assertEquals("0", row(db, "AppUsage")[1]);

        JSONArray batch = UserPrefs.getInstance(app).getActionManager().toJson(app).getJSONArray("Actions");
        assertEquals(1, batch.length());
        assertEquals("5700", batch.getJSONObject(0).getString("Remark"));
        assertEquals("1", row(db, "AppUsage")[1]);
    }

    /** The Remark and SentToServer of the only row of the type. */
    private static String[] row(ChillXDatabase db, String type) {
        Cursor cursor = db.database.rawQuery("select Remark, SentToServer from UserActions where ActionType = ?", new String[] {type});
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return new String[] {cursor.getString(0), cursor.getString(1)};
        } finally {
            cursor.close();
        }
    }

    /** The periodic job sends the recorded actions and an unsent push id to the server. */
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

    /** On boot the data counter is reset, the periodic job scheduled and dot-files removed. */
    @Test
    public void bootSchedulesPeriodicJobAndCleansUp() throws Exception {
        ChillX app = app();
        app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit().putFloat("dataCounterAfterBoot", 55f).commit();
        java.io.File temp = new java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), ".part1");
        java.io.File kept = new java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "keep.bin");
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

    /** A failed upload keeps the actions unsent; the next connection schedules the job again. */
    @Test
    public void failedSyncIsRetriedOnConnectivityChange() throws Exception {
        final ChillX app = appWithUser();
        new UserActionLogger(app).recordAppUsage(2500L);
        AppBackend.pointApp("http://127.0.0.1:1");
        AsyncTaskRunner.executeTask(new UserActionsSyncTask(app, null));
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.userActionsSendingFailed;
            }
        }));
        assertEquals("0", row(ChillXDatabase.getInstance(app), "AppUsage")[1]);

        app.getSystemService(JobScheduler.class).cancelAll();
        new SyncReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertNotNull(periodicJob(app));
    }

    /** An action whose text holds an ampersand (the carrier AT&T) is sent whole and taken by the server. */
    @Test
    public void actionWithAnAmpersandIsTakenByTheServer() throws Exception {
        final ChillX app = appWithUser();
        new UserActionLogger(app).recordShare("AT&T", "MOBILE", "2");
        AsyncTaskRunner.executeTask(new UserActionsSyncTask(app, null));
        // the server took the batch: the sent row is deleted and nothing is marked failed
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = ChillXDatabase.getInstance(app).database.rawQuery("select ID from UserActions where ActionType = 'Home'", null);
                int rows = cursor.getCount();
                cursor.close();
                return rows == 0;
            }
        }));
        assertFalse(app.userActionsSendingFailed);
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

    /** A push about a user's uploaded video (its flags come as text, as every push value does) opens that video's details. */
    @Test
    public void pushOfUploadedVideoOpensItsDetails() throws Exception {
        ChillX app = appWithUser();
        android.os.Bundle push = new android.os.Bundle();
        push.putString("pcontentid", "7001");
        push.putString("UGC_Content", "1");
        push.putString("title", "New on City Sounds");
        push.putString("subtitle", "Music");
        push.putString("description", "Fresh upload");
        push.putString("imageurl", server.baseUrl() + "/no-such-image.png");
        push.putString("priority", "1");
        Robolectric.setupService(com.solnoto.chillx.service.GCMNotificationService.class).a(push);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(com.solnoto.chillx.activity.NotificationActivity.class, tap).setup();
        Intent details = shadowOf(app).getNextStartedActivity();
        final android.app.Activity screen = Robolectric.buildActivity(com.solnoto.chillx.activity.DetailsActivity.class, details).setup().get();
        final android.widget.TextView title = screen.findViewById(com.solnoto.chillx.premium.R.id.txtMovieTitle);
        assertTrue(title.getText().toString(), runUntil(() -> "Station Busker".contentEquals(title.getText())));
    }
}

