/*
 * Builds form-encoded POST requests for content listings under baseUrl plus the API version. Each
 * returns the reply as a JSONObject, or logs it and rethrows the ClassCastException.
 * getAllCategories reads the public parentId, contentId, genreId and startIndex fields, so callers
 * set those before calling. The item-based calls take their ids from a MediaItem, and
 * getHomeContent gathers the stored location, a cached dynamic value, the IMEI and the advertising
 * id.
 */
package com.solnoto.chillx.api;

import android.app.Activity;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.LocationPrefs;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.util.DeviceUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ContentApi extends ApiRequest
{
    private static final String tag = ContentApi.class.getSimpleName();

    /**
     * Filter inputs for getAllCategories; a value of 0 leaves that parameter out of the query.
     */
    public int parentId;
    public int contentId;
    public int genreId;
    public int startIndex;

    public ContentApi(ChillX app)
    {
        super(app);
    }

    public final JSONObject getAllCategories(boolean forMe)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_03_Get_AllCategories.php?";

        // A parameter gets a leading & only when params already has text, so the string never
        // starts with &. Example: parentId 5, contentId 0, genreId 3, startIndex 20 and forMe true
        // give ParentID=5&GenreID=3&StartIndex=20&EndIndex=29&RecType=ForYou.
        String params = "";
        if (parentId != 0)
        {
            params += "ParentID=" + parentId;
        }

        if (contentId != 0)
        {
            if (params.isEmpty())
            {
                params += "ContentID=" + contentId;
            }
            else
            {
                params += "&ContentID=" + contentId;
            }
        }

        // StartIndex and EndIndex are sent only together with a genre, as a page of ten whose end
        // is start plus 9.
        if (genreId != 0)
        {
            if (params.isEmpty())
            {
                params += "GenreID=" + genreId + "&StartIndex=" + startIndex + "&EndIndex=" + (startIndex + 10 - 1);
            }
            else
            {
                params += "&GenreID=" + genreId + "&StartIndex=" + startIndex + "&EndIndex=" + (startIndex + 10 - 1);
            }
        }

        if (forMe)
        {
            if (params.isEmpty())
            {
                params += "RecType=ForYou";
            }
            else
            {
                params += "&RecType=ForYou";
            }
        }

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

    public final JSONObject getContentDetails(MediaItem item)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_25_Get_MainAndTagsContentDetails.php?";

        String params = "";
        params += "PContentID=" + item.getFileId();
        // UGC_Content is 1 when the item is a VideoItem and 0 for any other MediaItem.
        params += "&UGC_Content=" + (item instanceof VideoItem ? 1 : 0);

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
     * Sends the same two parameters as getContentDetails, but to the similar-content endpoint.
     */
    public final JSONObject getSimilarContent(MediaItem item)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_24_Get_SimilarContentDetails.php?";

        String params = "";
        params += "PContentID=" + item.getFileId();
        params += "&UGC_Content=" + (item instanceof VideoItem ? 1 : 0);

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

    public final JSONObject getHomeContent(Activity a, int startIndex)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_03_Get_HomeCall.php?";

        UserPrefs userPrefs = UserPrefs.getInstance(chillX);
        LocationPrefs location = userPrefs.getGeoLocation();

        String params = "";
        // The text location fields go through formValue, while latitude and longitude are appended
        // below as plain Float text.
        params += "City=" + formValue(location.city);
        params += "&Region=" + formValue(location.region);
        params += "&Country=" + formValue(location.country);
        params += "&Countrycode=" + formValue(location.countryCode);
        params += "&Zipcodecode=" + formValue(location.zip);
        params += "&isp=" + formValue(location.isp);
        params += "&latitude=" + Float.valueOf(location.latitude);
        params += "&longitude=" + Float.valueOf(location.longitude);
        // Only the key is written here; its value is appended below, once dynamic has been
        // settled.
        params += "&Dynamic=";

        // dynamic is cached on the app object. While it is 0, each call rereads it from
        // CINE_PREFS, with 0 as the default when nothing is stored.
        if (chillX.dynamic == 0)
        {
            chillX.dynamic = chillX.getSharedPreferences("CINE_PREFS", ChillX.MODE_PRIVATE).getInt("dynamic", 0);
        }
        params += chillX.dynamic;
        params += "&IMEI=" + userPrefs.getImei(a);
        // Unlike getAllCategories, this sends one page index rather than a start and end pair.
        params += "&PageIndex=" + startIndex;
        params += "&GAId=" + DeviceUtils.getAdvertisingId(chillX);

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
