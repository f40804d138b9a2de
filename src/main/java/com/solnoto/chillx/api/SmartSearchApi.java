/*
 * Sends the stored search letters to the smart-search endpoint as a form-encoded POST and returns
 * the reply when it is a JSONObject. The constructor stores the letters, and fetchSmartSearch
 * reads them, assigns the inherited requestUrl, then calls sendRequest.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SmartSearchApi extends ApiRequest {

    @SuppressWarnings("unused")
    private static final String TAG = SmartSearchApi.class.getSimpleName();

    private String searchLetters;

    public SmartSearchApi(final ChillX app, String searchLetters) {
        super(app);
        this.searchLetters = searchLetters;
    }

    /**
     * Fetches smart search results
     */
    public final JSONObject fetchSmartSearch() throws ClassCastException, NoSuchAlgorithmException, IOException {

        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_09_Get_SmartSearch.php?";

        // searchLetters is form-encoded as text, so null is sent as the text "null".
        pageCont = "SearchLetters=" + formValue(searchLetters);

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, pageCont);

        JSONObject jsonResponse;
        // A reply of any other type is logged and the ClassCastException is rethrown to the
        // caller.
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
        return jsonResponse;
    }

}
