/*
 * Handles taps from the download-complete notification. For the install action it reads back the
 * stored file name and schedules an alarm for it. It then opens the system installer on the APK in
 * the app's external Downloads folder, using a FileProvider content URI from API 24 and a file URI
 * below that. Any other action treats the downloadedFileName extra as a package name and launches
 * that app. In both cases the notification given by notificationId is cancelled afterwards.
 */
package com.solnoto.chillx.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.FileStore;
import com.solnoto.chillx.util.Scheduler;

import java.io.File;

public class RecordInstallReceiver extends BroadcastReceiver {
    private static final String tag = RecordInstallReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        // Closes the notification shade so the installer or the launched app is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // checking if the values were passed through the intent
        String action = intent.getStringExtra("notificationAction");

        if (action.equals("com.solnoto.chillx.premium.ACTION_INSTALL")) { // starting installation

            String downloadedFileName = intent.getStringExtra("downloadedFileName");
            // Only the last path segment is kept, so the APK is always looked up in the app's
            // Downloads folder rather than at the given path.
            String fileName = downloadedFileName.substring(downloadedFileName.lastIndexOf("/")+1);

            FileStore.readAndStripPrefix((ChillX) context.getApplicationContext(), fileName);
            // Scheduled with the same bare file name that is used below to build the install URI.
            Scheduler.scheduleAlarm((ChillX) context.getApplicationContext(), fileName);


            // Greater than M means API 24 and later, where file URIs cannot be handed to other
            // apps. The authority comes from R.string.authority and must match the app's declared
            // FileProvider.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                //for android N 7
                File rootFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
                File fileInstall = new File(rootFile, fileName);

                Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.authority), fileInstall);
                Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                intentInstall.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // setFlags replaces any earlier flags, and the read grant lets the installer open
                // the content URI.
                intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intentInstall);
            }else{
                File f = new File(context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +
                        File.separator + fileName);
                Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f),
                        "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(promptInstall);
            }

        } else { // starting main activity

            // trying to launch the started app
            PackageManager manager = context.getPackageManager();
            try {
                // In this branch the extra carries a package name. A null launch intent, returned
                // when the package is absent or has no launcher activity, goes through the same
                // catch as a missing package.
                Intent startMainActivityIntent = manager.getLaunchIntentForPackage(intent.getStringExtra("downloadedFileName"));
                if (startMainActivityIntent == null) throw new PackageManager.NameNotFoundException();
                startMainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(startMainActivityIntent);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // notification dismissing
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing id defaults to 0.
        notificationManager.cancel(intent.getIntExtra("notificationId", 0));
    }
}
