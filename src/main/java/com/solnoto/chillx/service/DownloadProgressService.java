/*
 * Watches DownloadManager downloads started for saved content and turns their progress into
 * notifications and local broadcasts. Each start intent with a nonzero "contentID" looks up that
 * content's saved item, whose timestamp serves as the DownloadManager id, and polls that download
 * once per second on an executor of its own. While the download is pending, running or paused,
 * each poll rebuilds the notification and broadcasts the percentage. Success, failure or a
 * vanished entry sends a final 100 or 0, shuts the executor down and removes it from the map,
 * which polling threads and service callbacks share under its own lock.
 */
package com.solnoto.chillx.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.DataUsageReceiver;
import com.solnoto.chillx.util.NotificationHelper;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Service to handle download progress
 */

public class DownloadProgressService extends Service {
    private static final String LOG_TAG = DownloadProgressService.class.getSimpleName();
    /**
     * One executor per DownloadManager id. An entry exists while that download is polled, and
     * removing it is what ends the final broadcasts for that id.
     */
    HashMap<Long, ScheduledExecutorService> executorsByDownloadId;
    DownloadManager downloadManager;
    /**
     * These hold only the most recent start and are overwritten by the next download; each
     * download's executor is reached through the map.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture progressTask;
    /**
     * A single intent is reused for every notification's cancel action, and its extras are
     * rewritten before each PendingIntent is built.
     */
    private Intent cancelIntent;
    private DataUsageReceiver dataUsageReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        executorsByDownloadId = new HashMap<Long, ScheduledExecutorService>();
        downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
        cancelIntent = new Intent(getApplicationContext(), CancelDownloadService.class);

        // Listens for the data usage alert action for as long as the service lives; onDestroy
        // undoes the registration.
        dataUsageReceiver = new DataUsageReceiver();
        registerReceiver(dataUsageReceiver, new IntentFilter("com.solnoto.chillx.premium.datausage"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a nonzero contentID start no polling, but they can still carry the stop
        // action checked below.
        if (intent != null && intent.getIntExtra("contentID", 0)!= 0) {
            int contentId = intent.getIntExtra("contentID", 0);
            final UserPrefs appState = UserPrefs.getInstance((ChillX) getApplicationContext());
            ActionManager actionManager = appState.getActionManager();
            // The content must already have a Saved action, because its timestamp is dereferenced
            // at once as the key for DownloadManager, the map and the cancel intent.
            final SavedItem savedItem = (SavedItem) actionManager.getAction(contentId, UserAction.ActionType.Saved);
            // Creates a new pool of 10 threads per download, though only the one fixed-rate poll
            // is scheduled on it.
            executor = Executors.newScheduledThreadPool(10);
            synchronized (executorsByDownloadId) {
                // A second start for the same download replaces the map entry, so the earlier
                // executor is no longer reachable through the map.
                executorsByDownloadId.put(savedItem.timestamp, executor);
            }
            // Polls at once and then every second, until a terminal branch or onDestroy shuts the
            // executor down.
            progressTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    final long downId = savedItem.timestamp;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downId);
                    final Cursor cursor = downloadManager.query(query);
                    // An empty cursor means DownloadManager no longer knows the id, for example
                    // after CancelDownloadService removed it, and it is handled like a failure.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // On success the usage checker is started; it alerts only on a
                                // limit that the data used has passed.
                                startService(new Intent(DownloadProgressService.this, CheckDataUsageLimitService.class));
                                // Only a poll that still finds its entry sends the final 100 and
                                // the completion broadcast. After removal, or after onDestroy
                                // cleared the map, nothing more is sent.
                                synchronized (executorsByDownloadId) {
                                if (executorsByDownloadId.containsKey(downId)) {
                                    DownloadProgressService.this.progressCheck(100, downId);
                                    shutdownExecutor(executorsByDownloadId.get(downId));
                                    executorsByDownloadId.remove(downId);
                                    //broadcast to update download integer scenarios
                                    Intent intent = new Intent();
                                    intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, savedItem.timestamp);
                                    // Reuses the system ACTION_DOWNLOAD_COMPLETE action with the
                                    // download id, sent as an app-wide broadcast rather than a
                                    // local one.
                                    intent.setAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                    sendBroadcast(intent);
                                }
                                }
                                break;
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                            case DownloadManager.STATUS_PAUSED:
                                // Pending, running and paused all refresh the notification, and
                                // only running gets the animated download icon.
                                updateNotification(cursor, savedItem, status);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                synchronized (executorsByDownloadId) {
                                if (executorsByDownloadId.containsKey(downId)) {
                                    // Failure reports progress 0 and stops polling, but sends no
                                    // completion broadcast and leaves the notification untouched.
                                    DownloadProgressService.this.progressCheck(0, downId);
                                    shutdownExecutor(executorsByDownloadId.get(downId));
                                    executorsByDownloadId.remove(downId);
                                }
                                }
                                break;
                        }
                    } else {
                        synchronized (executorsByDownloadId) {
                            if (executorsByDownloadId.containsKey(downId)) {
                                DownloadProgressService.this.progressCheck(0, downId);
                                shutdownExecutor(executorsByDownloadId.get(downId));
                                executorsByDownloadId.remove(downId);
                            }
                        }
                    }
                    cursor.close();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        // stopSelf ends the service, and onDestroy then shuts down every poller still in the map.
        if (intent != null && intent.getAction()!=null && intent.getAction().equals("com.solnoto.chillx.premium.STOP_FOREGROUND_SERVICE")) {
            stopForeground(true);
            stopSelf();
        }
        // If the service is killed, its last intent is redelivered, which schedules polling again
        // for that content.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (executorsByDownloadId) {
        // Shuts down every executor still in the map; after shutdown no further fixed-rate runs
        // start, and the map is cleared afterwards.
        if(executorsByDownloadId.size()>0){
            for (Long id : executorsByDownloadId.keySet()) {
                if (executorsByDownloadId.containsKey(id)) {
                    shutdownExecutor(executorsByDownloadId.get(id));
                }
            }
        }
        }
        //Stop listening for mobile data usage alerts
        if(dataUsageReceiver!=null)
            unregisterReceiver(dataUsageReceiver);
        synchronized (executorsByDownloadId) {
            executorsByDownloadId.clear();
        }
    }

    /**
     * Turns the cursor's download row into a percentage and a progress notification for the saved
     * item, then closes the cursor.
     */
    final void updateNotification(Cursor cursor, SavedItem savedItem, int status) {
        final int totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        final int downloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        long i1 = cursor.getLong(downloadedColumn);
        long i2 = cursor.getLong(totalSizeColumn);
        int progress=0;
        // Example: 25,000,000 of 100,000,000 bytes gives 2,500,000,000 / 100,000,000 = 25.
        // Multiplying in long first keeps large byte counts from overflowing int, and a total of 0
        // leaves progress at 0.
        if(i2!=0){
            progress=(int)(i1*100L /i2);
        }
        progressCheck(progress, savedItem.timestamp);

        if (cursor != null && cursor.moveToFirst()) {
            final ChillX app = (ChillX) getApplicationContext();
            // The shared cancelIntent gets this download's ids. PendingIntent.getService with
            // request code contentId and FLAG_UPDATE_CURRENT keeps one pending intent per content,
            // whose extras follow the latest update.
            cancelIntent.putExtra("downloadId", savedItem.timestamp);
            cancelIntent.putExtra("notificationId", savedItem.contentId);
            int icon = (status == DownloadManager.STATUS_RUNNING) ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done;
            Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher);

            //Register the downloads notification channel
            NotificationHelper.createNotificationChannel(app.getString(R.string.downloads));
            // Uses the "com.solnoto.chillx.premium" channel id, the same id GCMNotificationService
            // creates its channel with.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "com.solnoto.chillx.premium")
                    .setSmallIcon(icon);
            mBuilder.setLargeIcon(bitmap);
            mBuilder = mBuilder.setContentTitle(app.getResources().getString(R.string.download) + " " + savedItem.contentTitle);
            //progress bar: max, current value, not indeterminate
            mBuilder.setProgress(100, progress, false);
            mBuilder = mBuilder.setSubText(progress + "%")
                    .addAction(0, app.getResources().getString(R.string.notification_cancel_download_button), PendingIntent.getService(app, savedItem.contentId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setWhen(savedItem.date.getTime());
            mBuilder.setAutoCancel(true);
            // Ongoing keeps the user from swiping the progress notification away while polling
            // continues.
            mBuilder.setOngoing(true);

            // From Android 8.0 the notification is posted through startForeground, which also
            // makes this a foreground service. Both branches use the content id as the
            // notification id, which CancelDownloadService receives as notificationId.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //Android 8.0
                startForeground(savedItem.contentId, mBuilder.build());
            else{
                NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(savedItem.contentId, mBuilder.build());
            }
        }
        cursor.close();
    }

    /**
     * Broadcasts a download's progress locally under the "download" action. The terminal values
     * are 100, sent on success, and 0, sent on failure or removal.
     */
    final void progressCheck(int progress, long downId) {

        Intent intent = new Intent();
        intent.setAction("download");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("downloadProgress", progress);
        intent.putExtra("downloadAppId", downId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Accepts null, since a map lookup for an id can return null.
     */
    static void shutdownExecutor(ScheduledExecutorService executor) {
        if (executor != null)
            executor.shutdown();
    }

}
