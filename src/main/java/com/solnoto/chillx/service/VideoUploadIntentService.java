/*
 * Uploads queued videos one at a time on the IntentService worker thread. enqueueVideo records the
 * item in the VideoUpload table and the static queue, then starts the service with its id.
 * onHandleIntent starts S3 transfers for the video file and thumbnail as needed, blocks on the
 * queue monitor until both listeners report a final state, then posts the details through
 * submitVideo. Progress and results go out as local broadcasts. cancelUpload and discardUpload can
 * run from other threads and share the static queue, currentVideo, uploader and cancelledVideoIds
 * with the worker.
 */
package com.solnoto.chillx.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.solnoto.chillx.api.SaveVideoDetailsRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.TextLabel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.parse.VideoResponseParser;
import com.solnoto.chillx.util.DownloadHelper;
import com.dorvero.android.ads.util.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoUploadIntentService extends IntentService {
    private static final String TAG = VideoUploadIntentService.class.getSimpleName();
    /**
     * Ids cancelled before their turn; onHandleIntent skips such an item and removes its id here.
     */
    private static List<String> cancelledVideoIds = new ArrayList<>();

    /**
     * The item the worker is handling; listeners and cancelUpload read it from other threads.
     */
    public static VideoItem currentVideo;
    /**
     * Shared list of pending items; its monitor also holds the wait and notify between the worker
     * and the transfer listeners.
     */
    static ArrayList<VideoItem> queue = new ArrayList<>();
    private static SaveVideoDetailsRequest uploader;
    /**
     * Each flag is true while its transfer has not reached COMPLETED, FAILED or CANCELED; both are
     * read and cleared under the queue monitor.
     */
    boolean videoUploading;
    boolean thumbnailUploading;
    private UserPrefs accountManager;
    ChillX app;

    public VideoUploadIntentService() {
        super("myIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both flags are reset because one service instance handles many intents in turn.
        videoUploading = false;
        thumbnailUploading = false;
        // A details request of an earlier item is over: cancelling this one stops its transfers.
        uploader = null;

        Bundle b = intent.getExtras();
        String videoId = b.getString("videoId");
        // The intent carries only the id, so the item is looked up in the shared queue.
        for (int j = 0; j < queue.size(); j++) {
            if (videoId.equals(queue.get(j).localId)) {
                currentVideo = queue.get(j);
                break;
            }
        }

        app = ((ChillX) getApplication());
        accountManager = UserPrefs.getInstance(app);

        // An id cancelled while queued is skipped here and removed from the cancelled list, so a
        // later enqueue of the same id runs normally.
        if (!cancelledVideoIds.contains(currentVideo.localId)) {
            if (currentVideo.isLocal) {
                // no upload required
                submitVideo(currentVideo);
            } else {
                if (!currentVideo.isRemote()) {
                    videoUploading = true;
                    File file = new File(currentVideo.getLabel());
                    // The key is the user id, the current time and the original extension, for
                    // example user 42 at time 1000 with clip.mp4 gives 42_1000.mp4.
                    final String fileName = String.valueOf(accountManager.getUserId() + "_" + System.currentTimeMillis() + "." + FilenameUtils.getExtension(file.getName()));
                    TransferUtility transferUtility = app.getTransferUtility();
                    TransferObserver transferObserver = transferUtility.upload("futage", "videos/" + fileName, file);

                    transferObserver.setTransferListener(new TransferListener() {
                        private TextLabel uploadStatus = new TextLabel("Uploading");

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            // On success the local file is deleted and the label is replaced by
                            // the S3 URL and saved, so a retry after a restart does not upload it
                            // again.
                            if (state == TransferState.COMPLETED) {
                                DownloadHelper.deleteVideoFile(currentVideo, (ChillX) getApplicationContext());
                                currentVideo.setLabel(String.valueOf(app.getAmazonS3Client().getUrl("futage", "videos/" + fileName)));
                                ChillXDatabase.getInstance((ChillX) getApplicationContext()).updateVideo(currentVideo);
                            } else if (state == TransferState.FAILED) {
                                broadcastUploadStatus(0, currentVideo.localId,
                                        currentVideo.media.id, currentVideo.getFileId(), uploadStatus);
                            }
                            // Only the listener that finishes last wakes the worker; if the
                            // thumbnail is still running, clearing this flag is enough and the
                            // thumbnail listener notifies.
                            if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.CANCELED) {
                                synchronized (queue) {
                                    videoUploading = false;
                                    if (!thumbnailUploading) {
                                        queue.notify();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onProgressChanged(int id, long current, long total) {
                            // Percent as an int, for example 512 of 2048 bytes gives 0.25 * 100 =
                            // 25.
                            broadcastUploadStatus((int) ((float) current / total * 100.0f), currentVideo.localId,
                                    currentVideo.media.id, currentVideo.getFileId(), uploadStatus);
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            // The status object belongs to this listener, so the value and label
                            // set here go out with the next broadcast it sends.
                            uploadStatus.value = "Failed";
                            if (ex.getMessage() != null && (ex.getMessage().contains("No address associated with hostname"))) {
                                uploadStatus.label = "Network_error";
                            } else {
                                uploadStatus.label = "Unknown_error";
                            }
                        }
                    });
                }
                // upload thumbnail to s3
                if (!currentVideo.hasHttpDescription()) {
                    File file = null;

                    // An empty second description means there is no thumbnail file yet, so one is
                    // generated; if that returns null, no thumbnail upload starts and its flag
                    // stays false.
                    if (currentVideo.getDescription2().isEmpty()) {
                        file = DownloadHelper.createThumbnail(currentVideo, app);
                    } else {
                        file = new File(currentVideo.getDescription2());
                    }

                    if (file != null) {
                        thumbnailUploading = true;
                        final String fileName = String.valueOf(accountManager.getUserId() + "_" + System.currentTimeMillis() + "." + FilenameUtils.getExtension(file.getName()));
                        TransferUtility transferUtility = app.getTransferUtility();
                        TransferObserver transferObserver = transferUtility.upload("futage", "thumbnails/" + fileName, file);
                        transferObserver.setTransferListener(new TransferListener() {
                            private TextLabel uploadStatus = new TextLabel("Uploading");

                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                if (state == TransferState.COMPLETED) {
                                    DownloadHelper.deleteFile(currentVideo);
                                    // The summary receives the thumbnail URL and is saved to the
                                    // database, as the label is for the video.
                                    currentVideo.setSummary(String.valueOf(app.getAmazonS3Client().getUrl("futage", "thumbnails/" + fileName)));
                                    ChillXDatabase.getInstance((ChillX) getApplicationContext()).updateVideo(currentVideo);
                                } else if (state == TransferState.FAILED) {
                                    broadcastUploadStatus(0, currentVideo.localId,
                                            currentVideo.media.id, currentVideo.getFileId(), uploadStatus);
                                }

                                if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.CANCELED) {
                                    synchronized (queue) {
                                        thumbnailUploading = false;
                                        if (!videoUploading) {
                                            queue.notify();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long current, long total) {
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                {
                                    uploadStatus.value = "Failed";
                                    if (ex.getMessage() != null && (ex.getMessage().contains("No address associated with hostname"))) {
                                        uploadStatus.label = "Network_error";
                                    } else {
                                        uploadStatus.label = "Unknown_error";
                                    }
                                }
                            }
                        });
                    }
                }

                // wait until the pending uploads have finished
                if (videoUploading || thumbnailUploading) {
                    try {
                        synchronized (queue) {
                            // The loop rechecks the flags after each wake, so a notify before both
                            // transfers end does not end the wait early.
                            while (videoUploading || thumbnailUploading) {
                                queue.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The details are sent only if both checks pass after the transfers; otherwise the
                // item leaves the queue without a request and its row stays in the table.
                if (currentVideo.isRemote() && currentVideo.hasHttpDescription()) {
                    submitVideo(currentVideo);
                }
            }
        } else {
            cancelledVideoIds.remove(currentVideo.localId);
        }

        // The head of the queue is removed whatever happened above.
        queue.remove(0);
    }

    /**
     * Runs the details request on the worker thread, then broadcasts 100 with Successful or
     * Failed. Only a parsed success deletes the table row, so failed items stay stored; IO and
     * algorithm exceptions are printed and send no broadcast.
     */
    private void submitVideo(VideoItem videoItem) {
        // Kept in the static field so cancelUpload can disconnect this request from another
        // thread.
        uploader = new SaveVideoDetailsRequest((ChillX) getApplicationContext(), videoItem);
        try {
            JSONObject res = uploader.saveVideoDetails();
            VideoResponseParser responseParser = new VideoResponseParser();
            boolean parseSuccess = responseParser.parseVideoResponse(res, videoItem);
            String uploadStatusValue = parseSuccess ? "Successful" :
                    "Failed";
            TextLabel uploadStatus = new TextLabel(uploadStatusValue);
            broadcastUploadStatus(100, videoItem.localId,
                    videoItem.media.id, videoItem.getFileId(), uploadStatus);

            if (parseSuccess) {
                deleteFromDatabase(videoItem, ((ChillX) getApplicationContext()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the VideoUpload row whose videoId equals the local id; a missing row leaves the
     * table unchanged.
     */
    private static void deleteFromDatabase(VideoItem videoItem, ChillX application) {
        String sql = "DELETE FROM VideoUpload WHERE videoId=?;";
        ChillXDatabase.getInstance(application).database.execSQL(sql, new Object[]{videoItem.localId});
    }

    /**
     * A Successful status sends videoUploaded without a progress value; any other status sends
     * videoUploadProgress with the percent. Both carry the id, channel, content id and the status
     * object.
     */
    final void broadcastUploadStatus(int progress, String localId, int channelId, int contentid, TextLabel uploadStatus) {
        LocalBroadcastManager broadcastmanager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        if (uploadStatus.value.equals("Successful")) {
            Intent intent = new Intent("videoUploaded");
            final Bundle b = new Bundle();
            b.putInt("channelId", channelId);
            b.putString("videoId", localId);
            b.putInt("contentID", contentid);
            b.putSerializable("uploadStatus", uploadStatus);
            intent.putExtras(b);

            broadcastmanager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("videoUploadProgress");
            final Bundle b = new Bundle();
            b.putInt("videoUploadProgress", progress);
            b.putString("videoId", localId);
            b.putInt("channelId", channelId);
            b.putInt("contentID", contentid);
            b.putSerializable("uploadStatus", uploadStatus);
            intent.putExtras(b);

            broadcastmanager.sendBroadcast(intent);
        }
    }

    /**
     * If the item is the one being handled, the running step is aborted: the details request's
     * connection, or otherwise every upload of the transfer utility, not only this item's.
     * Otherwise its id is marked so the worker skips it. Either way its files and row are then
     * removed.
     */
    public static void cancelUpload(VideoItem videoItem, ChillX app) {
        if (currentVideo != null && videoItem.localId.equals(currentVideo.localId)) {
            if (uploader != null) {
                uploader.suppressErrorReport = true;
                // cancel previous connection
                uploader.connection.disconnect();
            } else {
                app.getTransferUtility().cancelAllWithType(TransferType.UPLOAD);
            }
        } else {
            cancelledVideoIds.add(videoItem.localId);
        }

        discardUpload(videoItem, app);
    }

    public static void discardUpload(VideoItem videoItem, ChillX app) {
        // The queued instance is the one the worker updates, so its current paths are used when
        // present.
        VideoItem queuedVideo = findQueuedVideo(videoItem.localId);
        if (queuedVideo != null) {
            videoItem = queuedVideo;
        }
        DownloadHelper.deleteVideoFile(videoItem, app);
        DownloadHelper.deleteFile(videoItem);
        deleteFromDatabase(videoItem, app);
    }

    public static void enqueueVideos(Context context, List<VideoItem> videoItems) {

        // An empty list means nothing is pending, so leftover files in the Videos and Thumbnail
        // folders are deleted; subfolders are left in place.
        if (!videoItems.isEmpty()) {
            for (VideoItem videoItem : videoItems) {
                VideoUploadIntentService.enqueueVideo(context, videoItem, false);
            }
        } else {
            // getExternalFilesDir can return null when external storage is unavailable, hence the
            // null check.
            File path = ((ChillX) context.getApplicationContext()).getExternalFilesDir("Videos");
            if (path != null && path.exists() && path.isDirectory()) {
                for (File file : path.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
            path = ((ChillX) context.getApplicationContext()).getDir("Thumbnail", Context.MODE_PRIVATE);
            if (path.exists() && path.isDirectory()) {
                for (File file : path.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static void enqueueVideo(Context context,
                                    VideoItem videoItem, boolean newItem) {
        // A new item gets a table row unless one with the same id exists; items passed with false
        // are enqueued without touching the table.
        if (newItem) {
            ChillXDatabase chillxDB = ChillXDatabase
                    .getInstance((ChillX) context.getApplicationContext());
            String checkItem = "Select * from VideoUpload where videoId = ?";
            boolean exists = false;
            Cursor cursor = chillxDB.database.rawQuery(checkItem, new String[]{String.valueOf(videoItem.localId)});
            if (cursor.getCount() <= 0) {
                cursor.close();
                exists = false;
            } else {
                cursor.close();
                exists = true;
            }
            if (!exists) {
                chillxDB.database.insert("VideoUpload", null,
                        chillxDB.videoToContentValues(videoItem));
            }
        }

        // The size field is overwritten with the time of enqueueing.
        videoItem.size = System.currentTimeMillis();
        queue.add(videoItem);
        Intent intent = new Intent(context, VideoUploadIntentService.class);
        Bundle b = new Bundle();
        b.putString("videoId", videoItem.localId);
        intent.putExtras(b);
        // Each call starts one intent, and IntentService handles them in order, so each item added
        // here gets its own onHandleIntent run.
        context.startService(intent);
    }


    public static ArrayList<VideoItem> getQueuedVideos() {
        // A shallow copy: callers can change the list freely, but the items are the same objects
        // the worker updates.
        return (ArrayList<VideoItem>) queue.clone();
    }

    /**
     * Returns the first queued item with the given local id, or null if there is none.
     */
    public static VideoItem findQueuedVideo(String localId) {
        VideoItem queuedVideo = null;
        for (int j = 0; j < queue.size(); j++) {
            if (localId.equals(queue.get(j).localId)) {
                queuedVideo = queue.get(j);
                break;
            }
        }
        return queuedVideo;
    }
}
