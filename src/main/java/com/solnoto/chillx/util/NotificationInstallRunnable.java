/*
 * Builds and posts one notification for a finished saved item. The same broadcast PendingIntent
 * serves as both the tap action and the install button, so either one sends installIntent. The
 * constructor only stores its arguments and all work happens in run, which makes sure the channel
 * exists before building on it and then posts under the item's contentId.
 */
package com.solnoto.chillx.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.SavedItem;

/**
 * Posts the "download complete" notification of a saved app or game, whose install button sends
 * installIntent (the ACTION_INSTALL broadcast). Runs on its own thread.
 */
public final class NotificationInstallRunnable implements Runnable {
    private final ChillX app;
    private final SavedItem savedItem;
    private final Intent installIntent;
    private final String installButtonTitle;

    public NotificationInstallRunnable(ChillX app, SavedItem savedItem, Intent installIntent, String installButtonTitle) {
        this.app = app;
        this.savedItem = savedItem;
        this.installIntent = installIntent;
        this.installButtonTitle = installButtonTitle;
    }

    @Override
    public void run() {
        // The item's contentId is the request code, so each item gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same code and intent.
        PendingIntent install = PendingIntent.getBroadcast(app, savedItem.contentId, installIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.createNotificationChannel(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(savedItem.contentTitle)
                .setContentIntent(install)
                .setAutoCancel(true)
                .addAction(android.R.drawable.stat_sys_download_done, installButtonTitle, install);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same contentId replaces the earlier notification for that item
        // instead of adding a second one.
        manager.notify(savedItem.contentId, builder.build());
    }
}
