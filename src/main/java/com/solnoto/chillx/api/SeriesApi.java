/*
 * Builds the series requests. Each method sets requestUrl to a versioned form endpoint under
 * baseUrl, sends one form-encoded POST with a single parameter, and returns the reply as a
 * JSONObject; any other reply is logged and its ClassCastException rethrown. getSeriesHome and
 * getSimilarSeries send the ResultGroup's file id as PContentID, and getSeriesTagResults sends the
 * pack type's value as IsSeries.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class SeriesApi extends ApiRequest
{
    public SeriesApi(ChillX app)
    {
        super(app);
    }

    /**
     * Only resultGroup.getFileId() is read from the group; it becomes the single PContentID
     * parameter.
     */
    public final JSONObject getSeriesHome(ResultGroup resultGroup)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_27_Get_HomeCall_Series.php?";

        String params = "";
        params += "PContentID=" + resultGroup.getFileId();

        Object obj = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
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

    /**
     * Sends the same PContentID parameter as getSeriesHome, but to the similar-series endpoint.
     */
    public final JSONObject getSimilarSeries(ResultGroup resultGroup)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_24_Get_SimilarContentDetails_Series.php?";

        String params = "";
        params += "PContentID=" + resultGroup.getFileId();

        Object obj = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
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

    public final JSONObject getSeriesTagResults(MediaItem.PackType packType)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_28_Get_Series_TagResults.php?";

        String params = "";
        // packType.value is appended in its default text form as the only parameter.
        params += "IsSeries=" + packType.value;

        Object obj = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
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
