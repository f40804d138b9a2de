/*
 * Turns each progress report of a DownloadTask into a local broadcast and handles the end of the
 * download. onProgress always broadcasts first. Only for DownloadTask.PROGRESS_CODE at exactly 100
 * does it then mark the saved item and, when a media item was given, post the play notification.
 * The saved item supplies the content id that both the broadcast and the update key on.
 */
package com.solnoto.chillx.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mitenia.saranyuplayer.DownloadTask;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.NotificationHelper;

/**
 * Progress of an in-app video download. Each report goes out as the local "download" broadcast
 * that the details and player screens listen to, with the item's "contentID", the "progressCode"
 * and the "downloadProgress" percentage. A finished download marks the saved item downloaded and
 * shows the play notification.
 */
public class DownloadProgressListener implements DownloadTask.ProgressListener {

    private final ChillX app;
    private final SavedItem savedItem;
    private MediaItem mediaItem;

    public DownloadProgressListener(MediaItem mediaItem, ChillX app, SavedItem savedItem, DownloadTask task) {
        this.mediaItem = mediaItem;
        this.app = app;
        this.savedItem = savedItem;
    }

    /** For a download resumed from its saved item alone: no play notification at the end. */
    public DownloadProgressListener(String path, ChillX app, SavedItem savedItem, DownloadTask task) {
        this.app = app;
        this.savedItem = savedItem;
    }

    @Override
    public void onProgress(int progressCode, long progress) {
        Intent intent = new Intent("download");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("contentID", savedItem.contentId);
        intent.putExtra("progressCode", progressCode);
        // The long progress is narrowed to int for the extra; percentages from 0 to 100 pass
        // through unchanged.
        intent.putExtra("downloadProgress", (int) progress);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);

        // Any other code, or a value below 100 under this code, only broadcasts.
        if (progressCode == DownloadTask.PROGRESS_CODE && progress == 100) {
            new UserActionLogger(app).updateSaved(savedItem.contentId, true);
            if (mediaItem != null) {
                NotificationHelper.showVideoNotification(app, app.getString(R.string.play), mediaItem);
            }
        }
    }
}
