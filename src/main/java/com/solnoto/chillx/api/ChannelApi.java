/*
 * Wraps the channel endpoints of the JSON service. Each method first sets requestUrl to serviceUrl
 * plus the API version and an endpoint name, then calls switchToJson, builds a JSONObject body and
 * POSTs it with sendRequest. The reply must be a JSONObject; any other value is passed to logError
 * and the ClassCastException is rethrown. A JSONException while filling a body is only printed, so
 * the request still goes out with the keys put before the failure.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelApi extends ApiRequest
{

    /**
     * Kept for UserPrefs.getInstance, which supplies the userId sent by most calls here.
     */
    private final ChillX app;

    public ChannelApi(ChillX app)
    {
        super(app);
        this.app = app;
    }

    /**
     * Body carries the current user's id from UserPrefs next to ownerUserId exactly as passed in.
     */
    public final JSONObject getChannels(String ownerUserId)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getChannels";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", UserPrefs.getInstance(app).getUserId());
            params.put("ownerUserId", ownerUserId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Lists channels for the current user; the body carries only the userId from UserPrefs.
     */
    public final JSONObject getSubscribedChannels()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getSubscribedChannels";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", UserPrefs.getInstance(app).getUserId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Posts a null body, so no user id or filter is sent.
     */
    public final JSONObject getCategories()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getCategories";
        switchToJson();

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, null);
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
     * Only channel.id is read from the passed Channel; its other fields are not sent.
     */
    public final JSONObject getChannelDetails(Channel channel)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getChannelDetails";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("channelId", channel.id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Builds its body from channel.id and channel.ownerId only, with no paging keys.
     */
    public final JSONObject getChannelVideos(Channel channel)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getChannelVideos";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("channelId", channel.id);
            // Sends channel.ownerId as userId. The other calls here send the id from UserPrefs
            // instead.
            params.put("userId", channel.ownerId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Like getCategories, this posts a null body and sends no user id.
     */
    public final JSONObject getTopChannels()
            throws IOException, NoSuchAlgorithmException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getTopChannels";
        switchToJson();

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, null);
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
     * Sends whatever value channel.subscribed holds at call time, together with channel.id and the
     * current user id from UserPrefs.
     */
    public final JSONObject saveChannelAction(Channel channel)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/saveChannelAction";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", UserPrefs.getInstance(app).getUserId());
            params.put("channelId", channel.id);
            params.put("subscribed", channel.subscribed);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Names the channel by channel.id and the acting user by the UserPrefs id.
     */
    public final JSONObject deleteChannel(Channel channel)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/deleteChannel";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", UserPrefs.getInstance(app).getUserId());
            params.put("channelId", channel.id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
     * Asks for one page of ten entries. endIndex is start plus 9, so startIndex 0 requests 0 to 9
     * and startIndex 10 requests 10 to 19.
     */
    public final JSONObject getChannelTabs(int startIndex, boolean forMe)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getChannelTabs";
        switchToJson();

        JSONObject params = new JSONObject();
        try
        {
            // recType is put only when forMe is true; otherwise the key is absent from the body.
            if (forMe)
            {
                params.put("recType", MediaItem.SortOrder.ForYou.name());
            }

            params.put("startIndex", startIndex);
            // A startIndex within 9 of Integer.MAX_VALUE would wrap this sum to a negative
            // endIndex.
            params.put("endIndex", startIndex + 10 - 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object obj = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, params.toString());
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
