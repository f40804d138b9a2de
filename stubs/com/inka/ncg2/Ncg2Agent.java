package com.inka.ncg2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the INKA NCG2 SDK's DRM agent (the SDK is not served; it plays the part of a DRM
 * device). It keeps its state in memory, asks the licence server named by the caller for a
 * licence by content id and reports the server's refusal. It can verify no licence, so it stores
 * none: every content stays without a valid licence and no decryption key is ever set.
 */
public final class Ncg2Agent {

    public enum OfflineSupportPolicy {
        OfflineSupport, OfflineNotSupport;

        private int countOfExecutionLimit;

        public void setCountOfExecutionLimit(int count) {
            countOfExecutionLimit = count;
        }
    }

    public enum LicenseValidation {
        ValidLicense, NotExistLicense, ExpiredLicense, BeforeStartDate, ExceededPlayCount,
        ExternalDeviceDisallowed, RootedDeviceDisallowed, DeviceTimeModified, OfflineNotSupported,
        OfflineStatusTooLong, ScreenRecorderDetected;

        private final HashMap<String, String> extraData = new HashMap<>();

        public HashMap<String, String> getExtraData() {
            return extraData;
        }
    }

    /** Licence details of a content. */
    public static final class LicenseInformation {
        public String playStartDate = "";
        public String playEndDate = "";
        public String playVerificationMethod = "";
        public int playDurationHour;
        public int playTotalCount = -1;
        public int playRemainCount = -1;
        public int abnormal_device;
        public int opt_externalDisplay;
    }

    /** CENC decryption with the key of a content's licence. */
    public final class NcgCenc {
        private boolean prepared;
        private String contentId;

        public void prepareCencDecrypt() {
            prepared = true;
        }

        public void setLicense(String cid, String userKey) throws Ncg2Exception {
            if (!prepared || checkLicenseValidByCID(cid) != LicenseValidation.ValidLicense) {
                throw new Ncg2CencException("No valid licence for " + cid);
            }
            contentId = cid;
        }

        public void clearCencDecrypt() {
            prepared = false;
            contentId = null;
        }
    }

    private final Map<String, Boolean> licenses = new HashMap<>();
    private final NcgCenc cenc = new NcgCenc();
    private boolean initialized;
    private OfflineSupportPolicy policy;

    Ncg2Agent() {
    }

    public synchronized void init(Context context, OfflineSupportPolicy policy) throws Ncg2Exception {
        if (context == null) {
            throw new Ncg2Exception("No context");
        }
        this.policy = policy;
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * This does nothing here, unlike the NCG2 SDK, where it turns on the agent's logging.
     */
    public void enableLog() {
    }

    public NcgCenc getNcgCenc() {
        return cenc;
    }

    public synchronized LicenseValidation checkLicenseValidByCID(String cid) throws Ncg2Exception {
        return licenses.containsKey(cid) ? LicenseValidation.ValidLicense : LicenseValidation.NotExistLicense;
    }

    /**
     * Posts the request to the licence server as JSON (cid, user_id, site_id, oid, temporary). A
     * JSON answer with "errorCode" is the server's refusal; any other answer is no licence this
     * agent can verify.
     */
    public void acquireLicenseByCID(String cid, String userId, String siteId, String oid, String url, boolean temporary)
            throws Ncg2Exception {
        if (!isInitialized()) {
            throw new Ncg2Exception("Agent not initialized");
        }
        String answer;
        try {
            JSONObject request = new JSONObject();
            request.put("cid", cid);
            request.put("user_id", userId);
            request.put("site_id", siteId);
            request.put("oid", oid);
            request.put("temporary", temporary);
            answer = post(url, request.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new Ncg2Exception("Licence request failed", e);
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.has("errorCode")) {
                throw new Ncg2ServerResponseErrorException(json.getInt("errorCode"), json.optString("message"));
            }
        } catch (JSONException e) {
            // not JSON: falls through to the verification below
        }
        // Every path here ends in an exception and no entry is ever put in licenses, so
        // checkLicenseValidByCID keeps answering NotExistLicense. The NCG2 SDK instead stores the
        // licence the server issues, and later checks find it valid.
        throw new Ncg2InvalidLicenseException("Licence for " + cid + " could not be verified");
    }

    public synchronized void removeLicenseByCID(String cid) throws Ncg2Exception {
        licenses.remove(cid);
    }

    public synchronized void removeAllTemporaryLicense() {
        licenses.values().removeIf(Boolean.TRUE::equals);
    }

    public void updateSecureTime() throws Ncg2Exception {
        if (!isInitialized()) {
            throw new Ncg2Exception("Agent not initialized");
        }
    }

    public LicenseInformation getLicenseInfoByCID(String cid, String userKey) throws Ncg2Exception {
        if (checkLicenseValidByCID(cid) != LicenseValidation.ValidLicense) {
            throw new Ncg2InvalidLicenseException("No licence for " + cid);
        }
        return new LicenseInformation();
    }

    private static String post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
                in.close();
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
