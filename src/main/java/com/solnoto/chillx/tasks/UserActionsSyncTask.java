/*
 * Uploads the pending user actions and tidies up local state based on the outcome. onPreExecute
 * takes the ActionManager from UserPrefs and turns it into JSON on the main thread. syncActions
 * posts that JSON and returns a status code: 1 sent, 0 failed, 2 nothing to send. On 1,
 * onPostExecute resets counters and deletes sent rows. On 0, it calls resetAndUpload and flags the
 * failure. In every case it notifies the listener if one is set.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.UserActionApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.AppUsageAction;
import com.solnoto.chillx.model.DirectPlayItem;
import com.solnoto.chillx.model.PlayNextItem;
import com.solnoto.chillx.model.PlayedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the pending user actions to the server and cleans up the synced records.
 * */
public class UserActionsSyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = UserActionsSyncTask.class.getSimpleName();
    /**
     * Filled in onPreExecute and read in the background step, so it is only set when the task is
     * started through execute.
     */
    private JSONObject actionsJson;
    private ChillX app;
    private ItemsCallback listener;
    private ActionManager actionStore;

    public UserActionsSyncTask(ChillX app, ItemsCallback listener) {
        super();
        this.app = app;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        actionStore = UserPrefs.getInstance(app).getActionManager();
        actionsJson = actionStore.toJson(app);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return syncActions();
    }

    private Integer syncActions() {
        int syncStatus = 1;
        UserActionApi api = new UserActionApi(app);
        JSONArray actions = null;
        try {
            // A missing "Actions" key leaves actions null, which is handled the same as an empty
            // list.
            actions = actionsJson.getJSONArray("Actions");
        } catch (JSONException e) {
            //no action
        }
        //only if there are some valid actions, do sync
        if(actions != null && !actions.isNull(0)) {
            try {
                JSONObject status = api.setUserActions(actionsJson);
                // Only a Result of exactly 1 counts as success; any other value, such as 0 or 3,
                // gives status 0.
                syncStatus = status.getInt("Result") == 1 ? 1 : 0;
            } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
                syncStatus = 0;
            }
        } else {
            //nothing to send
            syncStatus = 2;
        }
        return syncStatus;
    }

    @Override
    protected void onPostExecute(Integer o) {
        int status = o;
        //reset the state
        if(status != 2) {
            if (status == 1) {
                //if okay, reset memory store and delete db records
                for (UserAction userAction : actionStore.pendingActions) {
                    if(userAction instanceof PlayedItem) {
                        ((PlayedItem)userAction).sequence = 0;
                    } else if(userAction instanceof DirectPlayItem) {
                        ((DirectPlayItem) userAction).sequence = 0;
                    } else if(userAction instanceof PlayNextItem) {
                        ((PlayNextItem) userAction).sequence = 0;
                    } else if(userAction instanceof AppUsageAction) {
                        ((AppUsageAction) userAction).elapsedMillis = 0L;
                    }
                }
                actionStore.notifyListeners();
                //Auto-delete synced records
                ChillXDatabase db = ChillXDatabase.getInstance(app);
                String[] args = {"1", UserAction.ActionType.Saved.name(), UserAction.ActionType.Liked.name(), UserAction.ActionType.Watched.name(), UserAction.ActionType.Purchased.name(), UserAction.ActionType.Resume.name()};
                // Deletes rows marked as sent whose type is not one of the five listed types;
                // saved, liked, watched, purchased and resume rows stay in the table.
                db.database.delete("UserActions", "SentToServer=? AND ActionType!=? AND ActionType!=? AND ActionType!=? AND ActionType!=? AND ActionType!=?", args);
                String query = "DELETE FROM UserActions WHERE SentToServer='1' AND ActionType != '"+ UserAction.ActionType.Saved.name() +"' AND ActionType != '"+ UserAction.ActionType.Liked.name() +"' AND ActionType != '"+ UserAction.ActionType.Watched.name() +"' AND ActionType != '"+ UserAction.ActionType.Purchased.name() +"' AND ActionType != '"+ UserAction.ActionType.Resume.name() +"' AND ID NOT IN (SELECT ID FROM UserActions ORDER BY Datetime DESC LIMIT 0);";
                db.database.execSQL(query);
                app.setUserActionsSendingFailed(false);
            } else {
                //failed json parsing or http request error
                actionStore.resetAndUpload(app);
                app.setUserActionsSendingFailed(true);
            }
        }

        if(listener != null) listener.onTaskResult();
    }

}
