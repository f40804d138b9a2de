/*
 * Static helpers around files the app downloads or makes for a video. They queue an APK download
 * with the system DownloadManager, delete a video's app-made copy or thumbnail, and write a new
 * thumbnail. Paths come from VideoItem getters. Each delete is a single File.delete whose result
 * is ignored, so a file that is already gone causes no error.
 */
package com.solnoto.chillx.util;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads through the system download manager, and the files a video upload leaves behind.
 */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Queues the app update at url as "chillx&lt;versionCode&gt;.apk" in the public downloads
     * folder, the name DownloadReceiver installs directly. Returns the download id.
     */
    public static long enqueueDownload(ChillX app, String url, int versionCode) {
        DownloadManager manager = (DownloadManager) app.getSystemService(ChillX.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // With versionCode 42 the file is Downloads/chillx42.apk; the same code again gives the
        // same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "chillx" + versionCode + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        // The system notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return manager.enqueue(request);
    }

    /** Deletes the copy of the video the app made for the upload; the user's own file stays. */
    public static void deleteVideoFile(VideoItem video, ChillX app) {
        if (video.isDownloaded(app)) {
            new File(video.getLabel()).delete();
        }
    }

    /** Deletes the local thumbnail file of the video, if it has one. */
    public static void deleteFile(VideoItem video) {
        String thumbnail = video.getDescription2();
        // Skips an empty path and any description that hasHttpDescription reports as remote, so
        // only a local path reaches delete.
        if (!thumbnail.isEmpty() && !video.hasHttpDescription()) {
            new File(thumbnail).delete();
        }
    }

    /**
     * Makes a JPEG thumbnail of the video in the app's "Thumbnail" folder and records its path on
     * the video. Null when no frame can be read.
     */
    public static File createThumbnail(VideoItem video, ChillX app) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getLabel(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // The name comes from localId, so a second thumbnail for the same video overwrites the
        // first.
        File file = new File(app.getDir("Thumbnail", ChillX.MODE_PRIVATE), video.localId + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is 90 out of 100; try-with-resources closes the stream on both success and
            // failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // After a write failure the path is not recorded on the video.
            return null;
        }
        video.setSummary(file.getAbsolutePath());
        return file;
    }
}
