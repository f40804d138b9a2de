/*
 * Groups the user-account calls to endpoints under baseUrl: profile, history, preference get and
 * set, interests and the push registration id. Each call sets requestUrl, may add its own form
 * parameters, posts through sendRequest with the common fields, and casts the reply to JSONObject,
 * logging and rethrowing on failure. requestParams carries over between calls on one instance when
 * params is null, so a fresh UserRequest per call keeps request bodies from mixing.
 */
package com.solnoto.chillx.api;

import android.content.Context;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPreferences;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class UserRequest extends ApiRequest {
    public UserRequest(final ChillX chillX) {
        super(chillX);
    }

    /**
     * Passes null params, so only the common fields are sent.
     */
    public final JSONObject getUserProfile() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_15_Get_UserProfile.php?";
        Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

    /**
     * A nonzero subCatId asks for that call type; zero asks for actions since lastSyncTime. For
     * example, 4 sends "CallType=4", while 0 with a stored time of 1500 sends
     * "LastActionDateTime=1500".
     */
    public final JSONObject getUserHistory(int subCatId) throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_16_Get_UserHistoryDetails.php?";
        // This local shadows the field; passing it as params makes sendRequest copy it into the
        // field.
        String requestParams;

        if (subCatId != 0) {
            requestParams = "CallType=" + subCatId;
        } else {
            // Preferences are read only while the in-memory value is 0. A stored 0 therefore means
            // preferences are read again on every such call.
            if (chillX.lastSyncTime == 0) {
                chillX.lastSyncTime = chillX.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getLong("lastSyncTime", 0);
            }
            requestParams = "LastActionDateTime=" + chillX.lastSyncTime;
        }
        final Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, requestParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

    public final JSONObject setUserPreferences() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_17_Set_UserPreferences.php?";
        final UserPreferences preferences = UserPrefs.getInstance(chillX).getUserPreferences();
        // Values are joined unencoded, so an '&' or '=' inside one of these strings would split
        // into extra parameters.
        requestParams = "Profiles=" + preferences.getProfilesString() + "&Categories=" + preferences.getCategoriesString() + "&Durations=" + preferences.durationSetting
                + "&Interests=" + preferences.getSelectedGenresString();

        Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, requestParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

    public final JSONObject getUserPreferences() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_17_Get_UserPreferences.php?";
        Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

    public final JSONObject getInterests() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_18_Get_Interests.php?";
        Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

    public final JSONObject setGcmId() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_00_Set_GCM.php?";

        // Sends the app's current push registration id as gcmID alongside the common fields.
        requestParams = "gcmID=" + chillX.getGcmRegId();

        final Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, requestParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObject;
    }

}
