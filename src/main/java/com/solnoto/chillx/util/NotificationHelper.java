/*
 * Registers the app's single notification channel and posts the "video downloaded" notification on
 * it. createNotificationChannel does nothing below Android 8. From Android 8 on, a notification on
 * an unregistered channel is not shown, so createNotificationChannel must run before
 * showVideoNotification. Both a tap on the body and the play action open DetailsActivity with the
 * MediaItem under "record".
 */
package com.solnoto.chillx.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;

/**
 * The app's one notification channel, "com.solnoto.chillx.premium", and the notification that
 * offers to play a downloaded video.
 */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "com.solnoto.chillx.premium";

    private NotificationHelper() {
    }

    /** Registers the channel under this name (Android 8 and later); the name can change later. */
    public static void createNotificationChannel(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ChillX.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists is allowed and only updates its name,
            // which is how a new name takes effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Tells that the item's video is downloaded; the action opens its details to play it. */
    public static void showVideoNotification(ChillX app, String playTitle, MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", item);
        Intent intent = new Intent(app, DetailsActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file id serves as both the request code and the notification id, so a second notice
        // for the same item replaces the first. FLAG_UPDATE_CURRENT swaps in the newest extras.
        PendingIntent open = PendingIntent.getActivity(app, item.getFileId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(item.getDescription())
                .setContentIntent(open)
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_media_play, playTitle, open);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(item.getFileId(), builder.build());
    }
}
