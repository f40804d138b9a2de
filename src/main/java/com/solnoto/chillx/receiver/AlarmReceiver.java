/*
 * Deletes a downloaded file when a broadcast carries installAlarmRequest set to 1. The fileName
 * extra is resolved against the app's external Downloads directory, and the file is deleted only
 * if its canonical path lies inside that directory.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int request = bundle.getInt("installAlarmRequest",0);
        if (request==1) {
            // delete the installed file from the app's Downloads folder, where the DownloadManager saved it
            String fileName = intent.getExtras().getString("fileName");
            File appRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File installedFile = new File(appRoot, fileName);
            // A name such as "../x" resolves outside the folder and is left untouched.
            if (isInsideDir(appRoot, installedFile)) {
                installedFile.delete();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "Downloads2" from matching the prefix
            // "Downloads".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is deleted.
            return false;
        }
    }
}
