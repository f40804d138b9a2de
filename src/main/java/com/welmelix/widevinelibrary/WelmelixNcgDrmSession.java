/*
 * Implements both the DRM session manager and the session it hands out, with NCG CENC decryption
 * in place of a platform MediaCrypto. The first acquireSession starts a request thread, prepares
 * CENC decryption and calls loadLicense. If the agent already has a valid license, the keys are
 * loaded at once. Otherwise a JSON key request goes to KeyRequestHandler, which calls the
 * MediaDrmCallback on the request thread. The result returns through SessionEventHandler on the
 * playback looper to onKeyResponse, which checks the license again. Listener callbacks are posted
 * to callbackHandler, and the last releaseSession tears everything down and removes temporary
 * licenses.
 */
package com.welmelix.widevinelibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.inka.ncg2.Ncg2Agent;
import com.inka.ncg2.Ncg2CencException;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2InvalidLicenseException;
import com.inka.ncg2.Ncg2SdkFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WelmelixNcgDrmSession<T extends ExoMediaCrypto> implements DrmSession<T>, DrmSessionManager<T> {

    private static final String logTag = "welmelix_ncg_core";

    // States.
    private static final int STATE_ERROR = 0;
    /**
     * States are plain ints: 0 error, 1 idle, 2 opening, 3 opened and 4 opened with keys, as the
     * log lines beside each assignment name them.
     */
    private static final int STATE_IDLE = 1;

    /**
     * Runs on the playback looper and takes the results that KeyRequestHandler posts; it is
     * created on the first acquire and then kept for that looper.
     */
    SessionEventHandler eventHandler;

    /**
     * Counts acquireSession calls not yet matched by releaseSession; only the 0-to-1 change sets
     * things up and only the 1-to-0 change tears them down.
     */
    private int openCount;
    private int state;
    final UUID uuid;

    final MediaDrmCallback mediaDrmCallback;
    private DrmInitData.SchemeData schemeData;
    private DrmSession.DrmSessionException error;

    private Looper looper;
    private HandlerThread requestThread;
    /**
     * Either of these may be null, and listener callbacks are posted only when both are set.
     */
    private final Handler callbackHandler;
    private final WelmelixEventListener eventListener;
    private KeyRequestHandler requestHandler;

    private Context context;

    private final HashMap<String, String> requestProperties;

    private Uri licenseUri;
    private String contentId;
    private String userKey;

    /**
     * Agent obtained through the same factory call that WelmelixMediaDrmCallback uses to acquire
     * licenses.
     */
    private Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();

    public WelmelixNcgDrmSession(UUID uuid, MediaDrmCallback mediaDrmCallback, HashMap<String, String> optionalKeyRequestParameters,
                                 Handler eventHandler, WelmelixEventListener eventListener,
                                 Context context, Uri licenseUri, String contentId, String userKey) {

        this.uuid = uuid;
        this.mediaDrmCallback = mediaDrmCallback;
        this.requestProperties = optionalKeyRequestParameters;
        this.callbackHandler = eventHandler;
        this.eventListener = eventListener;
        this.context = context;
        this.licenseUri = licenseUri;
        this.contentId = contentId;
        this.userKey = userKey;

        state = STATE_IDLE;

        Log.e(logTag, "STATE_CLOSED");
    }

    @Override
    public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        com.google.android.exoplayer2.i.a_2.b(this.looper == null || this.looper == playbackLooper);
        // A second acquire before release returns this session as it is, with no new thread or
        // license check.
        if (++openCount != 1) {
            return this;
        }

        if (this.looper == null) {
            this.looper = playbackLooper;
            this.eventHandler = new SessionEventHandler(playbackLooper);
        }

        // Each first open starts a new request thread, which releaseSession quits.
        this.requestThread = new HandlerThread("DrmRequestHandler");
        this.requestThread.start();

        this.requestHandler = new KeyRequestHandler(requestThread.getLooper());
        this.schemeData = drmInitData.get(uuid);
        // If there is no scheme data for this UUID, the session ends in state 0 and the request
        // thread keeps running until the matching release.
        if (schemeData == null) {
            dispatchError(new IllegalStateException("Media does not support uuid: " + uuid));
            return this;
        }

        if (com.google.android.exoplayer2.i.u.a < 21) {
            // Below API 21, use the data parsed out of the PSSH atom.
            byte[] psshData = com.google.android.exoplayer2.c.d.h.a(schemeData.data, com.google.android.exoplayer2.C.WIDEVINE_UUID);
            if (psshData != null) {
                schemeData = new DrmInitData.SchemeData(com.google.android.exoplayer2.C.WIDEVINE_UUID, schemeData.mimeType, psshData);
            }
        }

        // Opening; prepareSession moves it to 3, and then to 4 once keys are set.
        state = 2;

        Log.e(logTag, "STATE_OPENING");

        prepareSession(true);

        return this;
    }

    @Override
    public void releaseSession(DrmSession<T> closedSession) {
        // Only the last matching release resets the session; earlier releases just decrement the
        // count.
        if (--openCount != 0) {
            return;
        }

        state = STATE_IDLE;

        eventHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        requestHandler = null;

        requestThread.quit();
        requestThread = null;

        schemeData = null;
        error = null;

        licenseUri = null;
        contentId = null;
        userKey = null;

        // CENC decrypt state is cleared, and temporary licenses are removed; those are the ones
        // requested with temporary true when the license URI starts with http.
        Ncg2Agent.NcgCenc cenc = ncgAgent.getNcgCenc();

        if (cenc != null) {
            cenc.clearCencDecrypt();
        }

        ncgAgent.removeAllTemporaryLicense();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public T getMediaCrypto() {
        // No MediaCrypto is supplied, and no secure decoder is required below; decryption is set
        // up through NcgCenc in prepareSession.
        return null;
    }

    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        return false;
    }

    @Override
    public DrmSession.DrmSessionException getError() {
        // The stored exception is reported only in state 0, so an error recorded while keys were
        // loaded (state 4) stays hidden.
        return state == STATE_ERROR ? error : null;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        return null;
    }

    public byte[] getOfflineLicenseKeySetId() {
        return new byte[0];
    }

    /**
     * Prepares CENC decryption before any license check, so any failure there, including a null
     * NcgCenc, becomes a dispatched error and state 0, and loadLicense is not reached.
     */
    private void prepareSession(boolean disableSecureDecoder) {

        try {

            Ncg2Agent.NcgCenc ncgCenc = ncgAgent.getNcgCenc();
            ncgCenc.prepareCencDecrypt();

            state = 3;
            Log.e(logTag, "STATE_OPENED");

            loadLicense();

        } catch (Exception e) {
            dispatchError(e);
        }
    }

    private void loadLicense() {
        try {

            // Checks the agent's local license first, so a valid stored license loads keys without
            // any network request; only the final else branch sends a key request.
            Ncg2Agent.LicenseValidation validation = ncgAgent.checkLicenseValidByCID(contentId);

            if (validation == Ncg2Agent.LicenseValidation.ValidLicense) {

                Ncg2Agent.NcgCenc ncgCenc = ncgAgent.getNcgCenc();
                ncgCenc.setLicense(contentId, userKey);

                state = 4;
                Log.e(logTag, "STATE_OPENED_WITH_KEYS");

                final Map licenseInfo = queryLicenseInfo(contentId, userKey);
                if(callbackHandler != null && eventListener != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onDrmKeysLoaded(licenseInfo);
                        }
                    });
                }

            } else if (validation == Ncg2Agent.LicenseValidation.DeviceTimeModified) {

                // When the secure time can be updated, the agent updates it and this call ends
                // there, with no key request and state left at 3.
                boolean result = WelmelixUtil.canUpdateSecureTime(context);
                if (!result) {
                    dispatchError(new DetectedDeviceTimeModifiedException());
                } else {
                    ncgAgent.updateSecureTime();
                }

            } else if(validation == Ncg2Agent.LicenseValidation.ScreenRecorderDetected) {
                // The agent supplies the recorder's app name and package in the extra data, and
                // the error message reports both.
                HashMap extraData = validation.getExtraData();
                String appName = (String)extraData.get("AppName");
                String appPackageName = (String)extraData.get("AppPackageName");

                String msg = String.format(
                        "ScreenRecorderDetected : \n" +
                                "AppName : [%s]\n" +
                                "PackageName : [%s]",
                        appName, appPackageName);

                dispatchError(new Exception(msg));

            } else if (validation == Ncg2Agent.LicenseValidation.ExpiredLicense) {
                dispatchError(new com.google.android.exoplayer2.drm.KeysExpiredException());
            } else {

                // The request body is JSON read back by WelmelixMediaDrmCallback.requestLicense,
                // not DRM key-request bytes. An "http" prefix gives a temporary license that
                // releaseSession removes; any other URI gives a persisted one.
                if (isHttpUri(licenseUri)) {

                    WelmelixKeyRequest keyRequest = new WelmelixKeyRequest();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cid", contentId);
                    jsonObject.put("temporary", true);

                    keyRequest.setBody(jsonObject.toString());

                    requestHandler.obtainMessage(1, keyRequest).sendToTarget();

                } else {

                    WelmelixKeyRequest keyRequest = new WelmelixKeyRequest();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cid", contentId);
                    jsonObject.put("temporary", false);

                    keyRequest.setBody(jsonObject.toString());

                    requestHandler.obtainMessage(1, keyRequest).sendToTarget();
                }
            }

        } catch (Exception e) {
            // Exceptions here are printed and not dispatched, so the state and listener stay as
            // they were set before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Gets either the callback's byte result or the exception KeyRequestHandler caught; exceptions
     * are dispatched as errors, and otherwise the agent is asked again whether the license is now
     * valid.
     */
    private void onKeyResponse(Object response) {
        // Only handled while the session is opened.
        if (state != 3 && state != 4) {
            return;
        }

        if (response instanceof WelmelixServerResponseException) {
            dispatchError((WelmelixServerResponseException)response);
        } else if (response instanceof Exception) {
            dispatchError((Exception) response);
        } else {

            try {

                // The bytes themselves are ignored; the license acquired by the callback is read
                // back from the agent by content id.
                Ncg2Agent.LicenseValidation validation = ncgAgent.checkLicenseValidByCID(contentId);

                if (validation == Ncg2Agent.LicenseValidation.ValidLicense) {

                    Ncg2Agent.NcgCenc ncgCenc = ncgAgent.getNcgCenc();
                    ncgCenc.setLicense(contentId, userKey);

                    state = 4;
                    Log.e(logTag, "STATE_OPENED_WITH_KEYS");

                    final Map licenseInfo = queryLicenseInfo(contentId, userKey);
                    if(callbackHandler != null && eventListener != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.onDrmKeysLoaded(licenseInfo);
                            }
                        });
                    }

                } else if (validation == Ncg2Agent.LicenseValidation.NotExistLicense) {
                    dispatchError(new Exception("NotExistLicense"));
                } else if (validation == Ncg2Agent.LicenseValidation.ExpiredLicense) {
                    dispatchError(new com.google.android.exoplayer2.drm.KeysExpiredException());
                } else if (validation == Ncg2Agent.LicenseValidation.BeforeStartDate) {
                    dispatchError(new Exception("BeforeStartDate"));
                } else if (validation == Ncg2Agent.LicenseValidation.ExceededPlayCount) {
                    dispatchError(new Exception("ExceededPlayCount"));
                } else if (validation == Ncg2Agent.LicenseValidation.ExternalDeviceDisallowed) {
                    dispatchError(new Exception("ExternalDeviceDisallowed"));
                } else if (validation == Ncg2Agent.LicenseValidation.RootedDeviceDisallowed) {
                    dispatchError(new Exception("RootedDeviceDisallowed"));
                } else if (validation == Ncg2Agent.LicenseValidation.DeviceTimeModified) {
                    dispatchError(new DetectedDeviceTimeModifiedException());
                } else if (validation == Ncg2Agent.LicenseValidation.OfflineNotSupported) {
                    dispatchError(new Exception("OfflineNotSupported"));
                } else if (validation == Ncg2Agent.LicenseValidation.OfflineStatusTooLong) {
                    dispatchError(new Exception("OfflineStatusTooLong"));
                } else if (validation == Ncg2Agent.LicenseValidation.ScreenRecorderDetected) {
                    HashMap extraData = validation.getExtraData();
                    String appName = (String) extraData.get("AppName");
                    String appPackageName = (String) extraData.get("AppPackageName");

                    String msg = String.format(
                            "ScreenRecorderDetected : \n" +
                                    "AppName : [%s]\n" +
                                    "PackageName : [%s]",
                            appName, appPackageName);

                    dispatchError(new Exception(msg));
                }
                else {
                    dispatchError(new Exception("Unknown license validation"));
                }

            } catch (Ncg2InvalidLicenseException e) {
                dispatchError(e);
            } catch (Ncg2CencException e) {
                dispatchError(e);
            } catch (Ncg2Exception e) {
                dispatchError(e);
            }

        }
    }

    /**
     * Stores the error and notifies the listener, but state 4 is kept, so a failure after keys
     * were loaded does not stop the session.
     */
    private void dispatchError(final Exception exception) {
        this.error = new DrmSession.DrmSessionException(exception);
        if(callbackHandler != null && eventListener != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(exception);
                }
            });
        }
        if (state != 4) {
            state = STATE_ERROR;
            Log.e(logTag, "STATE_ERROR");
        }
    }

    /**
     * Carries the JSON body that WelmelixMediaDrmCallback.requestLicense parses; the body is
     * encoded with the platform charset (UTF-8 on Android), which matches the UTF-8 decoding
     * there, and the null default URL makes the callback use its own license URL.
     */
    private class WelmelixKeyRequest implements ExoMediaDrm.KeyRequest {

        private byte[] data;

        public void setBody(String body) {
            data = body.getBytes();
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getDefaultUrl() {
            return null;
        }
    }

    /**
     * Handles events for a key session.
     */
    @SuppressLint("HandlerLeak")
    private class SessionEventHandler extends Handler {
        public SessionEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one posted by KeyRequestHandler on success; other codes are
            // ignored.
            switch (msg.what) {
                case 1: {
                    onKeyResponse(msg.obj);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Handles key requests.
     */
    @SuppressLint("HandlerLeak")
    private class KeyRequestHandler extends Handler {
        public KeyRequestHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the request thread so the blocking license call stays off the playback
            // looper; any exception becomes the result object, so onKeyResponse receives failures
            // too.
            Object result;
            try {
                switch (msg.what) {
                    case 1:
                        result = mediaDrmCallback.executeKeyRequest(uuid, (ExoMediaDrm.KeyRequest) msg.obj);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                result = e;
            }
            // The reply keeps the request's what code, so key results arrive at
            // SessionEventHandler as message 1.
            eventHandler.obtainMessage(msg.what, result).sendToTarget();
        }
    }

    private boolean isHttpUri(Uri uri) {
        return uri.toString().toLowerCase().startsWith("http");
    }

    /**
     * Converts the agent's license details into display strings for onDrmKeysLoaded; an NCG
     * exception returns null, and that null is what the listener then receives.
     */
    private Map<String, String> queryLicenseInfo(String cid, String userKey) {

        try {

            Ncg2Agent.LicenseInformation licenseInfo = ncgAgent.getLicenseInfoByCID(cid, userKey);

            Map<String, String> info = new HashMap<>();

            // An empty date string means no limit and is shown as "(unlimited)".
            if(licenseInfo.playStartDate.equals("")) {
                info.put("PlayStart", "(unlimited)");
            } else {
                info.put("PlayStart",licenseInfo.playStartDate );
            }

            if(licenseInfo.playEndDate.equals("")) {
                info.put("PlayEnd", "(unlimited)");
            } else {
                info.put("PlayEnd", licenseInfo.playEndDate);
            }

            info.put("PlayVerMethod", licenseInfo.playVerificationMethod);
            info.put("PlayDuration", String.valueOf(licenseInfo.playDurationHour));

            // A count of -1 means no limit, for example playTotalCount -1 gives "(unlimited)" and
            // 5 gives "5".
            if(licenseInfo.playTotalCount == -1) {
                info.put("PlayTotalCount", "(unlimited)");
            } else {
                info.put("PlayTotalCount", String.valueOf(licenseInfo.playTotalCount));
            }
            if(licenseInfo.playRemainCount == -1) {
                info.put("PlayRemainCount", "(unlimited)");
            } else {
                info.put("PlayRemainCount", String.valueOf(licenseInfo.playRemainCount));
            }

            // Only the value 97 maps to "allow"; any other value gives "disallow", and the same
            // rule applies to the external display field.
            if(licenseInfo.abnormal_device == 97) {
                info.put("RootedDevice", "allow");
            } else {
                info.put("RootedDevice", "disallow");
            }

            if(licenseInfo.opt_externalDisplay == 97) {
                info.put("ExternalDisplay", "allow");
            } else {
                info.put("ExternalDisplay", "disallow");
            }

            return info;

        } catch (Ncg2InvalidLicenseException e) {
            e.printStackTrace();
        } catch (Ncg2Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
