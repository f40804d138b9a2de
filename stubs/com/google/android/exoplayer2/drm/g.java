package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;
import android.util.Base64;

import com.google.android.exoplayer2.C;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the device's DRM (ExoPlayer 2's framework media DRM, under the name the code uses;
 * the library is not served and a test host has no DRM module). It keeps Widevine sessions in
 * memory and builds key requests from the stream's init data. It holds no keys of its own and
 * accepts no licence: a key response or restore is always refused, so nothing plays protected
 * content through it.
 */
public final class g implements ExoMediaDrm<FrameworkMediaCrypto> {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final UUID uuid;
    private final Set<String> sessions = new HashSet<>();
    private OnEventListener<? super FrameworkMediaCrypto> listener;

    private g(UUID uuid) {
        this.uuid = uuid;
    }

    /** Opens the device's DRM for a scheme; this device knows Widevine only. */
    public static g a(UUID uuid) throws k {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new k(k.REASON_UNSUPPORTED_SCHEME);
        }
        return new g(uuid);
    }

    @Override
    public void setOnEventListener(OnEventListener<? super FrameworkMediaCrypto> listener) {
        this.listener = listener;
    }

    @Override
    public byte[] openSession() {
        byte[] id = new byte[8];
        RANDOM.nextBytes(id);
        sessions.add(key(id));
        return id;
    }

    @Override
    public void closeSession(byte[] sessionId) {
        sessions.remove(key(sessionId));
    }

    /** The challenge: key type, session (or key set) id and the init data, in one buffer. */
    @Override
    public KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                    HashMap<String, String> optionalParameters) {
        byte[] initData = init == null ? new byte[0] : init;
        final byte[] data = ByteBuffer.allocate(8 + scope.length + initData.length)
                .putInt(keyType).putInt(scope.length).put(scope).put(initData).array();
        return new KeyRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        throw new DeniedByServerException("The device accepts no licence");
    }

    @Override
    public ProvisionRequest getProvisionRequest() {
        final byte[] data = uuid.toString().getBytes();
        return new ProvisionRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    @Override
    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        throw new DeniedByServerException("The device takes no provisioning");
    }

    /** A session without keys reports an empty status. */
    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        if (!sessions.contains(key(sessionId))) {
            throw new IllegalStateException("No such session");
        }
        return new HashMap<>();
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        throw new IllegalArgumentException("No stored keys for this key set");
    }

    @Override
    public FrameworkMediaCrypto createMediaCrypto(UUID uuid, byte[] sessionId) {
        if (!this.uuid.equals(uuid) || !sessions.contains(key(sessionId))) {
            throw new IllegalArgumentException("No such session");
        }
        return new FrameworkMediaCrypto(sessionId);
    }

    private static String key(byte[] id) {
        return Base64.encodeToString(id, Base64.NO_WRAP);
    }
}
