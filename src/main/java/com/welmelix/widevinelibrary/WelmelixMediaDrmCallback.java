/*
 * Acquires NCG licenses for the DRM session on ExoPlayer's key-request path. executeKeyRequest
 * chooses the URL and merges request properties, then passes them to requestLicense.
 * requestLicense reads a content id and a temporary flag from the request body as JSON, takes
 * user, site and oid values from the properties, and asks the NCG agent to acquire the license.
 * The license stays with the agent and the returned key bytes are empty. A server rejection is
 * rethrown as WelmelixServerResponseException.
 */
package com.welmelix.widevinelibrary;

import android.text.TextUtils;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2SdkFactory;
import com.inka.ncg2.Ncg2ServerResponseErrorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link MediaDrmCallback} that acquires licenses through the NCG agent.
 */
public class WelmelixMediaDrmCallback implements MediaDrmCallback {

    private static final String logTag = "welmelix_ncg_core";

    /**
     * Static headers shared by every instance and filled once by the initializer below;
     * executeKeyRequest adds them only when the scheme UUID is PlayReady.
     */
    private static final Map<String, String> defaultHeaders;
    static {
        defaultHeaders = new HashMap<>();
        defaultHeaders.put("Content-Type", "text/xml");
        defaultHeaders.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    }

    private final com.google.android.exoplayer2.h.q.b_2 httpDataSourceFactory;
    private final String licenseUrl;
    private final Map<String, String> extraHeaders;

    public WelmelixMediaDrmCallback(String licenseUrl, com.google.android.exoplayer2.h.q.b_2 httpDataSourceFactory) {
        this(licenseUrl, httpDataSourceFactory, null);
    }

    public WelmelixMediaDrmCallback(String licenseUrl, com.google.android.exoplayer2.h.q.b_2 httpDataSourceFactory,
                                    Map<String, String> extraHeaders) {

        this.httpDataSourceFactory = httpDataSourceFactory;
        this.licenseUrl = licenseUrl;
        // Copies into a map this object owns, so putHeader never touches the caller's map and a
        // null argument gives an empty map.
        this.extraHeaders = new HashMap<>();

        if (extraHeaders != null) {
            this.extraHeaders.putAll(extraHeaders);
        }
    }

    /**
     * Headers stored here are also the source of the user_id, site_id and oid values that
     * requestLicense reads from the merged properties; writes lock the map itself.
     */
    public void putHeader(String key, String newHeaderValue) {
        com.google.android.exoplayer2.i.a_2.a(key);
        com.google.android.exoplayer2.i.a_2.a(newHeaderValue);

        synchronized (this.extraHeaders) {
            this.extraHeaders.put(key, newHeaderValue);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The request data is decoded with the platform charset and appended as a signedRequest
        // query parameter; requestLicense then gets an empty body and no properties.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return requestLicense(url, new byte[0], null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {

        String url = request.getDefaultUrl();

        // The session's WelmelixKeyRequest always returns a null default URL, so for that path the
        // constructor's licenseUrl is the one used.
        if (TextUtils.isEmpty(url)) {
            url = this.licenseUrl;
        }

        Map<String, String> requestProperties = new HashMap<>();

        // Later putAll calls overwrite earlier keys: for PlayReady, Content-Type goes from
        // application/octet-stream to text/xml, and an extra header named Content-Type would
        // replace both.
        requestProperties.put("Content-Type", "application/octet-stream");
        // Add standard request properties for supported schemes.
        if (com.google.android.exoplayer2.C.PLAYREADY_UUID.equals(uuid)) {
            requestProperties.putAll(defaultHeaders);
        }

        // Add additional request properties.
        if (extraHeaders != null) {
            requestProperties.putAll(extraHeaders);
        }

        return requestLicense(url, request.getData(), requestProperties);
    }

    /**
     * Gets its inputs from two places: the JSON body supplies cid and temporary, and the merged
     * properties supply the ids, so a body such as {"cid":"c1","temporary":true} asks the agent
     * for a temporary license for c1.
     */
    private byte[] requestLicense(String url, byte[] postData, Map<String, String> requestProperties) throws IOException, JSONException, WelmelixServerResponseException, Ncg2Exception {

        try {

            String txt = new String(postData, "UTF-8");
            JSONObject jObject = new JSONObject(txt);

            String cid = jObject.getString("cid");
            boolean isTemporary = jObject.getBoolean("temporary");

            final String USERID = "user_id";
            final String SITE_ID = "site_id";
            final String OID = "oid";
            // A key that was never set yields null, and that null is passed to the agent
            // unchanged.
            String userId = requestProperties.get(USERID);
            String siteId = requestProperties.get(SITE_ID);
            String oid = requestProperties.get(OID);

            Ncg2SdkFactory.getNcgAgentInstance().acquireLicenseByCID(cid, userId, siteId, oid, url, isTemporary);

            // No key bytes are returned because the license is held by the NCG agent; the
            // session's onKeyResponse checks that agent's validity result instead of using these
            // bytes.
            return new byte[0];

        } catch (JSONException e) {
            throw e;
        } catch (Ncg2ServerResponseErrorException e) {

            String message = e.getServerErrorMsg();
            int errorCode = e.getServerErrorCode();

            final String msg = "server response\n" + "message : " + message + "\n" + "errorCode : " + errorCode;

            // A server rejection becomes a WelmelixServerResponseException carrying its code and
            // message. The session receives it as the key response and dispatches it as an error.
            throw new WelmelixServerResponseException(errorCode, message);

        } catch (Ncg2Exception e) {
            throw e;
        }
    }
}
