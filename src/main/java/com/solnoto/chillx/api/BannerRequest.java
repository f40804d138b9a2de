/*
 * Fetches banner data by posting only the common form parameters to the banner endpoint under
 * baseUrl and the app's API version. A reply that is not a JSONObject is logged and its
 * ClassCastException rethrown, while network failures return an empty JSONObject.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class BannerRequest extends ApiRequest {
    private static String logTag = BannerRequest.class.getSimpleName();

    public BannerRequest(final ChillX chillX) {
        super(chillX);
    }

    public final JSONObject getBanner() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_05_Get_BannerCall.php?";
        final Object object = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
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
