/*
 * Runs only on the boot-completed action and ignores all other broadcasts. It hands the upload
 * list stored in the database to VideoUploadIntentService when that service is not already
 * running, and zeroes the after-boot data counter in CINE_PREFS. It then schedules the job through
 * Scheduler and removes hidden files, whose names start with a dot, from the app's external
 * Downloads folder.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.service.VideoUploadIntentService;
import com.solnoto.chillx.util.Scheduler;

import java.io.File;
import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private String tag = BootBroadcastReceiver.class.getSimpleName();

    private UserPrefs appState;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            appState = UserPrefs.getInstance((ChillX)context.getApplicationContext());
            ChillXDatabase dbHelper = ChillXDatabase.getInstance((ChillX) context.getApplicationContext());

            List<VideoItem> uploads = dbHelper.loadVideoUploads();
            // The stored uploads are enqueued only when the service is not running; a running
            // service keeps its current queue.
            if (!ChillX.isServiceRunning(context, VideoUploadIntentService.class)) {
                VideoUploadIntentService.enqueueVideos(context, uploads);
            }

            // resetting the data counter after boot
            SharedPreferences sharedPref = context.getSharedPreferences("CINE_PREFS", context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putFloat("dataCounterAfterBoot", 0);
            // commit() writes synchronously, so the zeroed counter is stored before the receiver
            // returns.
            edit.commit();


            // setup the scheduler
            Scheduler scheduler = new Scheduler((ChillX) context.getApplicationContext());
            scheduler.scheduleJob();

            // delete temporary files
            String internalPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "";
            File appRoot = new File(internalPath);
            File[] files = appRoot.listFiles();
            // listFiles returns null when the directory is missing or unreadable, and then the
            // loop is skipped.
            if (files != null) for (File name : files) {
                if (name.isFile()) {
                    // Directories are already excluded by isFile. For example ".part1" is deleted,
                    // while "movie.mp4" stays.
                    if (name.getName().charAt(0) == '.') {
                        name.delete();
                    }
                }
            }
        }

    }
}
