/*
 * Turns a push message bundle into a MediaItem and shows it as a notification with a custom
 * expanded layout, unless the user's notification setting is TYPE_ONE. The "isPack" or
 * "UGC_Content" key picks the item kind through MediaItemFactory, the other keys fill its fields,
 * and playback fields are copied only when "playURL" is present. Tapping the notification opens
 * NotificationActivity with the serialized item in its extras under "record".
 */
package com.solnoto.chillx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.solnoto.chillx.activity.NotificationActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.premium.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Service to handle GCM push notifications
 */

public class GCMNotificationService extends GcmListenerService {

    private static final String LOG_TAG = GCMNotificationService.class.getSimpleName();

    @Override
    public final void a(Bundle bundle) {

        boolean isUGCContent = false;
        MediaItem.PackType packType = null;

        // isPack takes precedence over UGC_Content, and when neither key is present the factory
        // gets false and a null pack type. Numbers arrive as strings, so a missing or non-numeric
        // value throws NumberFormatException out of this method.
        if (bundle.containsKey("isPack")) {
            packType = MediaItem.PackType.fromValue(Integer.parseInt(bundle.getString("isPack")));
        } else if (bundle.containsKey("UGC_Content")) {
            isUGCContent = Integer.parseInt(bundle.getString("UGC_Content")) != 0;
        }

        MediaItem record = MediaItemFactory.create(isUGCContent, packType);

        // The bundle's title, subtitle and description go to description, short description and
        // subtitle, and the notification text reads them back in that order.
        record.setFileId(Integer.parseInt(bundle.getString("pcontentid")));
        record.setDescription(bundle.getString("title"));
        record.setShortDescription(bundle.getString("subtitle"));
        record.setSubtitle(bundle.getString("description"));

        // Apart from PlayUrlOut and INKA_CID, these keys are parsed without a presence check, so a
        // bundle with playURL must carry isSaranyu, isPlayDirect, buyFlag and playType as numbers.
        if (bundle.containsKey("playURL")) {

            record.setLabel(bundle.getString("playURL"));
            record.episode = Integer.parseInt(bundle.getString("isSaranyu"));
            record.exclusive = Integer.parseInt(bundle.getString("isPlayDirect")) == 1;
            record.sourceUrl = bundle.getString("packageName");
            record.setSelected(Integer.parseInt(bundle.getString("buyFlag")) == 1);
            record.playbackMode = MediaItem.PlaybackMode.fromValue(Integer.parseInt(bundle.getString("playType")));



            if (bundle.containsKey("PlayUrlOut")) {
                // Only the value 1 marks the item sponsored, and any other number sets it to
                // false.
                record.sponsored = Integer.parseInt(bundle.getString("PlayUrlOut")) == 1 ? true : false;
            }

            // INKA_CID is used only for items that isPlayDirect marked exclusive.
            if (record.exclusive && bundle.containsKey("INKA_CID"))
                record.setStreamUrl(bundle.getString("INKA_CID"));

        }

        Settings2 settings = new Settings2((ChillX) getApplicationContext());
        // With TYPE_ONE selected, no notification is built and the item is dropped.
        if (settings.getReceiveNotificationType() != Settings2.NotificationType.TYPE_ONE) {
            CharSequence name = ChillX.getInstance().getString(R.string.content);
            // Notification channels exist only from Android 8.0 on, so the channel is created only
            // on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("com.solnoto.chillx.premium", name, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) ChillX.getInstance().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
            }

            Bitmap bitmap = null;
            String imageURL = bundle.getString("imageurl");
            String priority = bundle.getString("priority");
            // The large image is fetched synchronously from imageurl. If an IOException occurs,
            // the bitmap stays null and is passed on as is.
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageURL).getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.gcm_custom_notification);

            // Every push notification uses id 0, so a new message replaces the previous one.
            int id = 0;
            Bundle mBundle = new Bundle();

            Intent mIntent = new Intent(GCMNotificationService.this, NotificationActivity.class);

            record.genre = "Push";
            mBundle.putSerializable("record", record);
            mIntent.putExtras(mBundle);
            // Request code 0 with FLAG_UPDATE_CURRENT means every push notification shares one
            // PendingIntent, whose extras are replaced by the latest record.
            PendingIntent pending = PendingIntent.getActivity(GCMNotificationService.this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.solnoto.chillx.premium");
            // priority must be a numeric string, and its value goes to setPriority unchanged.
            int priorityValue = Integer.parseInt(priority);
            mBuilder = mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            mBuilder.setContentIntent(pending);
            mBuilder = mBuilder.setContentTitle(record.getDescription())
                    .setContentText(record.getShortDescription())
                    .setSubText(record.getSubtitle());
            mBuilder.setPriority(priorityValue);

            // The expanded view is attached after build() and filled in afterwards, still before
            // notify, so the posted notification carries the filled layout.
            Notification notification = mBuilder.build();
            notification.bigContentView = bigView;
            bigView.setImageViewBitmap(R.id.ivGcmLeftImageIcon, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            bigView.setImageViewBitmap(R.id.gcmBigImage, bitmap);
            bigView.setTextViewText(R.id.gcmTitleText, record.getDescription());
            bigView.setTextViewText(R.id.gcmSubTitleText, record.getShortDescription());
            bigView.setTextViewText(R.id.gcmDiscriptionText, record.getSubtitle());

            NotificationManager nNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nNotificationManager.notify(id, notification);

        }
    }
}
