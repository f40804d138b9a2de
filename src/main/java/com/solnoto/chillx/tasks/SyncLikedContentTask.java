/*
 * Fills in content titles for stored user actions. It reads the content ids of liked, saved,
 * resume and purchased rows from the UserActions table, asks the server to translate those ids
 * into names, and writes each name onto the matching in-memory UserAction. The changed actions are
 * then saved back through ChillXDatabase, and the current language setting is recorded on the app
 * object. Everything runs in doInBackground with no result or callback.
 */
package com.solnoto.chillx.tasks;

import android.database.Cursor;
import android.os.AsyncTask;

import com.solnoto.chillx.api.UserActionApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.UserDataParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the content titles for liked, saved, resumed and purchased items
 * and stores them with the user actions.
 * */
public class SyncLikedContentTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = SyncLikedContentTask.class.getSimpleName();
    private ChillX app;

    public SyncLikedContentTask(ChillX app) {
        super();
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return syncLikedContent();
    }

    private Void syncLikedContent() {
        UserActionApi api = new UserActionApi(app);
        JSONObject response;
        Cursor cursor;
        try {
            ChillXDatabase db = ChillXDatabase.getInstance(app);
            JSONArray ids = new JSONArray();
            // Ids are not de-duplicated, so a content id present in several rows is sent more than
            // once.
            String selectQuery = "SELECT PContentID FROM UserActions WHERE ActionType IN ('"+ UserAction.ActionType.Liked.name() +"','"+ UserAction.ActionType.Saved.name() +"','"+ UserAction.ActionType.Resume.name() +"','"+ UserAction.ActionType.Purchased.name() +"')";
            cursor = db.database.rawQuery(selectQuery, null);
            while(cursor.moveToNext()) {
                ids.put(cursor.getInt(cursor.getColumnIndex("PContentID")));
            }
            cursor.close();
            //only if there are some content ids, fetch their titles
            if(ids.length() != 0) {
                response = api.translateUserActions(ids);
                UserDataParser parser = new UserDataParser();
                //use the returned mapping and assign the name to the list of actions
                Map<Integer, String> nameMapping = parser.parseContentNames(response);
                Set<Map.Entry<String, UserAction>> setList = UserPrefs.getInstance(app).getActionManager().actionsByKey.entrySet();
                List<UserAction> toBeUpdatedActions = new ArrayList<>();
                for (Map.Entry<String, UserAction> dataValue : setList) {
                    String key = dataValue.getKey();
                    UserAction action = dataValue.getValue();
                    // The text before the first underscore of each key is read as the content id;
                    // for example, a key "42_x" gives 42, which is then looked up in the server's
                    // id-to-name map.
                    int mediaId = Integer.parseInt(key.split("_")[0]);
                    if(nameMapping.containsKey(mediaId)) {
                        action.contentTitle = nameMapping.get(mediaId);
                        // Only actions whose id came back with a name are collected, so the
                        // database update touches just those.
                        toBeUpdatedActions.add(action);
                    }
                }
                // The database write happens once, after the loop, with the full batch of changed
                // actions.
                ChillXDatabase.getInstance(app).updateContentTitles(toBeUpdatedActions);
            }
            //lets store the language metadata
            app.setUserActionsLanguage(LanguageFragment.Language.fromCode(UserPrefs.getInstance(app).settings.getLanguage()));
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            // The language is stored even when no ids were found. A caught exception skips it,
            // because that step sits inside the same try block.
            e.printStackTrace();
        }

        return null;
    }

}
