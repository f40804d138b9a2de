/*
 * Profile tests use these helpers on top of the shared app run. signUp creates a user on the
 * server through the api calls and keeps its id in userId. The act calls that follow, inside
 * signUp and in tests, read that id. Only at the end is the id written to UserPrefs, so the app
 * sees a user who already has a name and two likes.
 */
package com.solnoto.chillx.profile;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.model.UserPrefs;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the server stand-ins, points the app at them and then has the Application made. The app's
 * singletons that Robolectric keeps between tests of one sandbox are cleared first.
 */
public abstract class ProfileTestBase extends AppRunTestBase {

    /**
     * Stays zero until signUp sets it; act sends whatever id it holds.
     */
    protected long userId;

    /** Runs the app's threads and main looper in steps until the condition holds (see {@link AppRun#reached}). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        return AppRun.reached(condition);
    }

    protected boolean received(String endpoint) {
        return run.asked(endpoint);
    }

    /** Makes a user the server knows, named, who liked a movie (101) and a game (301). */
    protected void signUp() throws Exception {
        // The creation call must come first because every later request carries the USER_ID it
        // returns.
        userId = api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809").getLong("USER_ID");
        api("V2_15_Set_UserProfile", "UserID=" + userId + "&username=Asha");
        act(101, "Liked", "");
        act(301, "Liked", "");
        // Written last, so the app never sees this id before the server has the profile and both
        // likes.
        UserPrefs.getInstance(app).setUserId(userId);
    }

    /** Sends the server the user's action on the title (V2_19), as the app's action sync does. */
    protected void act(int contentId, String type, String remark) throws Exception {
        // Datetime is the current clock in milliseconds, so two actions made in one test carry
        // rising times.
        JSONArray actions = new JSONArray().put(new JSONObject().put("UserID", userId).put("PContentID", contentId)
                .put("ActionType", type).put("Remark", remark).put("Datetime", System.currentTimeMillis()));
        // The action list is wrapped as {"Actions":[...]} and URL-encoded in UTF-8 because it
        // travels as one form field. Unencoded, an & or = in the remark would split the form.
        api("V2_19_Set_UserActions", "UserID=" + userId + "&UserActions="
                + URLEncoder.encode(new JSONObject().put("Actions", actions).toString(), "UTF-8"));
    }

    protected JSONObject api(String name, String form) throws Exception {
        return run.api(name, form);
    }
}
