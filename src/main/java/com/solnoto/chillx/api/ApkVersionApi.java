/*
 * Asks the server for its APK version check with one form-encoded POST, with no body, to the
 * versioned V2_00 endpoint under baseUrl. The reply is handed back as a JSONObject. A reply of any
 * other type is logged with logError and its ClassCastException is rethrown to the caller.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ApkVersionApi extends ApiRequest
{
    private static String tag = ApkVersionApi.class.getSimpleName();

    public ApkVersionApi(ChillX app)
    {
        super(app);
    }

    public final JSONObject getApkVersionCheck()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_00_Get_ApkVersionCheck.php?";

        Object obj = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
        try
        {
            return (JSONObject) obj;
        }
        catch (ClassCastException e)
        {
            logError(obj, e);
            throw e;
        }
    }
}
