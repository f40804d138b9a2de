/*
 * Queues thumbnail requests from the main thread and feeds them to a background ThumbnailTask,
 * which hands finished ones back as task progress. load adds each request to pending. It then
 * either starts a task seeded with every pending request or appends the request to the running
 * task's list. onTaskProgress removes delivered requests from pending and calls the ImageCallback,
 * so pending carries undelivered requests over to the next task.
 */
package com.solnoto.chillx.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.tasks.ThumbnailTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes video thumbnails in the background, one ThumbnailTask at a time, and hands each bitmap to
 * the callback together with the view and the video path it was asked for.
 */
public class ImageLoader2 implements ItemsCallback {

    /** Receives each thumbnail; the bitmap is null when the video cannot be decoded. */
    public interface ImageCallback {
        void onImageLoaded(ImageView view, Bitmap bitmap, String imageUrl);
    }

    /** One thumbnail to make: the video path (key), the view it is for, and the result. */
    public static final class ImageRequest {
        public final String key;
        public final ImageView view;
        public Bitmap bitmap;

        ImageRequest(String key, ImageView view) {
            this.key = key;
            this.view = view;
        }
    }

    private final ImageCallback callback;
    private ThumbnailTask task;
    /** Requests not delivered yet; a task that ended before taking one is replaced by a new one. */
    private final List<ImageRequest> pending = new ArrayList<>();

    public ImageLoader2(ImageCallback callback) {
        this.callback = callback;
    }

    /** Queues a thumbnail of the video at videoPath for the view. */
    public void load(ImageView view, String videoPath) {
        ImageRequest request = new ImageRequest(videoPath, view);
        pending.add(request);
        // A null or finished task cannot take more work, since an AsyncTask runs only once. Any
        // other status, including one not yet started, gets the request appended.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new ThumbnailTask(this);
            // The worker thread takes requests while this thread adds them.
            task.thumbnails = Collections.synchronizedList(new ArrayList<>(pending));
            AsyncTaskRunner.executeTask(task);
        } else {
            task.thumbnails.add(request);
        }
    }

    @Override
    public void onTaskResult(Object[] result) {
    }

    @Override
    public void onTaskProgress(Object[] values) {
        for (Object value : values) {
            ImageRequest request = (ImageRequest) value;
            // ImageRequest keeps Object equality, so this removes the very instance the task
            // reports back.
            pending.remove(request);
            callback.onImageLoaded(request.view, request.bitmap, request.key);
        }
    }
}
