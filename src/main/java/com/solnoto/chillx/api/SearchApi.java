/*
 * Builds form-encoded POST bodies for three search endpoints, sends each through the inherited
 * sendRequest, and returns the reply only when it is a JSONObject. Each of the three constructors
 * fills a different subset of the fields. Each fetch method reads only the fields its endpoint
 * takes, so calling a method on an instance built by another constructor sends 0 or null for
 * fields that were never set. Every fetch method assigns the inherited requestUrl before calling
 * sendRequest.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SearchApi extends ApiRequest {
    @SuppressWarnings("unused")
    private static final String TAG = SearchApi.class.getSimpleName();

    private String keyword;

    private int startIndex;

    private int parentId;

    private int contentId;

    private int offerId;

    /**
     * Used for tag results: keyword, paging start and the two IDs are set, while offerId stays 0.
     */
    public SearchApi(final ChillX app, String keyword, int startIndex, int parentId, int contentId) {
        super(app);
        this.keyword = keyword;
        this.startIndex = startIndex;
        this.parentId = parentId;
        this.contentId = contentId;
    }

    /**
     * Sets only the keyword, which is all fetchSearchResults reads.
     */
    public SearchApi(final ChillX app, String key) {
        super(app);
        this.keyword = key;

    }

    /**
     * Used for offer contents; keyword stays null and parentId and contentId stay 0.
     */
    public SearchApi(final ChillX app, int offerId, int startIndex) {
        super(app);
        this.offerId = offerId;
        this.startIndex = startIndex;
    }

    /**
     * Fetches search results
     */
    public final JSONObject fetchSearchResults() throws ClassCastException, NoSuchAlgorithmException, IOException {

        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_10_Get_SearchResults.php?";

        // Only the keyword goes into this body; startIndex and the ID fields are not sent.
        pageCont = "KeyWord=" + formValue(keyword);

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED,
                pageCont);

        JSONObject jsonResponse;
        // A reply that is not a JSONObject is logged together with the exception, and the
        // ClassCastException is rethrown, so callers get either a JSONObject or an exception.
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
        return jsonResponse;
    }

    /**
     * Fetches tag results
     */
    public final JSONObject fetchTagResults() throws ClassCastException, NoSuchAlgorithmException, IOException {

        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_07_Get_TagResults.php?";
        // Pages hold ten items, inclusive at both ends: StartIndex 0 gives EndIndex 9, and
        // StartIndex 10 gives 19.
        int endIndex = startIndex + 10 - 1;
        pageCont = "KeyWord=" + formValue(keyword) + "&StartIndex=" + startIndex + "&EndIndex=" + endIndex + "&ParentID=" + parentId;
        // ContentID is optional, and a contentId of 0 keeps it out of the body.
        if (contentId != 0) {
            pageCont += "&ContentID=" + contentId;
        }

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED,
                pageCont);

        JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
        return jsonResponse;
    }

    public final JSONObject fetchOfferContents() throws ClassCastException, NoSuchAlgorithmException, IOException {
        String pageCont;

        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_11_Get_OffersContents.php?";
        int endIndex = startIndex + 10 - 1;
        // Uses the same ten-item inclusive window as tag results, keyed by offer ID instead of
        // keyword.
        pageCont = "OfferID=" + offerId + "&StartIndex=" + startIndex + "&EndIndex=" + endIndex;

        Object response = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED,
                pageCont);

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
