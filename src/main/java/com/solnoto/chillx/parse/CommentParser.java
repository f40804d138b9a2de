/*
 * Maps comment JSON onto ItemFeedback objects and reads the boolean "success" flag of action
 * responses. parseComments walks the "comments" array and hands each element to parseComment,
 * while updateComment copies the server-assigned id, parent, user name and time back into an
 * existing comment. Every method catches JSONException, prints it and returns whatever was built,
 * or false.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.ItemFeedback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser
{
    private static final String TAG = CommentParser.class.getSimpleName();

    public static List<ItemFeedback> parseComments(JSONObject jsonObj)
    {
        List<ItemFeedback> comments = new ArrayList<>();

        try
        {
            final JSONArray jsonComments = jsonObj.getJSONArray("comments");
            for (int i = 0; i < jsonComments.length(); i++)
            {
                // parseComment never returns null, so each array element yields one entry even
                // when its fields failed to parse.
                comments.add(parseComment(jsonComments.getJSONObject(i)));
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return comments;
    }

    private static ItemFeedback parseComment(final JSONObject jsonComment)
    {
        final ItemFeedback comment = new ItemFeedback();

        // Keys are read in order and a failure skips the rest, e.g. a missing "likeCount" leaves
        // sequence through description set while season and the later fields keep their defaults.
        try
        {
            comment.sequence = (jsonComment.getInt("commentId"));
            comment.count = (jsonComment.getInt("videoId"));
            comment.title = (jsonComment.getString("userName"));
            comment.url = (jsonComment.getString("photoUrl"));
            comment.description = (jsonComment.getString("commentText"));
            comment.season = (jsonComment.getInt("likeCount"));
            comment.episodeNumber = (jsonComment.getInt("dislikeCount"));
            comment.sourceId = (jsonComment.getInt("replyCount"));
            comment.duration = (jsonComment.getInt("parentCommentId"));
            comment.timestamp = (jsonComment.getLong("time"));
            comment.rating = (ItemFeedback.Rating.fromValue(jsonComment.getInt("actionType")));
            comment.hidden = (jsonComment.getBoolean("userComment"));
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return comment;
    }

    public static boolean updateComment(JSONObject jsonObj, ItemFeedback comment)
    {
        boolean success = false;

        try
        {
            // success is read first, so a missing flag returns false with the comment untouched;
            // if the flag is present but a later key is missing, the comment is partly updated and
            // the flag's value is still returned.
            success = jsonObj.getBoolean("success");
            comment.sequence = (jsonObj.getInt("commentId"));
            comment.duration = (jsonObj.getInt("parentCommentId"));
            comment.title = (jsonObj.getString("userName"));
            comment.timestamp = (jsonObj.getLong("time"));
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return success;
    }

    public static boolean isSuccessful(final JSONObject json) {
        boolean success = false;

        try {
            // A missing "success" key or a value that is not a boolean gives false.
            success = json.getBoolean("success");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return success;
    }

    public static boolean isSuccessfulResponse(JSONObject jsonObject)
    {
        boolean success = false;

        try
        {
            success = jsonObject.getBoolean("success");
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return success;
    }
}
