/*
 * Loads the user's preferences as a list of strings in the background through UserRequest and
 * UserDataParser. onPostExecute hands the list to the listener with no tag.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.UserDataParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringListTask extends AsyncTask {

    private ChillX chillX;

    private ItemsCallback listener;

    public StringListTask(ChillX chillX, ItemsCallback context) {
        this.chillX = chillX;
        this.listener = context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchStrings();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List<String> result = (List<String>) obj;
        super.onPostExecute(result);
        // The listener must be non-null, because it is called without a check.
        listener.onTaskResult(result);
    }

    private List<String> fetchStrings() {
        // Starts as an empty ArrayList, so a JSON, cast, algorithm or IO failure delivers an empty
        // list instead of null.
        List<String> pageData = new ArrayList<String>();
        UserRequest request = new UserRequest(chillX);
        JSONObject response;
        UserDataParser dataParser;
        try {
            response = request.getUserPreferences();
            dataParser = new UserDataParser();
            pageData = dataParser.parsePreferences(response);
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return pageData;
    }
}
