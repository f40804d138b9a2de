/*
 * Fetches trending tags and search trends from two endpoints, both keyed by a parent ID. The
 * filters are public fields that the caller sets after construction and before calling a fetch
 * method; unset fields stay 0 or null. Replies that are not JSONObjects are logged and the
 * ClassCastException is rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class TrendingApi extends ApiRequest {

    public int parentId;
    public int genreId;
    public String keyword;

    public TrendingApi(final ChillX app) {
        super(app);
    }

    public final JSONObject fetchTrendingTags() throws ClassCastException, NoSuchAlgorithmException, IOException {
        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_04_Get_TrendingTags.php?";

        pageCont = "ParentID=" + parentId;
        // GenreID and KeyWord are optional: a genreId of 0 or a null keyword leaves them out. The
        // keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b".
        if (genreId != 0) {
            pageCont += "&GenreID=" + genreId;
        }
        if (this.keyword != null) {
            pageCont += "&KeyWord=" + URLEncoder.encode(this.keyword, "UTF-8");
        }
        Object response = sendRequest(HttpMethod.POST,
                ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, pageCont);

        JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
        return jsonResponse;
    }

    public final JSONObject fetchSearchTrends() throws ClassCastException, NoSuchAlgorithmException, IOException {

        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_08_Get_SearchTrends.php?";

        // Only ParentID is sent here; genreId and keyword are not read.
        pageCont = "ParentID=" + parentId;

        Object response = sendRequest(HttpMethod.POST,
                ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, pageCont);

        JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
        return jsonResponse;
    }
}
