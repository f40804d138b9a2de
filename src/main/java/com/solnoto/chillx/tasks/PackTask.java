/*
 * Fetches series tag results in the background, parses them with ContentParser2 into a PagedResult
 * of MediaItem using the pack type given to the constructor, and hands the result to the listener
 * with the int 4. A request or cast failure is printed and delivers null.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SeriesApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.parse.ContentParser2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class PackTask extends AsyncTask {

    private static final String TAG = PackTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    private MediaItem.PackType pack;

    public PackTask(ChillX chillX, ItemsCallback context, MediaItem.PackType pack) {
        this.chillX = chillX;
        this.listener = context;
        this.pack = pack;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchPack();
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        PagedResult<MediaItem> result = (PagedResult<MediaItem>) obj;
        // The listener may be null, in which case the result is dropped; null results are passed
        // through as they are.
        if (listener != null)
            listener.onTaskResult(result, 4);
    }

    private PagedResult<MediaItem> fetchPack() {
        PagedResult<MediaItem> result;

        SeriesApi api = new SeriesApi(this.chillX);

        try {
            // The request always uses MediaItem.PackType.Pack; the constructor's pack value goes
            // only to the parser.
            JSONObject res = api.getSeriesTagResults(MediaItem.PackType.Pack);

            ContentParser2 parser = new ContentParser2();
            result = parser.parseSimilarContent(res, pack);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }


}
