/*
 * Runs one pass of background upkeep when the job fires. It opens the database, syncs user actions
 * when a user id is set, and runs a refresh check while the GCM registration id has not been sent.
 * Both tasks run asynchronously through AsyncTaskRunner, and the job returns false right away, so
 * it counts as finished before they complete.
 */
package com.solnoto.chillx.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.LocalBroadcastManager;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.tasks.RefreshCheckTask;
import com.solnoto.chillx.tasks.UserActionsSyncTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

/**
 * Job service that runs the periodic sync and refresh tasks
 */

public class PeriodicTasksService extends JobService implements ItemsCallback<Object, Object> {
    private static final String LOG_TAG = PeriodicTasksService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters job) {
        ChillX app = (ChillX) getApplication();
        //Open the database
        try {
            ChillXDatabase.getInstance(app).open();
        }catch (SQLiteException e){e.printStackTrace();stopSelf();}

        // The rewards screen asks for a sync-complete broadcast through this extra.
        boolean sendSyncComplete = job.getExtras().getBoolean("isSendSyncCompleteActionToRewardsScreen");
        // This service is handed to UserActionsSyncTask as its callback only when the extra is
        // set; otherwise the task gets null.
        if (UserPrefs.getInstance(app).hasUserId())
            AsyncTaskRunner.executeTask(new UserActionsSyncTask((ChillX) getApplicationContext(), sendSyncComplete ? this : null));

        //refresh while the GCM registration id has not been sent
        ChillX chillx = (ChillX) getApplication();
        if (!chillx.isGcmRegIdSent() && UserPrefs.getInstance(chillx).hasUserId())
            AsyncTaskRunner.executeTask(new RefreshCheckTask(chillx));

        stopSelf();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks JobScheduler to reschedule the job if it is stopped early.
        return true;
    }

    @Override
    public void onTaskResult(Object... items) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("syncCompleteAction"));
    }

    @Override
    public void onTaskProgress(Object... items) {
    }
}
