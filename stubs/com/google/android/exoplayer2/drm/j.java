package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.h.h;
import com.google.android.exoplayer2.h.i;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.i.u;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for ExoPlayer 2's offline licence helper, under the names the code uses (the library
 * is not served): blocking key requests for downloading, querying and releasing offline licences
 * through a media DRM callback. Modes: 1 query, 2 download, 3 release.
 */
public final class j<T extends ExoMediaCrypto> {

    /** The session manager whose sessions {@link #b(int, byte[], DrmInitData)} opens. */
    public final DrmSessionManager<T> b;

    private final BlockingSession session;

    private j(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback) {
        session = new BlockingSession(uuid, mediaDrm, callback);
        b = session;
    }

    /** A helper for Widevine on this device's DRM. */
    public static j<FrameworkMediaCrypto> a(MediaDrmCallback callback) throws k {
        return new j<>(C.WIDEVINE_UUID, g.a(C.WIDEVINE_UUID), callback);
    }

    /**
     * Reads the Widevine init data of a DASH manifest and downloads an offline licence for it.
     * Returns the key set id, or null when the manifest carries no Widevine data.
     */
    public byte[] a(q dataSource, String manifestUri) throws IOException, InterruptedException, DrmSession.DrmSessionException {
        h in = new h(dataSource, new i(Uri.parse(manifestUri), null, 0L, 0L, -1L, null, 0));
        byte[] manifest;
        try {
            manifest = u.a(in);
        } finally {
            in.close();
        }
        byte[] pssh = findPssh(manifest, session.uuid);
        if (pssh == null) {
            return null;
        }
        return a(2, null, new DrmInitData(new DrmInitData.SchemeData(session.uuid, "video/mp4", pssh)));
    }

    /** Runs one blocking key request and returns the resulting key set id. */
    public byte[] a(int mode, byte[] keySetId, DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        DrmSession<T> opened = b(mode, keySetId, drmInitData);
        DrmSession.DrmSessionException error = opened.getError();
        byte[] result = session.keySetId;
        b.releaseSession(opened);
        if (error != null) {
            throw error;
        }
        return result;
    }

    /** Opens a session and runs its key request to the end; the caller releases it. */
    public DrmSession<T> b(int mode, byte[] keySetId, DrmInitData drmInitData) {
        session.mode = mode;
        session.keySetId = keySetId;
        return b.acquireSession(Looper.myLooper(), drmInitData);
    }

    private static byte[] findPssh(byte[] manifest, UUID uuid) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            NodeList protections = factory.newDocumentBuilder().parse(new ByteArrayInputStream(manifest))
                    .getElementsByTagName("ContentProtection");
            for (int n = 0; n < protections.getLength(); n++) {
                Element protection = (Element) protections.item(n);
                if (!("urn:uuid:" + uuid).equalsIgnoreCase(protection.getAttribute("schemeIdUri"))) {
                    continue;
                }
                NodeList children = protection.getChildNodes();
                for (int c = 0; c < children.getLength(); c++) {
                    Node child = children.item(c);
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().endsWith("pssh")) {
                        return Base64.decode(child.getTextContent().trim(), Base64.DEFAULT);
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A session that runs its key request synchronously when acquired. */
    private final class BlockingSession implements DrmSessionManager<T>, DrmSession<T> {
        final UUID uuid;
        private final ExoMediaDrm<T> mediaDrm;
        private final MediaDrmCallback callback;
        int mode;
        byte[] keySetId;
        private byte[] sessionId;
        private T mediaCrypto;
        private int state = STATE_CLOSED;
        private DrmSessionException error;

        BlockingSession(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback) {
            this.uuid = uuid;
            this.mediaDrm = mediaDrm;
            this.callback = callback;
        }

        @Override
        public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
            state = STATE_OPENING;
            error = null;
            try {
                sessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(uuid, sessionId);
                state = STATE_OPENED;
                if (mode == 1) {
                    mediaDrm.restoreKeys(sessionId, keySetId);
                } else {
                    DrmInitData.SchemeData data = drmInitData == null ? null : drmInitData.get(uuid);
                    byte[] scope = mode == 3 ? keySetId : sessionId;
                    ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, data == null ? null : data.data,
                            data == null ? null : data.mimeType, mode, null);
                    byte[] response = callback.executeKeyRequest(uuid, request);
                    byte[] result = mediaDrm.provideKeyResponse(scope, response);
                    keySetId = mode == 2 ? result : keySetId;
                }
                state = STATE_OPENED_WITH_KEYS;
            } catch (Exception e) {
                error = new DrmSessionException(e);
                state = STATE_ERROR;
            }
            return this;
        }

        @Override
        public void releaseSession(DrmSession<T> drmSession) {
            if (sessionId != null) {
                mediaDrm.closeSession(sessionId);
                sessionId = null;
            }
            mediaCrypto = null;
            state = STATE_CLOSED;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public T getMediaCrypto() {
            return mediaCrypto;
        }

        @Override
        public boolean requiresSecureDecoderComponent(String mimeType) {
            return mediaCrypto != null && mediaCrypto.requiresSecureDecoderComponent(mimeType);
        }

        @Override
        public DrmSessionException getError() {
            return state == STATE_ERROR ? error : null;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return sessionId == null ? null : mediaDrm.queryKeyStatus(sessionId);
        }
    }
}
