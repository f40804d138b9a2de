/*
 * A VideoView that tracks a stopped, paused or playing state and forwards player events to every
 * registered PlayerCallbacks. Each constructor runs setupListeners, which installs the completion,
 * error, info and prepared listeners through super; the overridden setters then refuse outside
 * listeners. Once the media is prepared it sends onPrepared and starts playing at once. start(),
 * pause() and stopPlayback() keep the state current, and start() picks onPlay or onResume from the
 * state it finds.
 */
package com.solnoto.chillx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mitenia.saranyuplayer.PlayerControls;

import java.util.ArrayList;
import java.util.List;

public class SaranyuVideoPlayer extends VideoView implements PlayerControls {

    public static final String TAG = SaranyuVideoPlayer.class.getSimpleName();

    /**
     * Plain int constants for the values that playbackState holds.
     */
    final static class PlaybackState {
        public static final int STOPPED = 1;
        public static final int PAUSED = 2;
        public static final int PLAYING = 3;
    }

    /**
     * Holds one PlaybackState value. It is set to STOPPED in setupListeners, and start() reads it
     * to choose which callback to send.
     */
    private int playbackState;

    private MediaController mediaController;

    /**
     * Every event loops over this list in registration order; setPlayerCallbacks only appends, so
     * duplicates are kept.
     */
    private final List<PlayerCallbacks> listeners = new ArrayList<PlayerCallbacks>(1);

    public SaranyuVideoPlayer(final Context context) {
        super(context);
        setupListeners();
    }

    public SaranyuVideoPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public SaranyuVideoPlayer(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    @SuppressLint("NewApi")
    private void setupListeners() {
        this.playbackState = PlaybackState.STOPPED;
        mediaController = new MediaController(getContext());
        mediaController.setAnchorView(this);
        // Passing null leaves the view without the stock playback controls.
        setMediaController(null);
        // Completion returns the state to STOPPED, so the next start() reports onPlay rather than
        // onResume.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                setMediaController(null);
                playbackState = PlaybackState.STOPPED;
                for (final PlayerCallbacks callbacks : listeners) {
                    callbacks.onComplete();

                }
            }
        });
        // An error also resets the state to STOPPED; returning true reports the error to the
        // player as handled.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                playbackState = PlaybackState.STOPPED;
                for (final PlayerCallbacks callbacks : listeners) {
                    callbacks.onError();
                }
                return true;
            }
        });
        // VideoView gained setOnInfoListener in API 17 (JELLY_BEAN_MR1), so on older devices
        // onProgress is never sent; the NewApi suppression covers this guarded call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The info codes what and extra are passed on unchanged as the onProgress
                    // arguments.
                    for (final PlayerCallbacks callbacks : listeners) {
                        callbacks.onProgress(what, extra);
                    }
                    return true;
                }
            });
        }
        // Listeners see onPrepared before playback begins; the state is still STOPPED here, so the
        // start() call that follows also sends onPlay.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                for (final PlayerCallbacks callbacks : listeners) {
                    callbacks.onPrepared();
                }
                start();
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(final MediaPlayer player, final int percent) {
                        // Buffering progress is not forwarded to the listeners.
                        for (final PlayerCallbacks callbacks : listeners) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Replacing the listeners set in setupListeners would stop the state updates and the
     * callbacks, so outside listeners are refused with an exception.
     */
    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        // The callback depends on the state before the call: STOPPED gives onPlay, PAUSED gives
        // onResume, PLAYING gives neither. The state then becomes PLAYING.
        switch (this.playbackState) {
        case PlaybackState.STOPPED:
            for (final PlayerCallbacks callbacks : listeners) {
                callbacks.onPlay();
            }
            break;
        case PlaybackState.PAUSED:
            for (final PlayerCallbacks callbacks : listeners) {
                callbacks.onResume();
            }
            break;
        }
        this.playbackState = PlaybackState.PLAYING;
    }

    @Override
    public void pause() {
        // onPause is sent on every call, even when playback was already paused or stopped.
        super.pause();
        this.playbackState = PlaybackState.PAUSED;
        for (final PlayerCallbacks callbacks : listeners) {
            callbacks.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        this.playbackState = PlaybackState.STOPPED;
    }

    @Override
    public final void setPlayerCallbacks(PlayerCallbacks callbacks) {
        // Each call adds one more listener rather than replacing the last, and nothing removes
        // them.
        listeners.add(callbacks);
    }

}
