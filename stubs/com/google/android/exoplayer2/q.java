package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2's player, under the names the code uses (the library is not served).
 * It renders nothing: a prepared source is buffered and then ready, and the position runs on the
 * clock while the player is ready and asked to play, up to the source's duration (ended there).
 * Listeners hear each state change on the main thread. With a DRM session manager, a DASH
 * source's manifest is read for its ContentProtection data and a session is acquired for it, as
 * the player would before decoding protected content.
 */
public final class q implements e_2 {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final CopyOnWriteArraySet<e_2.a_2> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final com.google.android.exoplayer2.g.e trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private com.google.android.exoplayer2.e.h source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs;
    private DrmSession<FrameworkMediaCrypto> drmSession;

    /**
     * Only the first ContentProtection element whose cenc:pssh box directly follows its opening
     * tag is matched, unlike ExoPlayer's DASH parser, which reads every scheme in the manifest.
     */
    private static final Pattern PROTECTION = Pattern.compile(
            "schemeIdUri=\"urn:uuid:([0-9a-fA-F-]{36})\"[^>]*>\\s*<cenc:pssh>([^<]+)</cenc:pssh>");

    q(com.google.android.exoplayer2.g.e trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    /** Adds a listener. */
    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the source: buffering now, ready on the next pass of the main loop. */
    public void a(com.google.android.exoplayer2.e.h mediaSource) {
        source = mediaSource;
        positionMs = 0;
        setState(STATE_BUFFERING);
        // Only a DASH source gets a DRM session here, while ExoPlayer acquires one for any format
        // whose DRM init data marks it as protected.
        if (drmSessionManager != null && mediaSource instanceof com.google.android.exoplayer2.e.b.c_2) {
            final Uri manifestUri = ((com.google.android.exoplayer2.e.b.c_2) mediaSource).uri;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DrmInitData initData = readProtection(manifestUri);
                    if (initData != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                drmSession = drmSessionManager.acquireSession(Looper.getMainLooper(), initData);
                            }
                        });
                    }
                }
            }).start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != null && state == STATE_BUFFERING) {
                    clockStartMs = SystemClock.elapsedRealtime();
                    setState(STATE_READY);
                }
            }
        });
    }

    /** Sets whether playback runs once ready. */
    public void a(boolean play) {
        positionMs = j();
        clockStartMs = SystemClock.elapsedRealtime();
        if (playWhenReady != play) {
            playWhenReady = play;
            notifyState();
        }
    }

    public boolean b() {
        return playWhenReady;
    }

    /** Seeks to a position in milliseconds. */
    public void a(long position) {
        positionMs = Math.max(0, position);
        clockStartMs = SystemClock.elapsedRealtime();
        for (e_2.a_2 listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    /** The duration in milliseconds, or C.TIME_UNSET while unknown. */
    public long i() {
        return source == null || source.a() < 0 ? C.TIME_UNSET : source.a();
    }

    /** The position in milliseconds. */
    public long j() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        long duration = source == null ? -1 : source.a();
        if (duration >= 0 && position >= duration) {
            position = duration;
            if (state == STATE_READY) {
                positionMs = duration;
                // Playback ends only when the position is read: this getter sets the ended state
                // and notifies listeners, whereas ExoPlayer's playback thread reports the end by
                // itself.
                setState(STATE_ENDED);
            }
        }
        return position;
    }

    /** The ContentProtection scheme and PSSH box of a DASH manifest, or null when unprotected or unread. */
    private static DrmInitData readProtection(Uri manifestUri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri.toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                Matcher m = PROTECTION.matcher(out.toString("UTF-8"));
                if (!m.find()) {
                    return null;
                }
                return new DrmInitData(new DrmInitData.SchemeData(UUID.fromString(m.group(1)), "video/mp4",
                        Base64.decode(m.group(2).trim(), Base64.DEFAULT)));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Releases the player: it goes idle and forgets its source and listeners. */
    public void e() {
        if (drmSession != null) {
            drmSessionManager.releaseSession(drmSession);
            drmSession = null;
        }
        source = null;
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (e_2.a_2 listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
