/*
 * Makes video thumbnails for queued image requests in the background and streams each one to the
 * callback as soon as it is done. Callers fill the public thumbnails list. doInBackground takes
 * requests from the front, creates a MINI_KIND thumbnail using the request key as the video path,
 * publishes the request and then removes it, until the list is empty.
 */
package com.solnoto.chillx.tasks;

import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.ui.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailTask extends AsyncTask<Void, ImageLoader2.ImageRequest, Void> {

    private final static String TAG = ThumbnailTask.class.getSimpleName();
    /**
     * Processed front to back; a request stays in the list until its thumbnail has been published.
     */
    public List<ImageLoader2.ImageRequest> thumbnails = new ArrayList<>();
    private ItemsCallback callback;

    public ThumbnailTask(ItemsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!thumbnails.isEmpty()) {
            ImageLoader2.ImageRequest imageRequest = thumbnails.get(0);
            // createVideoThumbnail returns null when it cannot decode the video, and that null is
            // then delivered in the bitmap field.
            imageRequest.bitmap = ThumbnailUtils.createVideoThumbnail(imageRequest.key, MediaStore.Images.Thumbnails.MINI_KIND);
            publishProgress(imageRequest);
            // Removal happens after publishing, and the loop ends only once the list is drained.
            thumbnails.remove(imageRequest);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(ImageLoader2.ImageRequest... values) {
        callback.onTaskProgress(values);
    }

 }
