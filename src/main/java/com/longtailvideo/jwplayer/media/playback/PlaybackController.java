/*
 * Connects the JavaScript-driven MediaHandler API to a PlayerWrapper obtained from a
 * PlayerManager, and turns player callbacks back into triggerEvent scripts and PlaybackListener
 * calls. Each public control method (load, play, pause, seek, setters) calls super and then posts
 * its work to the Handler, so changes to the fields below run in post order on that handler's
 * thread. load records the URL and stream kind, then either prepares the media or waits for play;
 * prepareMedia makes this object the manager's listener, and attachPlayer hooks state, info,
 * caption and ID3 listeners onto the wrapper, which releasePlayer undoes. The live window fields
 * and pausedOffset feed getPosition and getDuration.
 */
package com.longtailvideo.jwplayer.media.playback;

import android.os.Handler;

import com.google.android.a.b.j;
import com.google.android.a.e.h;
import com.google.android.a.h_2;
import com.google.android.a.k.n;
import com.google.android.a.p;
import com.google.android.a.s;
import com.google.android.a.z;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.ads.AdHandler;
import com.longtailvideo.jwplayer.audio.AudioFocusController;
import com.longtailvideo.jwplayer.errors.ErrorMessages;
import com.longtailvideo.jwplayer.events.AdPlayListener;
import com.longtailvideo.jwplayer.f.bridge.JavascriptEventBridge;
import com.longtailvideo.jwplayer.media.timers.ProgressTimer;
import com.longtailvideo.jwplayer.media.timers.TimeReporter;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.playlist.Source;
import com.longtailvideo.jwplayer.player.PlayerEvents;
import com.longtailvideo.jwplayer.player.PlayerManager;
import com.longtailvideo.jwplayer.player.PlayerWrapper;
import com.longtailvideo.jwplayer.player.QualityController;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlaybackController extends MediaHandler implements PlayerManager.PlayerReadyListener,
        PlayerEvents.StateListener, PlayerWrapper.CaptionListener, PlayerWrapper.InfoListener, CompletionListener {

    /**
     * prepareMedia sets this object as the manager's listener and releasePlayer clears it.
     */
    public PlayerManager mediaPlayer;
    private JavascriptEventBridge eventSink;
    private MetadataListener metadataListener;
    /**
     * Set by attachPlayer and set to null by releasePlayer; the posted tasks and the position
     * getters check it before use.
     */
    public PlayerWrapper playlist;
    /**
     * Taken from playlist.playerControl on attach and nulled on release; play treats null together
     * with isPreload as "nothing prepared yet".
     */
    n exoPlayer;
    AudioFocusController audioFocus;
    public QualityController qualityController;
    public boolean ready = false;
    /**
     * buffering and stalled decide whether a BUFFERING state (3) emits a stateChange event;
     * onStateChanged clears both when it skips the event.
     */
    public boolean buffering;
    public boolean stalled;
    /**
     * Item length in milliseconds from load, or -1 when load was given -1.
     */
    public long itemDuration = -1;
    /**
     * Last playbackState seen, 1 (IDLE) after resetPlaybackState; updateLiveState does nothing
     * while it is 1 or 2.
     */
    private int playerState = 1;
    /**
     * A copy-on-write set, so looping over listeners does not fail if the set changes meanwhile,
     * and adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<PlaybackListener> listeners = new CopyOnWriteArraySet<PlaybackListener>();
    public AdHandler adHandler;
    /**
     * Set by load to its autoStart flag and consumed by the next play, which then reports
     * onPlaybackComplete.
     */
    private boolean handlingEvent;
    public int[] trackIndexes;
    public boolean isLive;
    boolean isPreload;
    /**
     * True only for a live stream whose window is longer than 120000; switches getPosition,
     * getDuration and pause to window-relative values.
     */
    boolean seekableLive;
    /**
     * Sum of onPausedTime reports; seek and resetPlaybackState set it back to 0.
     */
    long pausedOffset;
    /**
     * pause schedules a resume time for seekable live streams; play re-prepares the media once
     * that time has passed.
     */
    boolean resumeScheduled = false;
    long resumeTime = 0;
    /**
     * Derived in load from the type string: hls 2, ism 0, mpd 1, anything else 3; passed to the
     * manager in prepareMedia.
     */
    int streamType;
    /**
     * Makes onStateChanged emit itemLoaded once per load; load resets it.
     */
    boolean itemLoaded;
    /**
     * Set by seek so the next READY state emits one seeked event.
     */
    boolean seekPending;
    /**
     * savedTrack, selectionLocked and lastUrl hold the audio choice applyTrackSelection restores;
     * lastUrl is the URL at the time setTrack or setSelectionLocked ran.
     */
    int savedTrack = 0;
    boolean selectionLocked = false;
    String lastUrl;
    /**
     * Text track index requested by setLevel, applied in attachPlayer; -1 means none and
     * releasePlayer restores -1.
     */
    int pendingLevel = -1;
    /**
     * Both timers are created on demand and discarded by releasePlayer.
     */
    private ProgressTimer progressTimer;
    private TimeReporter timeReporter;
    private Handler handler;
    private ErrorMessages messages;

    /**
     * Constructs a PlaybackController instance, which will handle managing
     * media playback.
     *
     * @param handler       The Handler to execute the code on
     * @param mediaPlayer   The player manager.
     * @param eventSink     The event sink to send video events to
     * @param config        The player configuration
     * @param audioFocus    Audio focus controller
     * @param messages      Error messages handler.
     * @param playbackCompletionListener    Notified of playback events of the current item
     */
    public PlaybackController(Handler handler, PlayerManager mediaPlayer, JavascriptEventBridge eventSink, PlayerConfig config, AudioFocusController audioFocus, ErrorMessages messages, PlaybackListener playbackCompletionListener) {
        super(config);
        this.handler = handler;
        this.mediaPlayer = mediaPlayer;
        this.eventSink = eventSink;
        this.audioFocus = audioFocus;
        this.messages = messages;
        // The only listener this class adds; nothing shown removes it.
        listeners.add(playbackCompletionListener);
    }

    @Override
    public final void setSource(PlayerConfig source) {
        // The config also goes to the manager so later prepares use it.
        super.setSource(source);
        mediaPlayer.setConfig(source);
    }

    @Override
    public final boolean acceptsItem(Source config) {
        // Only the presence of a file is checked; type and other fields are not.
        return config.file != null;
    }

    public final void prepareMedia(boolean preload) {

        // The listener is set before prepare so a readiness callback raised by the manager reaches
        // this object. URL and headers come from MediaHandler.load, streamType and itemDuration
        // from the task posted by load.
        mediaPlayer.listener = this;
        mediaPlayer.prepare(getUrl(), preload, streamType, getHttpHeaders(), itemDuration);
    }

    public final void releasePlayer(boolean updatePlaylist) {
        // Timers are stopped before their references are dropped, so no running timer is left
        // without an owner.
        stopProgressTracking();
        stopTimeReporter();
        resetPlaybackState();
        progressTimer = null;
        timeReporter = null;
        mediaPlayer.release(updatePlaylist);
        mediaPlayer.listener = null;
        exoPlayer = null;

        // Unhook listeners from the player
        if (playlist != null) {
            // Every listener added in attachPlayer is removed here, so a released wrapper no
            // longer calls into this controller.
            playlist.stateListeners.remove(this);
            playlist.removeInfoListener(this);
            playlist.removeInfoListener(metadataListener);
            playlist.captionListeners.remove(this);
            playlist.id3Listener = null;
            playlist = null;
        }
        // Clearing the pending level keeps a caption choice from one item out of the next attach.
        pendingLevel = -1;
    }

    @Override
    public final void attachPlayer(PlayerWrapper playlist) {
        // Each attach builds a fresh MetadataListener and QualityController with the current media
        // id, so their events carry this item's id.
        this.playlist = playlist;
        exoPlayer = playlist.playerControl;

        playlist.addStateListener(this);
        playlist.addInfoListener(this);

        metadataListener = new MetadataListener(javascript, eventSink,
                getMediaId());
        playlist.addInfoListener(metadataListener);
        playlist.addCaptionListener(this);
        playlist.id3Listener = metadataListener;

        qualityController = new QualityController(playlist, javascript, getMediaId());

        // A level requested by setLevel before a controller existed is applied now.
        if (pendingLevel != -1) {
            qualityController.selectTrack(QualityController.TRACK_TEXT, pendingLevel);
        }
        // applyTrackSelection runs after qualityController is assigned, because it does nothing
        // while that field is null.
        startTimeReporter();
        applyTrackSelection();
        // The config is handed to the manager in a later handler pass rather than during this
        // call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlaybackController.this.mediaPlayer.setConfig(source);
            }
        });
    }

    /**
     * Chooses the audio track from the lock state and whether the URL matches lastUrl. Example:
     * setTrack(2) on URL U stores lastUrl U and savedTrack 2; re-attaching to U selects 2, while
     * another URL gets 0. When locked, the current index (if not -1) is saved for the same URL and
     * audio is then selected with -1.
     */
    final void applyTrackSelection() {
        if (qualityController != null) {
            if (selectionLocked) {
                if (lastUrl != null && lastUrl.equals(getUrl())) {
                    int currentTrack = qualityController.selectedIndexes[QualityController.TRACK_AUDIO];
                    if (currentTrack != -1) {
                        savedTrack = currentTrack;
                    }
                }
                qualityController.selectTrack(QualityController.TRACK_AUDIO, -1);
            } else if (lastUrl != null && lastUrl.equals(getUrl())) {
                if (qualityController.selectedIndexes[QualityController.TRACK_AUDIO] != savedTrack) {
                    qualityController.selectTrack(QualityController.TRACK_AUDIO, savedTrack);
                }
            } else if (qualityController.selectedIndexes[QualityController.TRACK_AUDIO] != 0) {
                qualityController.selectTrack(QualityController.TRACK_AUDIO, 0);
            }
        }
    }

    /******************
     * Progress Timer *
     ******************/

    /**
     * Stops the progress timer.
     */
    final void stopProgressTracking() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Null-safe because the reporter only exists after startTimeReporter ran with a player
     * attached.
     */
    private void stopTimeReporter() {
        if (timeReporter != null) {
            timeReporter.stop();
        }
    }

    /**
     * Starts the time reporter timer.
     */
    final void startTimeReporter() {
        // Without an attached wrapper nothing starts; the reporter is created once and restarted
        // on later calls.
        if (playlist != null) {
            if (timeReporter == null) {
                timeReporter = new TimeReporter(javascript, playlist, this);
            }
            timeReporter.start();
        }
    }

    /**
     * Synchronized because load and play change and read this flag from posted tasks while player
     * callbacks also read it.
     */
    final synchronized boolean isHandlingEvent() {
        return handlingEvent;
    }

    final synchronized void setHandlingEvent(boolean handlingEvent) {
        this.handlingEvent = handlingEvent;
    }

    @Override
    public final void onStateChanged(boolean playWhenReady, int playbackState) {
        // stateText only feeds a StringBuilder that is built and discarded.
        String stateText = null;
        switch (playbackState) {
            case 1:
                stateText = "IDLE";
                break;
            case 2:
                stateText = "PREPARING";
                break;
            case 3:
                stateText = "BUFFERING";
                break;
            case 4:
                stateText = "READY";
                break;
            case 5:
                stateText = "ENDED";
                break;
        }
        new StringBuilder("onStateChanged(").append(playWhenReady).append(", ").append(stateText)
                .append("), mItemLoadedCalled == ").append(itemLoaded);
        // Stored before updateLiveState, which reads playerState to skip IDLE and PREPARING.
        playerState = playbackState;
        // 4: ready, 3: buffering, 5: ended
        if (playbackState == 4) {
            updateLiveState();
            // After a seek the first READY updates the progress display once and emits seeked.
            if (seekPending) {
                seekPending = false;
                if (playlist != null) {
                    if (progressTimer == null) {
                        progressTimer = new ProgressTimer(javascript, this);
                    }
                    progressTimer.update();
                }
                javascript.executeScript("triggerEvent('seeked', '"
                        + getMediaId() + "');");
            }

            if (!itemLoaded) {
                // Example: itemDuration 12500 and a wrapper duration of 60000 produce arguments
                // 12.5 and 60.0; an unknown itemDuration (-1) sends 0.
                javascript.executeScript("triggerEvent('itemLoaded', '"
                        + getMediaId()
                        + "', "
                        + (itemDuration > 0 ? itemDuration / 1000.0f : 0)
                        + ", "
                        // This value is in ms, JavaScript expects seconds
                        + (playlist.getDuration() / 1000f) + ");");
                itemLoaded = true;
            }

            if (playWhenReady) {
                javascript.executeScript("triggerEvent('stateChange', '"
                        + getMediaId() + "', 'states.PLAYING');");
                if (playlist != null) {
                    if (progressTimer == null) {
                        progressTimer = new ProgressTimer(javascript, this);
                    }
                    progressTimer.start();
                }
                notifyPlaying();

                // Load the available tracks once, as soon as playback starts
                QualityController qc = qualityController;
                qc.player = playlist;
                // Track lists are stored only when qualities or audio tracks exist; if both are
                // empty tracksLoaded stays false and the next READY with playWhenReady tries
                // again.
                if (!qc.tracksLoaded) {
                    s qualities[] = QualityController.getQualities(playlist);
                    s languages[] = QualityController.getAudioTracks(playlist);
                    s closed_captions[] = QualityController.getCaptions(playlist);
                    if (qualities.length > 0 || languages.length > 0) {
                        qc.setQualities(qualities);
                        qc.setAudioTracks(languages);
                        qc.setCaptions(closed_captions);
                        qc.tracksLoaded = true;
                    }
                }
            }
        } else if (playbackState == 3 && !buffering && !stalled && !isHandlingEvent()) {
            stopProgressTracking();
            javascript.executeScript("triggerEvent('stateChange', '" + getMediaId() + "', 'states.BUFFERING');");
        } else if (playbackState == 3 && !isHandlingEvent()) {
            stopProgressTracking();
            buffering = false;
            stalled = false;
        } else if (playbackState == 5) {
            stopProgressTracking();
            stopTimeReporter();
            // Without ads the item completes here; with ads a play request is posted, the ad queue
            // advances, and the ad handler's completion listener fires only once the queue has no
            // more entries.
            if (adHandler == null) {
                onComplete();
            } else {
                AdHandler ads = adHandler;
                ads.handler.post(new AdHandler.PlayRequest(ads));
                ads.adQueue.advance();
                if (!ads.adQueue.hasMore()) {
                    ((CompletionListener) ads.completionListener).onComplete();
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        // Reports COMPLETE to the page for the current media id.
        javascript.executeScript("triggerEvent('stateChange', '" + getMediaId()
                + "', 'states.COMPLETE');");
    }

    @Override
    public final void onPlayerError(Exception error) {
        final ErrorMessages handler = messages;
        String errorMessage = null;

        // Strip out the intermediate ExoPlaybackExceptions if present
        Throwable cause = error;
        // Unwraps only while the current throwable is an h_2 that still has a cause; any other
        // wrapper stops the loop.
        while (cause.getCause() != null && cause instanceof h_2)
            cause = cause.getCause();

        // Checked in this order and the first matching type chooses the message.
        if (cause instanceof h.e) {
            errorMessage = handler.getMessage(R.string.jw_error_unrecognized_input_format_exception);
        } else if (cause instanceof p.a_2) {
            // When field c is set, no mapped message is chosen, so the raw exception message is
            // used below.
            if (((p.a_2) cause).c == null) {
                errorMessage = handler.getMessage(R.string.jw_error_decoder_initialization_exception);
            } else {
                errorMessage = null;
            }
        } else if (cause instanceof IllegalArgumentException) {
            errorMessage = handler.getMessage(R.string.jw_error_illegal_argument_exception);
        }
        else if (cause instanceof com.google.android.a.j.n.c_2) {
            errorMessage = handler.getMessage(R.string.jw_error_invalid_response_code_exception);
        }
        else if (cause instanceof com.google.android.a.j.n.a_2) {
            errorMessage = handler.getMessage(R.string.jw_error_http_data_source_exception);
        } else if (cause instanceof IOException) {
            errorMessage = handler.getMessage(R.string.jw_error_io_exception);
        }

        // Falls back to the exception's own message when no mapping matched or the mapped text is
        // empty.
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = error.getMessage();
        }

        javascript.onError(getMediaId(), errorMessage, error);

        // Null entries are skipped here.
        for (PlaybackListener listener : listeners) {
            if (listener != null)listener.onPlaybackError(error);
        }

        new StringBuilder("onError(): ").append(error).append(" user facing message:").append(errorMessage);
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                   float pixelWidthHeightRatio) {
    }

    @Override
    public final void play() {
        super.play();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A load with autoStart set this flag, so the first play after it tells listeners
                // the previous item is done, then clears the flag.
                if (isHandlingEvent()) {
                    for (PlaybackListener listener : listeners) {
                        listener.onPlaybackComplete();
                    }
                    setHandlingEvent(false);
                }
                if (adHandler != null) {
                    AdHandler ads = adHandler;
                    // Content may start only when there is no ad queue or it is complete;
                    // otherwise ad listeners get the play request and content stays paused.
                    boolean contentReady = ads.adQueue == null || ads.adQueue.isComplete();
                    if (!contentReady) {
                        for (AdPlayListener listener : (CopyOnWriteArraySet<AdPlayListener>) (CopyOnWriteArraySet) ads.adListeners) {
                            listener.onPlayRequested();
                        }
                        return;
                    }
                }
                PlaybackController.this.startTimeReporter();
                if (exoPlayer != null) {
                    exoPlayer.start();
                }
                // A preloaded item has no player yet, so play prepares it. Example for the resume
                // check: pausing a seekable live stream at position 300000 with pausedOffset 0 at
                // time T gives resumeTime T+300000; playing after that releases and re-prepares.
                if ((exoPlayer == null && isPreload)
                        || (resumeScheduled && resumeTime < System
                        .currentTimeMillis())) {
                    resetPlaybackState();
                    releasePlayer(false);
                    prepareMedia(true);
                }
            }
        });
    }

    @Override
    public final void pause() {
        super.pause();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For seekable live streams the pause schedules a resume time from the current
                // position minus already paused time.
                if (seekableLive && playlist != null) {
                    resumeTime = System.currentTimeMillis()
                            + (playlist.getCurrentPosition() - pausedOffset);
                    resumeScheduled = true;
                }
                PlaybackController.this.stopProgressTracking();
                // playlist and mediaPlayer are checked before exoPlayer is used.
                if (playlist != null && mediaPlayer != null
                        && exoPlayer.canPause()) {
                    exoPlayer.pause();
                }
            }
        });
    }

    @Override
    public final void load(final String mediaId, String url, final String type, String httpHeaders, final boolean preload, final float mediaDuration, final boolean autoStart) {
        // The base class resolves protocol-relative URLs, stores URL and media id, and parses the
        // headers JSON before the posted task reads them.
        super.load(mediaId, url, type, httpHeaders, preload, mediaDuration, autoStart);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set the Handling Event flag so that listeners are
                // notified on the next play()
                setHandlingEvent(autoStart);
                // Without autoStart the previous item is reported done immediately; with it, the
                // report waits for play.
                if (!autoStart) {
                    for (PlaybackListener listener : listeners) {
                        listener.onPlaybackComplete();
                    }
                }
                itemLoaded = false;
                seekPending = false;
                isPreload = preload;
                PlaybackController.this.streamType = (type.equals("hls")) ? 2 : ((type.equals("ism")) ? 0 : ((type.equals("mpd")) ? 1 : 3));
                // Example: mediaDuration 12.5 becomes 12500; -1 stays -1.
                PlaybackController.this.itemDuration = (mediaDuration != -1) ? (int) (mediaDuration * 1000.0f) : -1;
                PlaybackController.this.savedTrack = 0;
                // A non-preload load releases the old player and prepares at once; a preload only
                // reports itemLoaded with 0 and 1 and leaves preparation to play.
                if (!preload) {
                    resetPlaybackState();
                    PlaybackController.this.releasePlayer(true);
                    prepareMedia(false);
                } else {
                    PlaybackController.this.javascript.executeScript("triggerEvent('itemLoaded', '"
                            + PlaybackController.this.getMediaId() + "', 0, 1);");
                }
            }
        });
    }

    @Override
    public final void stop() {
        super.stop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // releasePlayer(true) also stops timers and clears playback state.
                PlaybackController.this.releasePlayer(true);
            }
        });
    }

    @Override
    public final void seek(final float offset) {
        super.seek(offset);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: offset -30 with windowDuration 200000 gives -30000 + 200000 = 170000.
                pausedOffset = 0;
                float requested = offset * 1000f;
                // Negative offsets are counted back from the live edge
                if (requested < 0) {
                    requested += windowDuration;
                }
                seekPending = true;
                PlaybackController.this.stopProgressTracking();
                // The int cast drops any fractional millisecond.
                playlist.seekTo((long) (int) requested);
                // A seek also starts playback.
                playlist.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public final boolean setMuted(final boolean muted) {
        // The result is true right away; the mute itself happens later on the handler, and only if
        // a mute control exists.
        super.setMuted(muted);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AudioFocusController controller = audioFocus;
                if (controller.muteControl != null) {
                    if (muted) {
                        controller.muteControl.mute();
                    } else {
                        controller.muteControl.unmute();
                    }
                }
            }
        });
        return true;
    }

    @Override
    public final void setQuality(final int index) {
        super.setQuality(index);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Quality selection is lost if no controller is attached yet.
                if (qualityController != null) {
                    qualityController.selectTrack(QualityController.TRACK_VIDEO, index);
                }
            }

        });
    }

    @Override
    public final void setTrack(final int index) {
        super.setTrack(index);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (qualityController != null) {
                    qualityController.selectTrack(QualityController.TRACK_AUDIO, index);
                }
                // lastUrl and savedTrack let applyTrackSelection restore this track when the same
                // URL is attached again.
                lastUrl = getUrl();
                savedTrack = index;
            }
        });
    }

    @Override
    public final void setSelectionLocked(final boolean lock) {
        super.setSelectionLocked(lock);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // applyTrackSelection runs right away so the lock takes effect on the current
                // player.
                selectionLocked = lock;
                lastUrl = getUrl();
                applyTrackSelection();
            }
        });
    }

    @Override
    public final void setLevel(final int level) {
        super.setLevel(level);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (qualityController != null) {
                    qualityController.selectTrack(QualityController.TRACK_TEXT, level);
                }
                // Stored even when no controller exists so attachPlayer can apply it later.
                pendingLevel = level;
            }

        });
    }

    @Override
    public final synchronized long getPosition() {
        // Example for a seekable live stream: position 500000, windowEnd 600000, pausedOffset
        // 20000 gives -120000; otherwise the wrapper position is returned, and 0 without a
        // wrapper.
        if (playlist != null) {
            if (seekableLive) {
                return playlist.getCurrentPosition() - windowEnd - pausedOffset;
            } else {
                return playlist.getCurrentPosition();
            }
        } else {
            return 0L;
        }
    }

    @Override
    public final synchronized long getDuration() {
        if (playlist != null) {
            // For seekable live streams this is windowStart - windowEnd, e.g. 1000 and 181000 give
            // -180000; otherwise the wrapper duration, and 0 without a wrapper.
            if (seekableLive) {
                return windowStart - windowEnd;
            } else {
                return playlist.getDuration();
            }
        } else {
            return 0L;
        }
    }

    //Support

    /**
     * Resets the playback state variables.
     */
    final void resetPlaybackState() {
        // Buffering flags, itemLoaded and track fields are not touched here; load and
        // onStateChanged manage them.
        seekableLive = false;
        isLive = false;
        windowStart = 0;
        windowEnd = 0;
        windowDuration = 0;
        pausedOffset = 0;
        playerState = 1;
        resumeScheduled = false;
        resumeTime = 0;
    }

    long windowStart;
    long windowEnd;
    long windowDuration;

    final void updateLiveState() {
        // Nothing is known yet while idle or preparing
        if (playerState == 1
                || playerState == 2) {
            return;
        }
        // A wrapper duration of -1 marks the stream as live; seekability also needs a window
        // longer than 120000.
        isLive = (playlist.getDuration() == -1);
        seekableLive = isLive && windowDuration > 120000;
    }

    private void notifyPlaying() {
        // No null check here, so every registered listener must be non-null.
        for (PlaybackListener listener : listeners) {
            listener.onPlaying();
        }
    }

    @Override
    public final void onVideoFormatChanged(j format, int trigger) {
        // Events are sent only when more than one quality exists.
        if (QualityController.getQualities(qualityController.player).length > 1) {
            String source = "";
            switch (trigger) {
                case 1:
                    source = "initial choice";
                    break;
                case 2:
                    source = "api";
                    break;
                case 3:
                    source = "auto";
                    break;
            }
            // Index 0 of the video selection counts as automatic.
            boolean auto = (qualityController.selectedIndexes[0] == 0);

            QualityLevel matchQuality = null;
            for (QualityLevel q : qualityController.qualityLevels) {
                // The first level whose width, height and bitrate equal fields d, e and c of the
                // format is reported; no match sends nothing.
                if (q.width == format.d && q.height == format.e && q.bitrate == format.c) {
                    matchQuality = q;
                    break;
                }
            }
            if (matchQuality != null) {
                javascript.executeScript("triggerEvent('visualQuality', '"
                                + getMediaId() + "', "
                                + (auto ? "'auto'" : "'manual'") + ", "
                                + matchQuality.toJson() + ", '" + source
                                + "');"
                );
            }
        }
    }

    @Override
    public final void onAudioFormatChanged(j format, int trigger) {
    }

    @Override
    public final void onDroppedFrames(int state) {
    }

    @Override
    public final void onBandwidthSample(int droppedFrames, long elapsedMs, long bytes) {

    }

    @Override
    public final void onLoadProgress(int trackType, int bytesLoaded, long currentLoading, long averageSpeed) {
    }

    @Override
    public final void onLoadStarted(int trackType) {
    }

    @Override
    public final void onDecoderInitialized(String id) {
    }

    @Override
    public final void onAvailableRangeChanged(final z info) {
        // The window is read one second after the callback and then re-evaluated as live or
        // seekable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long[] startEndStamps = new long[2];
                info.a(startEndStamps);
                windowStart = startEndStamps[0];
                windowEnd = startEndStamps[1];
                // Example: start 1000 and end 181000 give 180000, which makes a live stream
                // seekable.
                windowDuration = windowEnd - windowStart;
                updateLiveState();
            }
        }, 1000);
    }

    @Override
    public final void onPausedTime(long pausedTime) {
        // Accumulates across callbacks until seek or resetPlaybackState clears it.
        pausedOffset += pausedTime;
    }

    @Override
    public final void onCues(List<com.google.android.a.i.b_2> audioFrames, boolean finalFrames) {
        // When non-final cues arrive while no captions are selected, the current text track index
        // is selected again.
        if (!finalFrames && !qualityController.captionsSelected && audioFrames.size() > 0) {
                qualityController.selectTrack(qualityController.textTrackType, qualityController.selectedIndexes[QualityController.TRACK_TEXT]);
        }
    }

    /** Interface for listening to PlaybackController state events
     */
    public interface PlaybackListener {
        /**
         * Called when the provided playback item has begun playback
         */
        public void onPlaying();

        /**
         * Called when a playback error occurs with the contained exception
         *
         * @param err underlying exception
         */
        public void onPlaybackError(Exception err);

        /**
         * Called when the previous playback item is done and a new one takes over
         */
        public void onPlaybackComplete();
    }
}
