/*
 * Posts user actions to two endpoints: setUserActions takes a JSONObject and translateUserActions
 * takes a JSONArray. In both, the JSON is serialized with toString, URL-encoded as UTF-8 and sent
 * as the UserActions form field. The reply is returned only when it is a JSONObject; otherwise it
 * is logged and the ClassCastException is rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserActionApi extends ApiRequest {

    public UserActionApi(final ChillX app) {
        super(app);
    }

    /**
     * A null actions argument fails at toString with a NullPointerException before any request is
     * made.
     */
    public final JSONObject setUserActions(JSONObject actions) throws ClassCastException, NoSuchAlgorithmException,
            IOException {

        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_19_Set_UserActions.php?";

        // The JSON text is URL-encoded before it is appended to the form body.
        pageCont = "UserActions=" + URLEncoder.encode(actions.toString(), "UTF-8");

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED,
                pageCont);
        JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }

        return jsonResponse;
    }

    public final JSONObject translateUserActions(JSONArray actions)
            throws ClassCastException, NoSuchAlgorithmException, IOException {
        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_23_TranslateUserActions.php?";

        // Encoded the same way as in setUserActions; only the endpoint and the JSON container type
        // differ.
        pageCont = "UserActions=" + URLEncoder.encode(actions.toString(), "UTF-8");

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED,
                pageCont);
        JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }

        return jsonResponse;
    }
}
