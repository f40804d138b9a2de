/*
 * Posts a data-usage notification when a broadcast reports a data_limit, but only while no app
 * activity is visible. The message appends the limit with a unit. On Android O and later the
 * notification channel is created first. The notification opens SettingsActivity when tapped and
 * is dismissed once used.
 */
package com.solnoto.chillx.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.premium.R;

public class DataUsageReceiver extends BroadcastReceiver{
    private final static String tag = DataUsageReceiver.class.getSimpleName();
    private int dataLimit;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which the branch below labels in Gb.
        dataLimit = intent.getIntExtra("data_limit", 0);

        // only notify when none of the app's screens is in the foreground
        if (ChillX.getInstance().visibleActivity == null) {

            String dataMessage;
            // Only the value 500 is shown in Mb. For example, 500 gives "…500Mb" and 2 gives
            // "…2Gb".
            if(dataLimit==500){
                dataMessage = context.getResources().getString(R.string.Data_Usage_Message)+" "+dataLimit+"Mb";
            }else {
                dataMessage = context.getResources().getString(R.string.Data_Usage_Message)+" "+dataLimit+"Gb";
            }

            // Because the id is fixed, each new alert replaces the previous one instead of
            // stacking.
            int mNotificationId = 0;
            Intent i = new Intent(context, SettingsActivity.class);
            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 for this
            // activity. FLAG_IMMUTABLE keeps the intent from being altered by whoever fires it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String CHANNEL_ID = "com.solnoto.chillx.premium";// The id of the channel.
            CharSequence name = ChillX.getInstance().getString(R.string.data_usage);
            NotificationChannel mChannel = null;
            // Channels exist only from API 26. Creating a channel with an existing id again does
            // not duplicate it, so this runs on every alert.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager mNotificationManager = (NotificationManager) ChillX.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Notification notification;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher);
            // Tapping the notification also dismisses it.
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(null);
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.setContentTitle(context.getResources().getString(R.string.Data_Usage_Title))
                    .setContentText(dataMessage)
                    .setStyle((NotificationCompat.Style) null).build();

            NotificationManager mNotifyMgr = (NotificationManager)
                    context.getSystemService(context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(mNotificationId, notification);
        }
    }

}
