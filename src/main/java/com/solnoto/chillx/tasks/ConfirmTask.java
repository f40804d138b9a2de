/*
 * Asks SeriesApi for series similar to a ResultGroup on a background thread and lets
 * ContentParser2 parse the reply against that same group. The Boolean result goes to the listener
 * with this class's TAG. A request or cast failure is printed and delivered as null, so the
 * listener must handle null as well as true and false.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SeriesApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.parse.ContentParser2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ConfirmTask extends AsyncTask {

    private static final String TAG = ConfirmTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    private ResultGroup action;

    public ConfirmTask(ChillX chillX, ItemsCallback context, ResultGroup action) {
        this.chillX = chillX;
        this.listener = context;
        this.action = action;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return confirm();
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        Boolean result = (Boolean) obj;
        if (listener != null)
            listener.onTaskResult(result, TAG);
    }

    private Boolean confirm() {
        Boolean result;
        SeriesApi api = new SeriesApi(this.chillX);

        try {
            // The same action object is passed both to the request and to the parser.
            JSONObject res = api.getSimilarSeries(action);

            ContentParser2 parser = new ContentParser2();
            result = parser.parseSeriesSimilar(res, action);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            // Null marks a failed request, keeping it apart from a false result returned by the
            // parser.
            result = null;
            e.printStackTrace();
        }
        return result;
    }


}
