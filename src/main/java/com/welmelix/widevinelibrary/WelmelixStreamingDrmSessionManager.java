/*
 * Acts as both the ExoPlayer DrmSessionManager and the one DrmSession it hands out: all acquirers
 * share a single MediaDrm session, and a reference count decides when that session is opened and
 * torn down. Provisioning and license requests go through MediaDrmCallback on a private
 * HandlerThread, and their results come back to a handler on the playback looper, which advances
 * the session state. URIs starting with http get streaming licenses. Any other URI is treated as
 * downloaded content: a license recorded in ContentStore is restored, or else an offline license
 * is fetched and recorded. Errors and loaded key status reach WelmelixEventListener through the
 * listener handler.
 */
package com.welmelix.widevinelibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.NotProvisionedException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WelmelixStreamingDrmSessionManager<T extends ExoMediaCrypto>
        implements DrmSession<T>, DrmSessionManager<T> {
    /**
     * These message codes are shared by the request and response handlers, so a result posted back
     * keeps the code of the request that produced it.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEY_REQUEST = 1;
    private static final String TAG = "welmelix_wvm_core";
    final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    final MediaDrmCallback callback;
    private final HashMap<String, String> optionalRequestProperties;
    private final WelmelixEventListener eventListener;
    private final Handler listenerHandler;
    /**
     * Both handlers are created on the first acquisition and bound to the playback looper. They
     * survive releases because looper is never cleared, so later open cycles reuse them.
     */
    WelmelixStreamingDrmSessionManager<T>.SessionEventHandler eventHandler;
    WelmelixStreamingDrmSessionManager<T>.ResponseHandler responseHandler;
    private Looper looper;
    /**
     * Counts outstanding acquisitions; setup happens when it goes from 0 to 1, and teardown when
     * it returns to 0.
     */
    private int sessionCount;
    private int state;
    private T mediaCrypto;

    private DrmSession.DrmSessionException error;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this manager. loadLicense hands it to ProvisioningThread. A message with what 1
     * carries a DetectedDeviceTimeModifiedException, which is reported before one session
     * reference is released.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // device time tampering reported by the provisioning thread
                    DetectedDeviceTimeModifiedException e = (DetectedDeviceTimeModifiedException) msg.obj;
                    handleException(e);

                    releaseSession(WelmelixStreamingDrmSessionManager.this);
                    break;
                default:
                    break;
            }
        }
    };
    private DrmInitData.SchemeData schemeData;
    private Context context;
    private Uri contentUri;
    private String contentId;
    /**
     * Set while a provisioning request is queued or in flight, so repeated NotProvisionedException
     * paths send only one request. It is cleared when the response is handled or on the final
     * release.
     */
    private boolean provisionPending;
    private Handler requestHandler;
    private HandlerThread requestThread;
    private byte[] sessionId;

    WelmelixStreamingDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                       HashMap<String, String> optionalRequestProperties,
                                       Handler eventHandler, WelmelixEventListener eventListener,
                                       Context context, Uri contentUri, String contentId) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalRequestProperties = optionalRequestProperties;
        this.listenerHandler = eventHandler;
        this.eventListener = eventListener;
        this.context = context;
        this.contentUri = contentUri;
        this.contentId = contentId;

        // Events are forwarded to eventHandler, which exists only after the first acquireSession.
        mediaDrm.setOnEventListener(new DrmEventListener());
        state = STATE_CLOSED;
    }

    @Override
    public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {

        com.google.android.exoplayer2.i.a_2.b(this.looper == null || this.looper == playbackLooper);
        // Only the first acquirer opens anything; later callers just add a reference and get the
        // same object back.
        if (++sessionCount == 1) {
            if (this.looper == null) {
                this.looper = playbackLooper;
                this.eventHandler = new SessionEventHandler(playbackLooper);
                this.responseHandler = new ResponseHandler(playbackLooper);
            }
            // A new request thread is started for every open cycle, because the final
            // releaseSession quits the previous one.
            this.requestThread = new HandlerThread("DrmRequestHandler");
            this.requestThread.start();
            this.requestHandler = new RequestHandler(this.requestThread.getLooper());
            this.schemeData = drmInitData.get(this.uuid);
            // Without scheme data for this uuid, no MediaDrm session is opened, and notifyError
            // moves the state from STATE_CLOSED to STATE_ERROR.
            if (this.schemeData == null) {
                notifyError(new IllegalStateException("Media does not support uuid: " + this.uuid));
            } else {
                if (com.google.android.exoplayer2.i.u.a < 21) {
                    byte[] psshData = com.google.android.exoplayer2.c.d.h.a(this.schemeData.data, com.google.android.exoplayer2.C.WIDEVINE_UUID);
                    // When the call above returns non-null, the scheme data is replaced by one
                    // keyed to WIDEVINE_UUID that keeps the original mime type and carries the
                    // returned bytes.
                    if (psshData != null) {
                        this.schemeData = new DrmInitData.SchemeData(com.google.android.exoplayer2.C.WIDEVINE_UUID, this.schemeData.mimeType, psshData);
                    }
                }
                // STATE_OPENING must be set before openSession: if provisioning is needed,
                // handleProvisionResponse sees this state and retries openSession instead of only
                // loading the license.
                this.state = STATE_OPENING;
                openSession(true);
            }
        }
        return this;

    }

    @Override
    public void releaseSession(DrmSession<T> session) {
        // Teardown runs only for the last reference. Setting STATE_CLOSED first and clearing the
        // queues of all three handlers means any provisioning or key response that still arrives
        // fails the state checks in the response handlers and is dropped. The MediaDrm session is
        // closed last.
        if (--sessionCount == 0) {
            this.state = STATE_CLOSED;
            this.provisionPending = false;
            this.eventHandler.removeCallbacksAndMessages(null);
            this.responseHandler.removeCallbacksAndMessages(null);
            this.requestHandler.removeCallbacksAndMessages(null);
            this.requestHandler = null;
            this.requestThread.quit();
            this.requestThread = null;
            this.schemeData = null;
            mediaCrypto = null;
            error = null;
            if (this.sessionId != null) {
                mediaDrm.closeSession(this.sessionId);
                this.sessionId = null;
            }
        }
    }


    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public T getMediaCrypto() {
        // Media crypto exists only after openSession has succeeded, so any other state throws
        // IllegalStateException.
        if (this.state != STATE_OPENED && this.state != STATE_OPENED_WITH_KEYS) {
            throw new IllegalStateException();
        }
        return this.mediaCrypto;
    }

    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        if (this.state != STATE_OPENED && this.state != STATE_OPENED_WITH_KEYS) {
            throw new IllegalStateException();
        }
        return mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }

    @Override
    public DrmSession.DrmSessionException getError() {
        // notifyError never leaves STATE_OPENED_WITH_KEYS, so an error recorded while keys are
        // loaded is stored but not returned here.
        return this.state == STATE_ERROR ? this.error : null;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        return null;
    }

    public byte[] getOfflineLicenseKeySetId() {
        return new byte[0];
    }

    /**
     * Opens the MediaDrm session, wraps it in media crypto, marks STATE_OPENED and loads the
     * license. allowProvisioning is true on the first attempt, so a NotProvisionedException starts
     * provisioning. The retry after provisioning passes false, so a second NotProvisionedException
     * becomes an error instead of another provisioning round.
     */
    private void openSession(boolean allowProvisioning) {
        try {

            StringBuilder log = new StringBuilder();

            this.sessionId = mediaDrm.openSession();

            for (byte data : this.sessionId) {
                log.append(String.format("%02x", data) + " ");
            }

            mediaCrypto = mediaDrm.createMediaCrypto(uuid, this.sessionId);

            state = STATE_OPENED;
            loadLicense();
        } catch (Exception e) {
            if (e instanceof NotProvisionedException) {
                if (allowProvisioning) {
                    requestProvision();
                } else {
                    notifyError(e);
                }
            } else {
                notifyError(e);
            }
        }
    }

    /**
     * The request is built on the calling thread and executed on the request thread; the guard
     * keeps a second caller from queuing a duplicate while one is pending.
     */
    private void requestProvision() {
        if (!provisionPending) {
            provisionPending = true;
            ExoMediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            requestHandler.obtainMessage(MSG_PROVISION, request).sendToTarget();
        }
    }

    private void handleProvisionResponse(Object response) {
        provisionPending = false;
        // Responses that arrive after the session has closed or failed are ignored. On success,
        // the session is reopened if it never finished opening; otherwise only the license is
        // loaded again, as after a provisioning-required event.
        if (this.state == STATE_OPENING || this.state == STATE_OPENED || this.state == STATE_OPENED_WITH_KEYS) {
            if (response instanceof Exception) {
                notifyError((Exception) response);
            } else {
                try {
                    mediaDrm.provideProvisionResponse((byte[]) response);
                    if (this.state == STATE_OPENING) {
                        openSession(false);
                    } else {
                        loadLicense();
                    }
                } catch (DeniedByServerException e) {
                    notifyError(e);
                }
            }
        }
    }

    /**
     * Streaming URIs request keys of type 1 (streaming) straight away. Other URIs start a
     * ProvisioningThread and then look up a stored license by contentId. If one exists, its keys
     * are restored from the stored key set id. If not, an offline request (type 2) is sent when a
     * network is connected; otherwise NetworkConnectedException is reported. Requests are answered
     * asynchronously through handleKeyResponse.
     */
    private void loadLicense() {
        try {
            if (isHttpUri(contentUri)) {
                // streaming license
                ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, schemeData.data, schemeData.mimeType, 1, optionalRequestProperties);
                requestHandler.obtainMessage(MSG_KEY_REQUEST, keyRequest).sendToTarget();
            } else {
                // downloaded content: restore a stored offline license or request one
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    WelmelixDrmException error = new WelmelixDrmException("Download feature is not available under version 21.");
                    this.handleException(error);
                }

                ProvisioningThread th = new ProvisioningThread(context, errorHandler);
                th.start();

                ContentStore db = new ContentStore(context);
                LicenseRecord li = db.findLicenseRecord(contentId);

                if (li == null) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        NetworkConnectedException error = new NetworkConnectedException("network is not connected.");
                        this.handleException(error);
                    } else {
                        ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, schemeData.data, schemeData.mimeType, 2, optionalRequestProperties);
                        requestHandler.obtainMessage(MSG_KEY_REQUEST, keyRequest).sendToTarget();
                    }
                } else {
                    // Restoring blocks the calling thread for one second before the key status is
                    // queried.
                    mediaDrm.restoreKeys(sessionId, li.getKeySetId());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String cmd = "PlaybackDurationRemaining";
                    Map dr = mediaDrm.queryKeyStatus(sessionId);
                    for (Object key : dr.keySet()) {
                        new StringBuilder("restored license info : ").append(key).append(" / ").append(dr.get(key));
                    }

                    // Remaining durations are read as strings from the key status map; -1 marks a
                    // value not yet parsed.
                    String dr_pr = (String) dr.get(cmd);
                    long playbackDuration = -1;


                    cmd = "LicenseDurationRemaining";
                    String dr_lr = (String) dr.get(cmd);
                    long licenseDuration = -1;

                    // STATE_OPENED_WITH_KEYS and the listener callback happen only when both
                    // remaining durations parse to positive values. For example, a playback value
                    // of 3600 with a license value of 0 leaves the state at STATE_OPENED and posts
                    // nothing.
                    if (dr_pr != null && !dr_pr.equals("")) {
                        playbackDuration = Long.parseLong(dr_pr);
                        if (playbackDuration <= 0) {
                            String expMessage = String.format("playback duration : %d", playbackDuration);
                        } else {
                            if (dr_lr != null && !dr_lr.equals("")) {
                                licenseDuration = Long.parseLong(dr_lr);
                                if (licenseDuration <= 0) {
                                    String expMessage = String.format("license duration : %d", licenseDuration);
                                } else {
                                    state = STATE_OPENED_WITH_KEYS;
                                    if (listenerHandler != null && eventListener != null) {
                                        final Map<String, String> dr_ = dr;
                                        listenerHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                eventListener.onDrmKeysLoaded(dr_);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (NotProvisionedException e) {
            // A NotProvisionedException here triggers provisioning through handleException, after
            // which handleProvisionResponse calls loadLicense again.
            handleException(e);
        }
    }


    /**
     * Handles the request thread's answer to a key request, on the playback looper. It acts only
     * while the session is opened: a WelmelixServerResponseException is reported, and a byte[]
     * response is handed to MediaDrm.
     */
    private void handleKeyResponse(Object response) {
        if (state == STATE_OPENED || state == STATE_OPENED_WITH_KEYS) {
            if (response instanceof WelmelixServerResponseException) {
                WelmelixServerResponseException e = (WelmelixServerResponseException) response;
                notifyError(e);
            } else if (response instanceof Exception) {
                // other request failures are not reported
            } else {
                try {
                    // For offline requests, the returned key set id is what gets stored, so
                    // loadLicense can later restore the keys without a network request.
                    byte[] ksid = mediaDrm.provideKeyResponse(sessionId, (byte[]) response);

                    Map dr = mediaDrm.queryKeyStatus(sessionId);
                    for (Object key : dr.keySet()) {
                        new StringBuilder("response license info : ").append(key).append(" / ").append(dr.get(key));
                    }

                    // store the offline license for downloaded content
                    if (!isHttpUri(contentUri)) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            WelmelixDrmException error = new WelmelixDrmException("Download feature is not available under version 21.");
                            this.handleException(error);
                        }
                        ContentStore db = new ContentStore(context);

                        String cmd_pr = "PlaybackDurationRemaining";
                        String dr_pr;

                        String cmd_lr = "LicenseDurationRemaining";
                        String dr_lr;

                        // Durations are stored as the strings MediaDrm reported, so either is null
                        // if its key was missing from the status map; registeredDate uses the
                        // minute-precision yyyyMMddHHmm pattern.
                        LicenseRecord sc = new LicenseRecord();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                        sc.setKeySetId(ksid);
                        sc.cid = contentId;

                        dr_pr = (String) dr.get(cmd_pr);
                        sc.playbackDuration = dr_pr;

                        dr_lr = (String) dr.get(cmd_lr);
                        sc.licenseDuration = dr_lr;

                        sc.registeredDate = sdf.format(new Date());

                        new StringBuilder("insertContent : ").append(sc.cid);

                        db.insertLicenseRecord(sc);
                    }

                    // Any accepted key response, streaming or offline, ends in
                    // STATE_OPENED_WITH_KEYS and posts the key status map to the listener.
                    state = STATE_OPENED_WITH_KEYS;

                    if (listenerHandler != null && eventListener != null) {
                        final Map<String, String> dr_ = dr;
                        listenerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.onDrmKeysLoaded(dr_);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Failures while providing keys or storing the record go through
                    // handleException, so a NotProvisionedException starts provisioning and
                    // anything else becomes an error.
                    handleException(e);
                }
            }
        }
    }

    private void handleException(final Exception e) {
        if (e instanceof NotProvisionedException) {
            requestProvision();
        } else {
            notifyError(e);
        }
    }

    /**
     * Stores the error and posts it to the listener when both the listener handler and the
     * listener are set. It then moves to STATE_ERROR unless keys are already loaded; in that case
     * the state stays as it is and getError keeps returning null.
     */
    private void notifyError(final Exception e) {
        error = new DrmSession.DrmSessionException(e);

        if (listenerHandler != null && eventListener != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
        }
        if (this.state != STATE_OPENED_WITH_KEYS) {
            this.state = STATE_ERROR;
        }
    }

    /**
     * Matches any scheme that starts with http after lowercasing, so HTTPS and https both count as
     * streaming; a file or content URI is treated as downloaded content.
     */
    private boolean isHttpUri(Uri uri) {
        String url = uri.toString().toLowerCase();
        return url.startsWith("http");
    }

    @SuppressLint("HandlerLeak")
    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object response;
            try {
                switch (msg.what) {
                    case MSG_PROVISION:
                        response = callback.executeProvisionRequest(uuid, (ExoMediaDrm.ProvisionRequest) msg.obj);
                        break;
                    case MSG_KEY_REQUEST:
                        response = callback.executeKeyRequest(uuid, (ExoMediaDrm.KeyRequest) msg.obj);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                response = e;
            }
            // Posting to responseHandler moves the result back onto the playback looper, keeping
            // the original message code.
            responseHandler.obtainMessage(msg.what, response).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    handleProvisionResponse(msg.obj);
                    break;
                case MSG_KEY_REQUEST:
                    handleKeyResponse(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private class DrmEventListener implements ExoMediaDrm.OnEventListener<T> {
        public DrmEventListener() {
        }

        @Override
        public void onEvent(ExoMediaDrm<? extends T> md, byte[] sessionId, int event, int extra, byte[] data) {
            // Only the event code is forwarded; the session id, extra and data are not used.
            eventHandler.sendEmptyMessage(event);
        }
    }

    @SuppressLint("HandlerLeak")
    private class SessionEventHandler extends Handler {
        public SessionEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Events are ignored once every reference has been released, or while the session is
            // not open.
            if (sessionCount == 0 || (state != STATE_OPENED && state != STATE_OPENED_WITH_KEYS)) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // provisioning required
                    state = STATE_OPENED;
                    // Lowering the state to STATE_OPENED beforehand makes handleProvisionResponse
                    // reload the license rather than reopen the session.
                    requestProvision();
                    break;
                case 2:
                    // keys required
                    loadLicense();
                    break;
                case 3:
                    // keys expired
                    state = STATE_OPENED;
                    ContentStore db = new ContentStore(context);
                    notifyError(new KeysExpiredException());
                    break;
                default:
                    break;
            }
        }
    }
}
