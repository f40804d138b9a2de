/*
 * Cancels a download either in DownloadManager or as an in-app task, and the start intent's extras
 * pick which. A nonzero "downloadId" takes the DownloadManager route, where a saved action found
 * by that id supplies the real download id and notification id. A zero downloadId takes the task
 * route, where "notificationId", or the content id of an action found by it, names the task. Each
 * route that cancels clears the progress notification, shows a toast and broadcasts the outcome,
 * and the service then stops itself.
 */
package com.solnoto.chillx.service;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CancellableTask;

/**
 * Service to cancel active downloads
 */

public class CancelDownloadService extends Service {
    private static final String LOG_TAG = CancelDownloadService.class.getSimpleName();
    private UserPrefs appState;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            // Missing extras read as 0, and a 0 downloadId is what selects the in-app task route.
            final long downloadId = intent.getLongExtra("downloadId", 0L);
            final int notificationId = intent.getIntExtra("notificationId", 0);

            appState = UserPrefs.getInstance((ChillX) getApplicationContext());
            ActionManager actionManager = appState.getActionManager();
            if(downloadId!=0) {
                // A found item overrides the extras: its timestamp is the DownloadManager id and
                // its content id is the notification id, the same pair DownloadProgressService
                // puts into its cancel intent.
                SavedItem savedItem = (SavedItem) actionManager.findAction(downloadId);
                if(savedItem != null) {
                    cancelSystemDownload(savedItem.timestamp, savedItem.contentId);
                } else {
                    cancelSystemDownload(downloadId, notificationId);
                }
            }else {
                // The notification id doubles as the lookup key here, and when no action matches
                // it is used as the content id itself.
                UserAction action = (SavedItem) actionManager.findAction(notificationId);
                if(action!=null){
                    cancelContentDownload(action.contentId);
                }else {
                    cancelContentDownload(notificationId);
                }
            }
        }
        // The service stops after a single intent, whichever route ran, and also when the intent
        // was null.
        stopSelf();
        return START_REDELIVER_INTENT;
    }

    /**
     * Interrupts the task for a content id and lowers the app's download count by one on every
     * call. It also clears the task entry, the progress notification (whose id is the content id)
     * and the saved flag.
     */
    private void cancelContentDownload(int contentId) {
        CancellableTask downloadTask = ((ChillX) getApplicationContext()).getDownloadTask(contentId);
        // When the stored task has already finished, its entry is removed and getDownloadTask is
        // asked again for the same id, and that second result is the one cancelled.
        if (downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            ((ChillX) getApplicationContext()).removeDownloadTask(contentId);
            downloadTask = ((ChillX) getApplicationContext()).getDownloadTask(contentId);
        }
        downloadTask.cancel(true);

        appState.setDownloadCount(appState.getDownloadCount() - 1);
        ((ChillX) getApplicationContext()).removeDownloadTask(contentId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //cancel download progress notification
        notificationManager.cancel(contentId);
        UserActionLogger userActionLogger = new UserActionLogger((ChillX) getApplicationContext());;
        userActionLogger.updateSaved(contentId, false);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel_download_file_success), Toast.LENGTH_SHORT).show();

        // Broadcast the event
        Intent broIntent = new Intent();
        // Uses the same local "download" action and category as DownloadProgressService's progress
        // broadcasts, but carries "contentID" in place of a progress value.
        broIntent.setAction("download");
        broIntent.putExtra("contentID", contentId);
        broIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broIntent);
    }

    private void cancelSystemDownload(long downloadId,int notificationId) {
        DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row means DownloadManager no longer has this id. The cancel broadcast is still sent,
        // with no toast and no change to the notification.
        if (cursor.moveToFirst()) {
            int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Only a completed download is kept, and it is reported as a failed cancel; pending,
            // running, paused and failed entries are removed.
            if(status!= DownloadManager.STATUS_SUCCESSFUL) {
                //remove download
                downloadManager.remove(downloadId);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //cancel download progress notification
                notificationManager.cancel(notificationId);

                final Intent cIntent = new Intent();
                cIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
                cIntent.setAction("com.solnoto.chillx.premium.CUSTOM_CANCEL_INTENT");
                this.sendBroadcast(cIntent);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel_download_file_success), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel_download_file_failed), Toast.LENGTH_SHORT).show();
            }
        }else {
            final Intent cIntent = new Intent();
            cIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
            cIntent.setAction("com.solnoto.chillx.premium.CUSTOM_CANCEL_INTENT");
            this.sendBroadcast(cIntent);
        }
        cursor.close();
    }

}
