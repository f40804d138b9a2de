/*
 * Scans the device's external video store, newest first, and streams each usable video to the
 * callback as it is found. For each row it checks that MediaMetadataRetriever can open the file
 * and, if whatsAppOnly is set, keeps only paths inside the WhatsApp video folder. It then builds a
 * model VideoItem with title, path, duration and thumbnail path, and publishes it with the cursor
 * position, pausing 200 ms after each one. Once the cursor is exhausted, the retriever is
 * released, the cursor closed, and the callback told the scan ended.
 */
package com.solnoto.chillx.tasks;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.QueryUtils;

import java.io.IOException;

public class VideoScanTask extends AsyncTask<Object,VideoScanTask.VideoItem,Object> {

    private static final String TAG = VideoScanTask.class.getSimpleName();


    
    /**
     * Used to reach its activity's content resolver for the video query, and through ActivityUtils
     * the app context's resolver for thumbnail lookups.
     */
    private final BaseFragment context;

    /** Listen for results. */
    private ItemsCallback callback;

    private boolean whatsAppOnly;

    public VideoScanTask(BaseFragment context, ItemsCallback callback, boolean whatsAppOnly) {
        super();
        this.context=context;
        this.callback=callback;
        this.whatsAppOnly = whatsAppOnly;
    }


    @Override
    protected Object doInBackground(Object... params) {
        return scanVideos();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Boolean) result);
        if(callback!=null) {
            callback.onTaskResult();
        }
    }

    @Override
    protected void onProgressUpdate(VideoItem... values) {
        super.onProgressUpdate(values);
        if(callback!=null) {
            callback.onTaskProgress(values[0].video, values[0].position);
        }
    }

    /**
     * Pairs a model VideoItem with its cursor row index for progress updates. The nested name
     * shadows the model class, which is why that class is written fully qualified throughout.
     */
    protected static final class VideoItem {
        final com.solnoto.chillx.model.VideoItem video;
        final int position;

        public VideoItem(com.solnoto.chillx.model.VideoItem video, int position) {
            super();

            this.video = video;
            this.position = position;
        }
    }

    /**
     * Always returns null; onPostExecute casts that null to Boolean before notifying the callback.
     */
    private Boolean scanVideos() {

        String[] projection = new String[] {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED
        };

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Sorting by DATE_ADDED descending puts the newest videos first, so cursor positions count
        // from the newest. A null cursor skips the scan entirely.
        Cursor cursor = ActivityUtils.findActivity(context).getContentResolver().query(videoUri, projection, null, null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
        if (cursor != null)
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            while (cursor.moveToNext())
            {
                // After cancellation the loop keeps advancing the cursor but does no work per row,
                // so the release and close below are still reached.
                if(!isCancelled()) {
                    try {
                        // setDataSource throws a RuntimeException for a file it cannot open; such
                        // rows are skipped, so only files the retriever accepts are published.
                        retriever.setDataSource(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                    } catch (RuntimeException e) {
                        continue;
                    }

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

                    // With whatsAppOnly set, ".../WhatsApp/Media/WhatsApp Video/clip.mp4" is kept
                    // and ".../DCIM/Camera/clip.mp4" is skipped; the check comes after
                    // setDataSource, so skipped files have already been opened.
                    if(whatsAppOnly && !path.contains("WhatsApp/Media/WhatsApp Video")) {
                        continue;
                    }

                    // The integer id is turned into a string, which serves both as the item id and
                    // as the key for the thumbnail lookup.
                    String id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)) + "";
                    com.solnoto.chillx.model.VideoItem item = new com.solnoto.chillx.model.VideoItem(id,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))
                            , QueryUtils.getThumbnailPath(ActivityUtils.getAppContext(context).getContentResolver(), new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Media.DATA}, id));

                    // getPosition is zero-based, so the newest video is reported at 0.
                    publishProgress(new VideoItem(item, cursor.getPosition()));
                    try {
                        // The 200 ms pause paces the updates, so 50 published videos take at least
                        // ten seconds.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            // One retriever serves every row and is released once after the loop.
            try {
                // Declared to throw since API 29.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return null;
    }

}
