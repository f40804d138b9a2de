/*
 * Looks up location from the geo IP service. The URL is geoIpUrl followed by the query stored in
 * the user's saved geolocation, and the request is a GET with no body. The reply is returned as a
 * JSONObject, or logged and its ClassCastException rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class GeoIpApi extends ApiRequest
{
    private static final String tag = GeoIpApi.class.getSimpleName();

    private ChillX app;

    public GeoIpApi(ChillX app)
    {
        super(app);
        this.app = app;
    }

    public final JSONObject getCountryFromGeoIp()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = geoIpUrl + UserPrefs.getInstance(app).getGeoLocation().query;
        // Both flags are inherited request state and are set before sendRequest runs this GET.
        useParams = false;
        useBasicAuth = true;

        Object obj = sendRequest(HttpMethod.GET, ContentType.APPLICATION_JSON, null);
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
