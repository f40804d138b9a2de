/*
 * Pulls five frames from an already prepared MediaMetadataRetriever at evenly spaced times,
 * starting at zero and stepping by the interval. Each bitmap is streamed to the callback as a
 * progress update, and completion is signalled with just the class tag.
 */
package com.solnoto.chillx.tasks;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.solnoto.chillx.callback.ItemsCallback;

public class FrameExtractTask extends AsyncTask<Object,Bitmap,Object> {

    private static final String TAG = FrameExtractTask.class.getSimpleName();

    private MediaMetadataRetriever retriever;

    private long position;
    private long interval;

    /** Listen for results. */
    private ItemsCallback callback;
    
    public FrameExtractTask(ItemsCallback callback, MediaMetadataRetriever retriever, long interval) {
        super();
        this.callback=callback;
        this.retriever = retriever;
        this.position=0;
        this.interval = interval;
    }


    @Override
    protected Object doInBackground(Object... params) {
        // With an interval of 1,000,000 the frames are taken at 0, 1,000,000, 2,000,000, 3,000,000
        // and 4,000,000, in the microsecond units getFrameAtTime uses.
        for (int i = 0; i < 5; i++) {
            Bitmap bitmap = retriever.getFrameAtTime(position);
            position += interval;
            publishProgress(bitmap);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        if(callback!=null) {
            callback.onTaskResult(TAG);
        }
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        super.onProgressUpdate(values);
        if(callback!=null) {
            // Only the first bitmap of each update is forwarded, which matches doInBackground
            // publishing one bitmap per call.
            callback.onTaskProgress(values[0]);
        }
    }

}
