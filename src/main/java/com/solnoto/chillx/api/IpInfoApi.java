/*
 * Fetches IP information with one form-encoded POST, with no body, to ipInfoUrl, with the key in
 * the query string. The reply comes back as a JSONObject, or is logged and its ClassCastException
 * rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class IpInfoApi extends ApiRequest
{
    private static final String tag = IpInfoApi.class.getSimpleName();

    public IpInfoApi(ChillX app)
    {
        super(app);
    }

    public final JSONObject getIpInfo()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = ipInfoUrl + "?key=YOUR_IP_API_KEY";
        // Set before sendRequest, as in GeoIpApi; unlike there, useBasicAuth is not switched on
        // here.
        useParams = false;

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
