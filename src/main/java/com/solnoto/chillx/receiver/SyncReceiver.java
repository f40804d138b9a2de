/*
 * Reacts to connectivity broadcasts and tracks the last connection type in a static field. When
 * the connection drops, it reads the usage of the network that was last up. While connected it
 * runs HomeTask if the time difference is still missing and refreshes the data helper. It then
 * resumes or pauses pending offline downloads according to the network and each item's hd flag.
 * Finally, if an earlier user-action send failed and PeriodicTasksService is not running, it
 * schedules the periodic upload.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.service.PeriodicTasksService;
import com.solnoto.chillx.tasks.CancellableTask;
import com.solnoto.chillx.tasks.HomeTask;
import com.solnoto.chillx.ui.DownloadProgressListener;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;
import com.solnoto.chillx.util.PackageUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SyncReceiver extends BroadcastReceiver {

    private final static String tag = SyncReceiver.class.getSimpleName();

    private SharedPreferences prefs;

    /**
     * Static so the value survives between broadcasts. It stays null until the first broadcast or
     * setNetworkType call.
     */
    public static ConnectionType lastNetworkType;

    public static void setNetworkType(ConnectionType type) {
        lastNetworkType = type;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("CINE_PREFS", context.MODE_PRIVATE);

        ChillX chillX = (ChillX)context.getApplicationContext();
        final UserPrefs appState = UserPrefs.getInstance((ChillX)context.getApplicationContext());
        Set<Integer> list = null;

        ConnectionType activeNetwork = NetworkUtils.getConnectionType(context);

        // Any other connection type leaves lastNetworkType unchanged, so the block below follows
        // the previous state.
        if (activeNetwork == ConnectionType.WIFI) {
            lastNetworkType = ConnectionType.WIFI;
        } else if (activeNetwork == ConnectionType.MOBILE) {
            lastNetworkType = ConnectionType.MOBILE;
        } else if (activeNetwork == ConnectionType.NOT_CONNECTED) {
            // On the first disconnect after the process starts the field is null, so no usage is
            // read.
            if (lastNetworkType != null) {
                // total data received from the network that was last connected
                if (lastNetworkType == ConnectionType.WIFI) {
                    NetworkUtils.getWifiDataUsage(context);
                } else if (lastNetworkType == ConnectionType.MOBILE) {
                    NetworkUtils.getMobileDataUsage(context);
                }
            }
            lastNetworkType = ConnectionType.NOT_CONNECTED;
        }

        // Also true while lastNetworkType is still null, for example after an unrecognised type on
        // the first broadcast.
        if (lastNetworkType != ConnectionType.NOT_CONNECTED) {

            if (chillX.isTimeDifferenceNotReceived()) {
                HomeTask homeTask = new HomeTask((ChillX)context.getApplicationContext(), null, null, 0, 1, 0);
                AsyncTaskRunner.executeTask(homeTask);
            }

            if (chillX.dataHelper!=null) {
                chillX.dataHelper.onDone(); // update DataHelper's list
            }

            if (chillX.downloadTasks!=null) {
                // Copies the keys so the loop can remove and re-fetch entries in downloadTasks
                // without iterating the live key set.
                list = new HashSet<Integer>(chillX.downloadTasks.keySet());
            }
            
            if (list != null && list.size()>0) {

                Iterator<Integer> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Integer i = iterator.next();
                    // i is the item being downloaded/downloaded that we want to un/pause

                    SavedItem item = (SavedItem) appState.getActionManager().getAction(i, UserAction.ActionType.Saved);
                    if (item!= null) {
                        // Only items marked offline that are not yet ready are touched.
                        if (item.offline && !item.ready ) {

                            CancellableTask downloadTask = chillX.getDownloadTask(i);
                            // HD items download only on wifi; on any other connection their task
                            // is cancelled.
                            if (item.hd) { // download only over wifi
                                if (lastNetworkType == ConnectionType.WIFI) { // underlying connectionType
                                    // start a new task
                                    if (downloadTask.getStatus() == AsyncTask.Status.PENDING || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {

                                        chillX.removeDownloadTask(i);

                                        downloadTask = chillX.getDownloadTask(i);
                                        MediaItem mediaItem = item.toContentItem();
                                        downloadTask.progressListener = new DownloadProgressListener(mediaItem, chillX, item, downloadTask);
                                        AsyncTaskRunner.executeTask(downloadTask, item.quality);
                                    }
                                } else {
                                    // we have mobile data
                                    //close all the current downloads
                                    downloadTask.suppressCancel = true;
                                    downloadTask.cancel(true);
                                }

                            } else { // we want to run the download

                                // Non-HD downloads restart only from FINISHED, which a task
                                // reaches once it stops after a cancel. A PENDING task is not
                                // started here.
                                if (downloadTask.getStatus() == AsyncTask.Status.FINISHED) {

                                    chillX.removeDownloadTask(i);

                                    downloadTask = chillX.getDownloadTask(i);
                                    MediaItem mediaItem = item.toContentItem();
                                    downloadTask.progressListener = new DownloadProgressListener(mediaItem, chillX, item, downloadTask);
                                    AsyncTaskRunner.executeTask(downloadTask, item.quality);
                                }
                            }

                        }
                    }
                }
            }


            // The in-memory flag is checked first; the stored userActionsSendingFailed value is
            // read only when it is false, and the result is then kept on chillX.
            if (!chillX.userActionsSendingFailed) {
                chillX.userActionsSendingFailed = chillX.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getBoolean("userActionsSendingFailed", false);
            }

            if (chillX.userActionsSendingFailed) { // retry uploading the user actions
                if (!PackageUtils.isServiceRunning(chillX, PeriodicTasksService.class)) {
                    // A JobService runs its job only when scheduled, so the retry schedules it.
                    appState.getActionManager().scheduleJob(chillX);
                }

            }

        }



    }
}
