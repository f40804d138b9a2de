/*
 * Wraps one n made with the item's duration, passing itself, an n.Listener, to it and fanning
 * every state change out to the registered StateListeners. Prepare, play flag, seek and release go
 * straight through to playerControl. The copy-on-write sets let a listener add or remove listeners
 * while being notified, and track choices are kept locally, indexed by the QualityController track
 * constants.
 */
package com.longtailvideo.jwplayer.player;

import com.google.android.a.b.j;
import com.google.android.a.k.n;
import com.google.android.a.s;
import com.google.android.a.z;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One prepared item of the native player: its player control and the listeners of its states,
 * formats, captions and ID3 metadata.
 */
public final class PlayerWrapper implements n.Listener {

    /** Formats, loading and timing of the item. */
    public interface InfoListener {
        void onVideoFormatChanged(j format, int trigger);

        void onAudioFormatChanged(j format, int trigger);

        void onDroppedFrames(int droppedFrames);

        void onBandwidthSample(int droppedFrames, long elapsedMs, long bytes);

        void onLoadProgress(int trackType, int bytesLoaded, long currentLoading, long averageSpeed);

        void onLoadStarted(int trackType);

        void onDecoderInitialized(String id);

        void onAvailableRangeChanged(z range);

        void onPausedTime(long pausedTime);
    }

    public interface CaptionListener {
        void onCues(List<com.google.android.a.i.b_2> cues, boolean finalCues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<com.google.android.a.g.a.c_2> frames);
    }

    public final n playerControl;
    /**
     * Iteration works on a snapshot, so a change made during a broadcast takes effect from the
     * next one.
     */
    public final CopyOnWriteArraySet<PlayerEvents.StateListener> stateListeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<InfoListener> infoListeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<CaptionListener> captionListeners = new CopyOnWriteArraySet<>();
    /**
     * Only one ID3 listener is held; assigning another replaces it.
     */
    public Id3MetadataListener id3Listener;
    /** Track chosen per type (QualityController.TRACK_*); -1 is none. */
    private final int[] selectedTracks = {0, 0, -1};

    public PlayerWrapper(long duration) {
        playerControl = new n(duration, this);
    }

    /**
     * Adding the same listener again changes nothing, as the set keeps one copy.
     */
    public void addStateListener(PlayerEvents.StateListener listener) {
        stateListeners.add(listener);
    }

    public void addInfoListener(InfoListener listener) {
        infoListeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeInfoListener(InfoListener listener) {
        infoListeners.remove(listener);
    }

    public void addCaptionListener(CaptionListener listener) {
        captionListeners.add(listener);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        for (PlayerEvents.StateListener listener : stateListeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    public void prepare() {
        playerControl.prepare();
    }

    public void setPlayWhenReady(boolean play) {
        playerControl.setPlayWhenReady(play);
    }

    public void seekTo(long position) {
        playerControl.seekTo(position);
    }

    /** In milliseconds; -1 when the item has no end (live). */
    public long getDuration() {
        return playerControl.getDuration();
    }

    public long getCurrentPosition() {
        return playerControl.getCurrentPosition();
    }

    /** The whole item is at hand once the player is ready. */
    public int getBufferedPercentage() {
        // Reads the raw state: 4 (ready) and 5 (ended) count as fully buffered, every other state,
        // buffering included, as nothing.
        int state = playerControl.getPlaybackState();
        return state == 4 || state == 5 ? 100 : 0;
    }

    /** The tracks of one type the item offers; the stand-in renderer reads none from the stream. */
    public s[] getTrackFormats(int type) {
        return new s[0];
    }

    /**
     * type must be 0 to 2 (the QualityController TRACK_ values), or this throws
     * ArrayIndexOutOfBoundsException; index is stored unchecked, video and audio starting at 0 and
     * text at -1.
     */
    public void setSelectedTrack(int type, int index) {
        selectedTracks[type] = index;
    }

    public int getSelectedTrack(int type) {
        return selectedTracks[type];
    }

    /**
     * PlayerManager drops its reference right after calling this, so a released wrapper is not
     * reused there.
     */
    public void release() {
        playerControl.release();
    }
}
