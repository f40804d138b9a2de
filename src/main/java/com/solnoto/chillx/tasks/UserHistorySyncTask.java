/*
 * Downloads one page of the user's action history and reconciles it with local state. Page 0 is a
 * full sync: it records the server's last-sync time on the app and in shared preferences, then
 * walks each history entry, builds the matching UserAction subtype and adds new actions to the
 * ActionManager, saving some kinds to the database. Any other page is only parsed into the videos
 * list. The status (0 on success, 1 on an empty reply or an error) and that list are passed to the
 * callback.
 */
package com.solnoto.chillx.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.MediaItem.ContentCategory;
import com.solnoto.chillx.model.MediaItem.PackType;
import com.solnoto.chillx.model.ProgressAction;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserAction.ActionType;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.UserDataParser;
import com.solnoto.chillx.util.CommonUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserHistorySyncTask extends AsyncTask<Object,Integer,Integer> {



    private ChillX app;

    /** Listener for updates. */
    private ItemsCallback callback;

    /**
     * Filled only for pages other than 0; it stays null after a page-0 sync or a failure and is
     * passed to the callback as is.
     */
    private List<UserAction> videos;

    /**
     * Stays 0 with the two-argument constructor, which selects the full-sync path.
     */
    private int page;

    public UserHistorySyncTask(ChillX app, ItemsCallback callback) {
        super();
        this.app = app;
        this.callback=callback;
    }

    public UserHistorySyncTask(ChillX app, ItemsCallback callback, int page) {
        super();
        this.app = app;
        this.callback=callback;
        this.page = page;
    }


    @Override
    protected Integer doInBackground(Object... params) {
        return syncUserHistory();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        callback.onTaskResult(result, videos);
    }



    private Integer syncUserHistory() {

        UserRequest client = new UserRequest(app);

        Integer status = 0;
        try {
            JSONObject json =client.getUserHistory(page);
            
            if(json.length()>0) {
                UserDataParser parser = new UserDataParser();
                if(page==0) {
                    UserPrefs settings = UserPrefs.getInstance(app);
                    ActionManager manager = settings.getActionManager();

                    // getLastSyncTime throws JSONException when LastSyncDate is missing; the catch
                    // below turns that into status 1 before any entry is parsed.
                    app.lastSyncTime = getLastSyncTime(json);
                    saveLastSyncTime(app.lastSyncTime);

                    parseList(json, parser, manager);
                } else {
                    videos = UserDataParser.parseHistory(app, json);
                }
            } else {
                status = 1;
            }
        }
        catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            status = 1;
            e.printStackTrace();
        }

        return status;
    }

    private void saveLastSyncTime(long time) {
        // Stored under "lastSyncTime" in the private "CINE_PREFS" file; commit writes
        // synchronously on this background thread.
        SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastSyncTime", time);
        editor.commit();
    }

    /**
     * Reads LastSyncDate.date as text in the yyyy-MM-dd HH:mm:ss form and returns it as epoch
     * milliseconds.
     */
    private long getLastSyncTime(JSONObject json) throws JSONException {
        long lastTime;
        JSONObject lastSync = json.getJSONObject("LastSyncDate");
        String lastSyncDate = lastSync.getString("date");
        Date date = CommonUtils.parseDate(lastSyncDate, "yyyy-MM-dd HH:mm:ss");

        lastTime = date.getTime();
        return lastTime;
    }

    /**
     * Walks the UserHistory array in order. Entries with an unknown or Installed action type, and
     * Resume or Saved entries with a malformed remark, are skipped one by one. A missing JSON
     * field throws JSONException and ends the whole loop.
     */
    private void parseList(JSONObject json, UserDataParser parser, ActionManager manager) throws JSONException {
        JSONArray items = json.getJSONArray("UserHistory");


        UserAction action;
        for (int i=0; i<items.length(); i++) {
            JSONObject jsonObject = items.getJSONObject(i);

            // A null here means the name is not a known ActionType, and the entry is dropped.
            ActionType actionType = ActionType.fromName(jsonObject.getString("ActionType"));
            if(actionType == null) {
                continue;
            }

            String remark = jsonObject.getString("Remark");
            // Entries whose remark lacks the expected fields are skipped
            String[] split = remark.split(",", -1);
            int videoId;
            int ugcId = jsonObject.getInt("UGC_Content");
            int packType = jsonObject.getInt("IsPack");

            switch (actionType)
            {
                case Resume:
                    try {
                        // A Resume remark is read as id, second field, position, name:
                        // "12,abc,300,Clip" gives videoId 12, position 300 and name Clip. Fewer
                        // than four parts, or a non-numeric id or position, skips the entry.
                        videoId = Integer.parseInt(split[0]);
                        int position = Integer.parseInt(split[2]);
                        String name = split[3];
                        action = new ResumeItem(videoId, split[1], position, ugcId, packType, name);
                    } catch(ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        continue;
                    }
                    break;
                case Saved:
                    // Applications and games use the constructor that also takes the parser's
                    // lastUpdateTime; other categories omit it. Both constructors read remark
                    // parts 1 and 2, so a remark with fewer than three parts skips the entry.
                    ContentCategory category = ContentCategory.fromId(jsonObject.getInt("FilterType"));
                    try {
                        if (category == ContentCategory.applications || category == ContentCategory.games) {
                            action = new SavedItem(split[1], split[2], parser.lastUpdateTime, ugcId, packType);
                        } else {
                            action = new SavedItem(split[1], split[2], ugcId, packType);
                        }
                    } catch(ArrayIndexOutOfBoundsException e) {
                        continue;
                    }
                    break;
                case Purchased:
                    // Purchased entries read the whole remark as a date in the MMM d yyyy hh:mma
                    // form rather than splitting it.
                    Date parseDate = CommonUtils.parseDate(jsonObject.getString("Remark"), "MMM d yyyy hh:mma");
                    action = new PurchasedItem(parseDate, ugcId, packType);
                    break;
                case Installed:
                    continue;
                default:
                    // Any other known type starts as a generic UserAction built from 0 and the
                    // NoPack value. fillHistoryItem below is then called for every kept entry,
                    // whatever its type.
                    action = new UserAction(0, PackType.NoPack.value);
            }

            UserDataParser.fillHistoryItem(app, action, jsonObject, actionType);

            // New actions are added to the manager, but only saved, purchased, resume, progress
            // and liked actions are also written to the database. For an action already known, the
            // stored copy gets a date only when it has none, so this loop never overwrites an
            // existing date.
            if(!manager.hasAction(action)) {
                manager.addAction(action);
                if( action instanceof SavedItem
                        || action instanceof PurchasedItem
                        || action instanceof ResumeItem
                        || action instanceof ProgressAction
                        || action.actionType == ActionType.Liked ) {
                    action.saveToDatabase(app);
                }
            } else {
                // The lookup uses contentId and actionType, so those two fields identify the
                // stored copy.
                UserAction actionFromDB = manager.getAction(action.contentId, action.actionType);
                if(actionFromDB.date == null) {
                    actionFromDB.updateDate(app, action.date, false, true);
                }
            }
        }
    }



}
