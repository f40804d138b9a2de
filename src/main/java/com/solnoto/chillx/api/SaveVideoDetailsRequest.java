/*
 * Posts a video's details as JSON to the upload service's saveVideoDetails endpoint. It maps
 * VideoItem fields onto the keys the server reads and relies on sendRequest to merge in the common
 * fields. It returns the reply as a JSONObject, or logs and rethrows a ClassCastException when the
 * reply is not one.
 */
package com.solnoto.chillx.api;

import android.text.TextUtils;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.VideoItem;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveVideoDetailsRequest extends ApiRequest{

    private static final String logTag = SaveVideoDetailsRequest.class.getSimpleName();
    private VideoItem video;

    public SaveVideoDetailsRequest(final ChillX chillX, final VideoItem video) {
        super(chillX);
        this.video = video;
    }

    public final JSONObject saveVideoDetails() throws IOException, NoSuchAlgorithmException {
        requestUrl = uploadUrl + chillX.getApiVersionString() + "/saveVideoDetails";
        switchToJson();

        final JSONObject jsonObject = new JSONObject();

        try {
            // No userId key is put here; the common fields merged by sendRequest carry it.
            jsonObject.put("title", video.getDescription());
            jsonObject.put("description", video.getSubtitle());

            final List<Integer> categoryIds = new ArrayList<>();
            for (Category category : video.genres) {
                categoryIds.add(category.id);
            }
            // Comma-joined category ids, for example "3,7"; video.genres must not be null.
            jsonObject.put("categories", TextUtils.join(",", categoryIds));
            jsonObject.put("language", video.language5);

            jsonObject.put("privacy", String.valueOf(video.quality.code));
            // Duration and channelId are sent as strings, while isExternalUrl below stays a JSON
            // boolean taken from isLocal.
            jsonObject.put("duration", String.valueOf(video.duration));
            jsonObject.put("channelId", String.valueOf(video.media.id));

            // The video link comes from getLabel and the thumbnail from getDescription2.
            jsonObject.put("url", video.getLabel());
            jsonObject.put("thumbImageUrl", video.getDescription2());
            jsonObject.put("isExternalUrl", video.isLocal);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Object object = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, jsonObject.toString());
        JSONObject jsonObjectFromServer = null;
        try {
            jsonObjectFromServer = (JSONObject) object;
        } catch (ClassCastException e) {
            logError(object, e);
            throw e;
        }

        return jsonObjectFromServer;
    }
}
