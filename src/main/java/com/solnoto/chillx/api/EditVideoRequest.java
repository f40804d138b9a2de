/*
 * Edits or deletes a video through the upload service. Both methods point requestUrl at uploadUrl,
 * switch to a JSON body, build an object from the VideoItem given at construction and post it.
 * sendRequest then merges the common fields into that same JSON. Both return the server's
 * JSONObject, or log and rethrow a ClassCastException when the reply is not one.
 */
package com.solnoto.chillx.api;

import android.text.TextUtils;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditVideoRequest extends ApiRequest {

    /**
     * The same object passed to super, so it and chillX are interchangeable.
     */
    private final ChillX app;
    private VideoItem video;
    private final String userIdKey = "userId";
    private final String titleKey = "title";
    private final String descriptionKey = "description";
    private final String categoriesKey = "categories";
    private final String languageKey = "language";
    private final String privacyKey = "privacy";
    private final String videoIdKey = "videoId";

    public EditVideoRequest(final ChillX app, final VideoItem video) {
        super(app);
        this.app = app;
        this.video = video;
    }

    public final JSONObject editVideo() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = uploadUrl + chillX.getApiVersionString() + "/editVideo";
        // Must come before sendRequest. Otherwise the JSON text would be treated as form
        // parameters and get "&Lang=..." appended to it.
        switchToJson();

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(userIdKey, UserPrefs.getInstance(app).getUserId());
            // VideoItem's getter names do not match the keys: title comes from getDescription and
            // description from getSubtitle.
            jsonObject.put(titleKey, video.getDescription());
            jsonObject.put(descriptionKey, video.getSubtitle());

            List<Integer> categoryIds = new ArrayList<>();
            for (Category category : video.genres) {
                categoryIds.add(category.id);
            }

            // Category ids joined with commas, so ids 3 and 7 give "3,7" and no genres give an
            // empty string. video.genres must not be null.
            jsonObject.put(categoriesKey, TextUtils.join(",", categoryIds));
            jsonObject.put(languageKey, video.language5);

            jsonObject.put(privacyKey, String.valueOf(video.quality.code));
            jsonObject.put(videoIdKey, video.getFileId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Object object = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, jsonObject.toString());
        JSONObject resultObject = null;
        try {
            resultObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return resultObject;
    }

    /**
     * Sends only videoId, plus the common fields that sendRequest merges in.
     */
    public final JSONObject deleteVideo() throws ClassCastException, NoSuchAlgorithmException, IOException {
        requestUrl = uploadUrl + chillX.getApiVersionString() + "/deleteVideo";
        switchToJson();

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(videoIdKey, video.getFileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Object object = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, jsonObject.toString());
        JSONObject resultObject = null;
        try {
            resultObject = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return resultObject;
    }

}
