/*
 * Handles download-manager completion and custom-cancel broadcasts by looking up the download's
 * row by id. Whenever a row is found, the active-download counter in UserPrefs is decremented, and
 * DownloadProgressService is told to stop when the counter reaches zero. A successful package
 * named chillx<digits>.apk opens the installer at once. Other successes notify listeners, offer
 * installation for games and apps, show a play notification for videos, and record the save.
 * Failures notify listeners, show a toast and record the item as unsaved, and a missing row is
 * handled as a cancellation.
 */
package com.solnoto.chillx.receiver;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.DownloadProgressService;
import com.solnoto.chillx.util.FileStore;
import com.solnoto.chillx.util.NotificationHelper;
import com.solnoto.chillx.util.NotificationInstallRunnable;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    private final static String tag = DownloadReceiver.class.getSimpleName();

    private UserPrefs appState;

    @Override
    public void onReceive(Context context, Intent intent) {
        appState = UserPrefs.getInstance((ChillX)context.getApplicationContext());

        // Any other action leaves the id at 0, and the cancellation branch below skips its item
        // update for that id.
        long appId = 0L;
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)||"com.solnoto.chillx.premium.CUSTOM_CANCEL_INTENT".equals(action)) { // download complete...
            appId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0L);
        }

        final DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(appId);

        final Handler handler = new Handler();
        final Cursor cursor = downloadManager.query(query);

        // An empty cursor means the manager holds no row for this id, which the else branch
        // handles as a cancelled download.
        if (cursor.moveToFirst()) {

            // The zero check keeps the counter from going negative.
            if (appState.getDownloadCount()!=0) {
                appState.setDownloadCount(appState.getDownloadCount() - 1);
                if (appState.getDownloadCount()==0) {
                    Intent stopIntent = new Intent (context, DownloadProgressService.class);
                    stopIntent.setAction("com.solnoto.chillx.premium.STOP_FOREGROUND_SERVICE");
                    context.startService(stopIntent);
                }
            }

            // Other statuses, such as paused or running, take neither branch below; only the
            // counter decrement above applies to them.
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                // COLUMN_LOCAL_URI holds a URI string, so the name is everything after its last
                // slash; "…/chillx42.apk" gives "chillx42.apk".
                final String downloadedFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String fileName = downloadedFileName.substring(downloadedFileName.lastIndexOf("/")+1);

                // file names like chillx<number>.apk are installed directly
                boolean haveVersionedFileName = false;
                // Strips six characters and cuts at the first dot, so "chillx42.apk" yields "42",
                // which parses. The length check keeps substring in range for shorter names.
                if (fileName.length()>("chillx").length()) {
                    String versionS = fileName.substring(("chillx").length()).split("\\.")[0]; // try to remove .apk at the end
                    try {
                        Integer.parseInt(versionS);
                        haveVersionedFileName = true;
                    } catch (NumberFormatException f) {
                    }
                }

                // The prefix test is needed because the number check does not look at the prefix.
                // For example "movie123.apk" yields "23", which parses, yet it fails startsWith
                // here.
                if ( fileName.startsWith("chillx") &&
                        fileName.endsWith(".apk") &&
                        haveVersionedFileName) {

                    File toInstall = new File(Uri.parse(downloadedFileName).getPath());
                    // Trigger the intent to install the application

                    Uri installUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? downloadManager.getUriForDownloadedFile(appId)
                            : Uri.fromFile(toInstall);
                    // NEW_TASK is required when starting an activity from a receiver context, and
                    // the read grant lets the installer open the content URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(installUri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));

                } else {

                    // Listeners receive progress 100 and the progress notification is cleared
                    // before any item-specific handling.
                    notifyDownloadState(appId, context,true);

                    // When no saved item matches the id, only the broadcast and cleanup above take
                    // effect.
                    SavedItem savedItem = (SavedItem) appState.getActionManager().findAction(appId);
                    if (savedItem!=null) {

                        //if download is an app, offer to install it
                        if (savedItem.contentType==MediaItem.ContentCategory.games || savedItem.contentType == MediaItem.ContentCategory.applications) {
                            // Paired with FileStore.readAndStripPrefix in RecordInstallReceiver,
                            // which is called with the same bare file name when installation
                            // starts.
                            FileStore.writeWithPrefix((ChillX) context.getApplicationContext(), fileName);

                            // The ACTION_INSTALL action and its extras go out here as an immediate
                            // broadcast. They also form the notification's intent below, which
                            // additionally carries the id used to dismiss that notification.
                            Intent i = new Intent();
                            i.setAction("com.solnoto.chillx.premium.ACTION_INSTALL");
                            i.putExtra("downloadedFileName", downloadedFileName);
                            i.putExtra("notificationAction", "com.solnoto.chillx.premium.ACTION_INSTALL");
                            context.sendBroadcast(i);

                            // show download complete notification with action buttons (install, cancel)
                            Intent resultIntent = new Intent("com.solnoto.chillx.premium.ACTION_INSTALL");
                            resultIntent.putExtra("downloadedFileName", downloadedFileName);
                            resultIntent.putExtra("notificationAction", "com.solnoto.chillx.premium.ACTION_INSTALL");
                            resultIntent.putExtra("notificationId", savedItem.contentId);

                            ChillX chillX = (ChillX) context.getApplicationContext();
                            String installButtonTitle = context.getResources().getString(R.string.notification_install_button);
                            // The install notification is built on a separate thread by
                            // NotificationInstallRunnable.
                            Thread notificationInstallThread = new Thread(new NotificationInstallRunnable(chillX, savedItem, resultIntent, installButtonTitle));
                            notificationInstallThread.start();
                        }

                        // if download is a video, show a play notification
                        if (savedItem.getPlaybackMode() == MediaItem.PlaybackMode.VideoPlay) {
                            MediaItem item = savedItem.toContentItem();
                            Resources res = context.getResources();
                            String stringPlay = res.getString(R.string.play);
                            NotificationHelper.showVideoNotification((ChillX) context.getApplicationContext(), stringPlay, item);
                        }

                        UserActionLogger logger = new UserActionLogger((ChillX) context.getApplicationContext());
                        // Records the outcome for this download id: true here, false on failure or
                        // cancellation.
                        logger.updateSaved(Long.valueOf(appId), true);
                    }

                }
            }
            else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                //Download failed
                notifyDownloadState(appId, context, false);

                // On failure, listeners were reset to progress 0 just above; the counter was
                // already decremented before the status check.
                Resources res = context.getResources();
                String failed = res.getString(R.string.downloading_failed);
                Toast.makeText(context.getApplicationContext(),failed, Toast.LENGTH_SHORT).show();


                UserActionLogger logger = new UserActionLogger((ChillX) context.getApplicationContext());
                logger.updateSaved(Long.valueOf(appId), false);


            }

        } else { // download not in progress, probably cancelled
            // Listeners are reset to progress 0 even when the id is 0.
            notifyDownloadState(appId, context,false);

            if (appId != 0L) {

                SavedItem savedItem = (SavedItem) appState.getActionManager().findAction(appId);
                // Only offline items are marked unsaved here. The counter is decremented in this
                // branch because the row-found branch above did not run.
                if (savedItem!=null && savedItem.offline) {
                    UserActionLogger logger = new UserActionLogger((ChillX) context.getApplicationContext());
                    logger.updateSaved(Long.valueOf(appId), false);

                    if (appState.getDownloadCount() != 0) {
                        appState.setDownloadCount(appState.getDownloadCount() - 1);
                        if (appState.getDownloadCount() == 0) {
                            Intent stopIntent = new Intent(context, DownloadProgressService.class);
                            stopIntent.setAction("com.solnoto.chillx.premium.STOP_FOREGROUND_SERVICE");
                            context.startService(stopIntent);
                        }
                    }
                }
            }
        }
    }

    // broadcasts the final download progress and cancels the item's notification
    private void notifyDownloadState(long appId, Context context, boolean success) {
        // The "download" action with the default category stays inside the app through
        // LocalBroadcastManager. The download id is included so receivers can match the update to
        // their item.
        Intent i = new Intent();
        i.setAction("download");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (success) {
            i.putExtra("downloadProgress", 100);
        } else {
            i.putExtra("downloadProgress", 0);
        }
        i.putExtra("downloadAppId", appId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        SavedItem savedItem = (SavedItem) appState.getActionManager().findAction(appId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(savedItem!=null) {
            // The notification id is the item's contentId, the same value passed as notificationId
            // for the install notification.
            notificationManager.cancel(savedItem.contentId);
        }

    }
}
