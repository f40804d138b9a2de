/*
 * Sends comment requests to the JSON service for the one ItemFeedback given at construction, and
 * adds the isUgc flag to every body. Each method sets requestUrl, calls switchToJson, puts its
 * keys into the shared params field and POSTs it. A reply that is not a JSONObject is logged and
 * its ClassCastException rethrown. The ids come from ItemFeedback fields as they stand: count is
 * the video id, duration the parent comment id, sequence the comment id and description the text.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.ItemFeedback;
import com.solnoto.chillx.model.UserPrefs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentApi extends ApiRequest
{
    /**
     * One JSONObject is reused by every call on this instance, so keys put by an earlier call are
     * still present when a later call sends it.
     */
    private JSONObject params = new JSONObject();
    private final String userIdKey = "userId";
    private final String videoIdKey = "videoId";
    private final String commentTextKey = "commentText";
    private final String commentIdKey = "commentId";
    private final String actionTypeKey = "actionType";
    private final String parentCommentIdKey = "parentCommentId";
    /**
     * The body key is literally isUGCKey, with the Key suffix.
     */
    private final String isUgcKey = "isUGCKey";

    private final ChillX app;
    private ItemFeedback comment = null;

    /**
     * Sent unchanged as isUGCKey in every request body.
     */
    private int isUgc;

    public CommentApi(ChillX app, ItemFeedback comment, int isUgc)
    {
        super(app);
        this.app = app;
        this.comment = comment;
        this.isUgc = isUgc;
    }

    /**
     * Body: current user id, the video id from comment.count, the parent id from comment.duration,
     * and isUgc.
     */
    public final JSONObject getVideoComments()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/getVideoComments";
        switchToJson();

        try
        {
            params.put(userIdKey, UserPrefs.getInstance(app).getUserId());
            params.put(videoIdKey, comment.count);
            params.put(parentCommentIdKey, comment.duration);
            params.put(isUgcKey, isUgc);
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
     * Adds commentText from comment.description to the same ids that getVideoComments sends.
     */
    public final JSONObject saveComment()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/saveComment";
        switchToJson();

        try
        {
            params.put(userIdKey, UserPrefs.getInstance(app).getUserId());
            params.put(videoIdKey, comment.count);
            params.put(commentTextKey, comment.description);
            params.put(parentCommentIdKey, comment.duration);
            params.put(isUgcKey, isUgc);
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
     * actionType is passed through as given; the comment is identified by comment.sequence.
     */
    public final JSONObject saveCommentAction(int actionType)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/saveCommentAction";
        switchToJson();

        try
        {
            params.put(userIdKey, UserPrefs.getInstance(app).getUserId());
            params.put(commentIdKey, comment.sequence);
            params.put(actionTypeKey, actionType);
            params.put(isUgcKey, isUgc);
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
     * Puts no userId of its own, only the comment id from comment.sequence and isUgc.
     */
    public final JSONObject deleteComment()
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = serviceUrl + chillX.getApiVersionString() + "/deleteComment";
        switchToJson();

        try
        {
            params.put(commentIdKey, comment.sequence);
            params.put(isUgcKey, isUgc);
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
