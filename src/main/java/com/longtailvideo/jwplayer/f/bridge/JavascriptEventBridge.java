/*
 * Bridges player events raised by script in a WebView to Java listeners. Each @JavascriptInterface
 * method receives a string payload, mostly JSON, from the WebView's bridge thread. It parses the
 * payload there and then posts a Runnable to the Handler given at construction, so listener code
 * runs on that Handler's thread with values that are already built. Listeners are kept in
 * per-event CopyOnWriteArraySet fields that the register overloads fill. When parsing fails, the
 * stack trace is printed and that post is dropped. Several ad methods have a second parse stage
 * that runs and posts on its own, whether or not the first stage succeeded.
 */
package com.longtailvideo.jwplayer.f.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlaybackState;
import com.longtailvideo.jwplayer.ads.AdBreakList;
import com.longtailvideo.jwplayer.ads.BooleanFlag;
import com.longtailvideo.jwplayer.ads.BufferStatus;
import com.longtailvideo.jwplayer.ads.CompanionList;
import com.longtailvideo.jwplayer.ads.ControlsFlag;
import com.longtailvideo.jwplayer.ads.CreativeInfo;
import com.longtailvideo.jwplayer.ads.ItemSelection;
import com.longtailvideo.jwplayer.ads.LinearAd;
import com.longtailvideo.jwplayer.ads.MethodName;
import com.longtailvideo.jwplayer.ads.OffsetCreative;
import com.longtailvideo.jwplayer.ads.ParseFailure;
import com.longtailvideo.jwplayer.ads.RelatedItems;
import com.longtailvideo.jwplayer.ads.StateChange;
import com.longtailvideo.jwplayer.ads.StateTransition;
import com.longtailvideo.jwplayer.ads.TaggedCreative;
import com.longtailvideo.jwplayer.ads.TimedAdBreak;
import com.longtailvideo.jwplayer.ads.TrackedCreative;
import com.longtailvideo.jwplayer.events.listeners.AdListeners;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;
import com.longtailvideo.jwplayer.ads.parse.AdParser;
import com.longtailvideo.jwplayer.audio.AudioTrack;
import com.longtailvideo.jwplayer.tracks.Track;
import com.longtailvideo.jwplayer.metadata.MediaMetadata;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.levels.LevelSelector;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.utils.JsonUtils;
import com.longtailvideo.jwplayer.utils.PlaylistPreprocessor;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ListenerRegistrar register overloads, one per listener interface, each adding to
 * the matching set below. The annotated on* methods are the entry points that page script can call
 * once this object is added to a WebView.
 */
public final class JavascriptEventBridge implements ListenerRegistrar {
    /**
     * Every dispatch goes through this Handler, so listeners run on the thread of its Looper and
     * not on the bridge thread that calls the on* methods. Runnables posted from one thread run in
     * the order they were posted, which keeps the two posts of a two-stage method in sequence.
     */
    private Handler handler;

    // Core
    CopyOnWriteArraySet<PlayerListeners.OnSetupErrorListener> setupErrorListeners = new CopyOnWriteArraySet<>();
    /**
     * CopyOnWriteArraySet lets register add from any thread while a posted Runnable iterates,
     * because each loop walks a snapshot of the set taken when the loop starts. The set ignores a
     * listener that is already present and accepts null, which is why every dispatch loop skips
     * null entries.
     */
    CopyOnWriteArraySet<PlayerListeners.OnPlaylistListener> playlistListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnPlaylistItemListener> playlistItemListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnPlayListener> playListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnPauseListener> pauseListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnBufferListener> bufferListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnIdleListener> idleListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> errorWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnErrorListener> errorListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> seekWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnTimeListener> timeListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnFullscreenListener> fullscreenListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnLevelsListener> levelsListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnLevelsChangedListener> levelsChangedListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> levelsWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> levelsChangedWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnVisualQualityListener> visualQualityListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnAudioTracksListener> audioTracksListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnAudioTrackChangedListener> audioTrackChangedListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> audioTrackWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnMuteListener> muteListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnCaptionsListListener> captionsListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnCaptionsChangedListener> captionsChangedListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> captionsWatchers = new CopyOnWriteArraySet<>();

    CopyOnWriteArraySet<Object> adClickWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdCompleteListener> adCompleteListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdSkippedListener> adSkippedListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdErrorListener> adErrorListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adImpressionWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdTimeListener> adTimeListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adTimeWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adPauseWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adPlayWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdPauseListener> adPauseListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnAdPlayListener> adPlayListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adScheduleWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> metaWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnPlaylistCompleteListener> playlistCompleteListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<PlayerListeners.OnCompleteListener> completeListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<AdListeners.OnBeforePlayListener> beforePlayListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> beforeCompleteWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> firstFrameWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> seekedWatchers = new CopyOnWriteArraySet<>();
    /**
     * No register overload adds to this set, so it is filled only through this public field.
     * onDisplayClick notifies whatever it holds when the posted Runnable runs.
     */
    public CopyOnWriteArraySet<PlayerListeners.OnDisplayClickListener> displayClickListeners = new CopyOnWriteArraySet<>();

    CopyOnWriteArraySet<Object> adRequestWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adStartedWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> relatedOpenWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> relatedCloseWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> relatedPlayWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> controlsWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> bufferChangeWatchers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adCompanionsWatchers = new CopyOnWriteArraySet<>();

    /**
     * Filled by register, but notified only by the second, AdParser stage of onAdComplete. So when
     * both stages post, break-end callbacks follow the complete callbacks of the same call.
     */
    CopyOnWriteArraySet<AdListeners.OnAdBreakEndListener> adBreakListeners = new CopyOnWriteArraySet<>();
    /**
     * Notified only by the second stage of onAdSkipped, after the skipped listeners of the same
     * call when both stages post.
     */
    CopyOnWriteArraySet<AdListeners.OnAdSkipEndListener> adSkipEndListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adRequestHandlers = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adClickHandlers = new CopyOnWriteArraySet<>();
    /**
     * Fed by onControlBarVisibilityChanged, the only entry point here that takes a boolean instead
     * of a string.
     */
    CopyOnWriteArraySet<PlayerListeners.OnControlBarVisibilityListener> controlBarListeners = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<Object> adImpressionHandlers = new CopyOnWriteArraySet<>();

    public int errorCount = 0;
    /**
     * Maps an identifier to a Java exception so that an error reported by script can carry that
     * exception. onError removes the entry named by exceptionIdentifier, so each stored exception
     * is handed out at most once and the map does not keep it afterwards. An identifier with no
     * entry simply yields a null exception, and the error is still reported.
     */
    public Map<Integer, Exception> exceptionsById = new HashMap<>();

    /**
     * Every on* method posts through this Handler, so a null Handler makes the first event throw a
     * NullPointerException on the calling thread.
     */
    public JavascriptEventBridge(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads the required message field. A payload without it, or text that is not a JSON object,
     * throws JSONException, which is printed, and no setup-error listener is called. The string is
     * extracted here on the bridge thread, so the Runnable only captures the finished value.
     */
    @JavascriptInterface
    public final void onSetupError(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String message = root.getString("message");
            // Posting instead of calling directly moves listener code off the bridge thread. A
            // listener registered after this loop begins is not called for this event.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnSetupErrorListener listener : setupErrorListeners) {
                        if (null != listener) {
                            listener.onSetupError(message);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * No try block here. PlaylistItem.parsePlaylist receives the raw string, and each resulting
     * item goes through PlaylistPreprocessor.preprocess before the post. Listeners therefore get
     * the list only after every item has been preprocessed, and all of them share the same List
     * instance.
     */
    @JavascriptInterface
    public final void onPlaylist(String string) {
        final List<PlaylistItem> playlist = PlaylistItem.parsePlaylist(string);
        for (PlaylistItem item : playlist) {
            PlaylistPreprocessor.preprocess(item);
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListeners.OnPlaylistListener listener : playlistListeners) {
                    if (null != listener) {
                        listener.onPlaylist(playlist);
                    }
                }
            }
        });
    }

    /**
     * Needs both an integer index and an item object. If either is missing or has the wrong type,
     * JSONException skips the dispatch. For example, a payload with index 2 and an item object
     * gives listeners 2 and the item built by PlaylistItem.fromJson and then preprocessed.
     */
    @JavascriptInterface
    public final void onPlaylistItem(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final int index = root.getInt("index");
            final PlaylistItem item = PlaylistItem.fromJson(root.getJSONObject("item"));
            PlaylistPreprocessor.preprocess(item);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnPlaylistItemListener listener : playlistItemListeners) {
                        if (null != listener) {
                            listener.onPlaylistItem(index, item);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The play event is posted only after parseState accepts the payload. A missing oldstate
     * throws JSONException, and a value with no matching PlaybackState constant throws
     * IllegalArgumentException. Both are caught below, so no play listener is called for such a
     * payload.
     */
    @JavascriptInterface
    public final void onPlay(String string) {
        try {
            parseState(string);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnPlayListener listener : playListeners) {
                        if (null != listener) {
                            listener.onPlay();
                        }
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
    }

    /**
     * Same oldstate gate as onPlay: a rejected payload means no pause listener is called.
     */
    @JavascriptInterface
    public final void onPause(String string) {
        try {
            parseState(string);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnPauseListener listener : pauseListeners) {
                        if (null != listener) {
                            listener.onPause();
                        }
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
    }

    /**
     * Same oldstate gate as onPlay, applied before any buffer listener can run.
     */
    @JavascriptInterface
    public final void onBuffer(String string) {
        try {
            parseState(string);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnBufferListener listener : bufferListeners) {
                        if (null != listener) {
                            listener.onBuffer();
                        }
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
    }

    /**
     * Same oldstate gate as onPlay. Idle listeners receive no arguments, so the payload only
     * decides whether they are called.
     */
    @JavascriptInterface
    public final void onIdle(String string) {
        try {
            parseState(string);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnIdleListener listener : idleListeners) {
                        if (null != listener) {
                            listener.onIdle();
                        }
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
    }

    /**
     * message is required. exceptionIdentifier is optional and defaults to -1, which skips the map
     * lookup entirely. Example: message x with identifier 7 forwards the exception stored under 7,
     * or null if nothing is stored there. Message x with no identifier forwards null.
     */
    @JavascriptInterface
    public final void onError(String string) {
        try {
            JSONObject root = new JSONObject(string);
            String message = root.getString("message");
            int identifier = root.optInt("exceptionIdentifier", -1);
            // remove, not get, is used, so a second report with the same identifier finds nothing
            // and passes null.
            Exception exception = (identifier == -1) ? null : exceptionsById.remove(identifier);
            registerError(message, exception);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Also callable from Java, so errors raised outside the script reach the same listeners as
     * onError. It posts twice from the calling thread: first a pass over errorWatchers, then the
     * errorListeners pass with a ParseFailure that wraps message and exception. Both go to the
     * same Handler, so the watcher pass runs before the listener pass.
     */
    @Override
    public final void registerError(final String message, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : errorWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
        // Built once on the calling thread, so every error listener receives the same ParseFailure
        // instance.
        final ParseFailure failure = new ParseFailure(message, exception);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListeners.OnErrorListener listener : errorListeners) {
                    if (null != listener) {
                        listener.onError(failure);
                    }
                }
            }
        });
    }

    /**
     * position and offset must both be present as integers. Otherwise JSONException stops the
     * post.
     */
    @JavascriptInterface
    public final void onSeek(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final int position = root.getInt("position");
            final int offset = root.getInt("offset");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : seekWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * position and duration arrive as strings and are converted by JsonUtils.parseTime. If either
     * is rejected with NumberFormatException, that exception is caught together with
     * JSONException, so a bad tick is printed and dropped instead of escaping to the bridge
     * thread.
     */
    @JavascriptInterface
    public final void onTime(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final long position = JsonUtils.parseTime(root.getString("position"));
            final long duration = JsonUtils.parseTime(root.getString("duration"));
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnTimeListener listener : timeListeners) {
                        if (null != listener) {
                            listener.onTime(position, duration);
                        }
                    }
                }
            });
        } catch (JSONException | NumberFormatException je) {
            je.printStackTrace();
        }
    }

    /**
     * fullscreen is required. Without it nothing is posted, so listeners never see a default
     * value.
     */
    @JavascriptInterface
    public final void onFullscreen(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final boolean fullscreen = root.getBoolean("fullscreen");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnFullscreenListener listener : fullscreenListeners) {
                        if (null != listener) {
                            listener.onFullscreen(fullscreen);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The whole root object goes to QualityLevel.fromJsonList, which chooses its own fields.
     * Inside the single posted Runnable, the watcher pass runs before the listeners receive the
     * list.
     */
    @JavascriptInterface
    public final void onLevels(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final List<QualityLevel> levels = QualityLevel.fromJsonList(root);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : levelsWatchers) {
                        // untyped watchers get no callback
                    }
                    for (PlayerListeners.OnLevelsListener listener : levelsListeners) {
                        if (null != listener) {
                            listener.onLevels(levels);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * currentQuality is forwarded as the raw integer from the payload, with no range check here.
     */
    @JavascriptInterface
    public final void onLevelsChanged(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final int currentQuality = root.getInt("currentQuality");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : levelsChangedWatchers) {
                        // untyped watchers get no callback
                    }
                    for (PlayerListeners.OnLevelsChangedListener listener : levelsChangedListeners) {
                        if (null != listener) {
                            listener.onLevelsChanged(currentQuality);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * mode, reason and label are all required, and a missing one throws JSONException before any
     * post. The two strings are mapped to LevelSelector constants and combined with the parsed
     * label. Example: mode auto, reason Initial choice gives FORWARD and FIRST; mode MANUAL,
     * reason api gives BACKWARD and THIRD.
     */
    @JavascriptInterface
    public final void onVisualQuality(String string) {
        try {
            JSONObject root = new JSONObject(string);

            // Compared case-insensitively. Only manual selects BACKWARD, and every other mode,
            // including one never seen before, selects FORWARD.
            int direction;
            if (root.getString("mode").equalsIgnoreCase("manual")) {
                direction = LevelSelector.Direction.BACKWARD;
            } else {
                direction = LevelSelector.Direction.FORWARD;
            }

            // Checked in order, case-insensitively: initial choice maps to FIRST, api to THIRD,
            // auto to SECOND. Any other reason text falls through to FOURTH, so unknown reasons
            // still produce an event.
            String reason = root.getString("reason");
            int scope;
            if (reason.equalsIgnoreCase("initial choice")) {
                scope = LevelSelector.Scope2.FIRST;
            } else if (reason.equalsIgnoreCase("api")) {
                scope = LevelSelector.Scope2.THIRD;
            } else if (reason.equalsIgnoreCase("auto")) {
                scope = LevelSelector.Scope2.SECOND;
            } else {
                scope = LevelSelector.Scope2.FOURTH;
            }

            // The label field must be an object, not a string. getJSONObject throws JSONException
            // otherwise.
            JSONObject levelObject = root.getJSONObject("label");
            final QualityLevel qualityLabel = QualityLevel.fromJson(levelObject);

            // Built once on the bridge thread and shared by all visual-quality listeners of this
            // event.
            final LevelSelector selector = new LevelSelector(direction, scope, qualityLabel);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnVisualQualityListener listener : visualQualityListeners) {
                        if (null != listener) {
                            listener.onVisualQuality(selector);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The root object goes whole to AudioTrack.parseTracks. Any JSONException it throws is caught
     * here and cancels the post.
     */
    @JavascriptInterface
    public final void onAudioTracks(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final List<AudioTrack> tracks = AudioTrack.parseTracks(root);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnAudioTracksListener listener : audioTracksListeners) {
                        if (null != listener) {
                            listener.onAudioTracks(tracks);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * currentTrack must be an integer. Within the one post, the watcher loop precedes the listener
     * loop.
     */
    @JavascriptInterface
    public final void onAudioTrackChanged(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final int newTrack = root.getInt("currentTrack");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : audioTrackWatchers) {
                        // untyped watchers get no callback
                    }
                    for (PlayerListeners.OnAudioTrackChangedListener listener : audioTrackChangedListeners) {
                        if (null != listener) {
                            listener.onAudioTrackChanged(newTrack);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * mute is required. The boolean is captured before posting, so every listener sees the same
     * value.
     */
    @JavascriptInterface
    public final void onMute(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final boolean mute = root.getBoolean("mute");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PlayerListeners.OnMuteListener listener : muteListeners) {
                        if (null != listener) {
                            listener.onMute(mute);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The raw text goes straight to Track.parseTracksFromText, with no JSON step here. A null
     * result skips preprocessing but is still posted, so listeners must accept a null list.
     */
    @JavascriptInterface
    public final void onCaptionsList(final String string) {
        final List<Track> captions = Track.parseTracksFromText(string);
        if (null != captions) {
            PlaylistPreprocessor.preprocessCaptions(captions);
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListeners.OnCaptionsListListener listener : captionsListeners) {
                    if (null != listener) {
                        listener.onCaptionsList(captions);
                    }
                }
            }
        });
    }

    /**
     * Unlike onCaptionsList, this parses JSON: track gives the selected index and tracks gives the
     * array handed to Track.parseTracks, and both are required. The same null guard applies before
     * preprocessing, and the list is delivered even when it is null.
     */
    @JavascriptInterface
    public final void onCaptionsChanged(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final int index = root.getInt("track");
            JSONArray tracks = root.getJSONArray("tracks");
            final List<Track> tracklist = Track.parseTracks(tracks);
            if (null != tracklist) {
                PlaylistPreprocessor.preprocessCaptions(tracklist);
            }
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : captionsWatchers) {
                        // untyped watchers get no callback
                    }
                    for (PlayerListeners.OnCaptionsChangedListener listener : captionsChangedListeners) {
                        if (null != listener) {
                            listener.onCaptionsChanged(index, tracklist);
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    // Ads
    @JavascriptInterface
    public final void onAdClick(String data) {
        // Runs in two independent stages. The first needs a tag field. The second passes the raw
        // data to AdParser.parseTaggedCreative outside the try, so its post happens whether or not
        // the JSON stage succeeded.
        try {
            JSONObject root = new JSONObject(data);
            final String tag = root.getString("tag");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adClickWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
        final TaggedCreative creative = AdParser.parseTaggedCreative(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object handler : adClickHandlers) {
                    // untyped handlers get no callback
                }
            }
        });
    }

    /**
     * Two stages, in order. The JSON stage requires tag and then posts onAdComplete. The second
     * stage builds a CreativeInfo from the same string and posts onAdBreakEnd. Because the second
     * stage sits outside the try, break-end listeners are notified even when tag is missing. When
     * both stages post, complete runs before break-end.
     */
    @JavascriptInterface
    public final void onAdComplete(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (AdListeners.OnAdCompleteListener listener : adCompleteListeners) {
                        if (null != listener) {
                            listener.onAdComplete();
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
        final CreativeInfo info = AdParser.parseCreativeInfo(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (AdListeners.OnAdBreakEndListener listener: adBreakListeners) {
                    if (null != listener) {
                        listener.onAdBreakEnd();
                    }
                }
            }
        });
    }

    /**
     * Mirrors onAdComplete. A valid tag lets the skipped listeners run first, and the AdParser
     * stage then notifies skip-end listeners regardless of how the first stage went.
     */
    @JavascriptInterface
    public final void onAdSkipped(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (AdListeners.OnAdSkippedListener listener: adSkippedListeners) {
                        if (null != listener) {
                            listener.onAdSkipped();
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
        final TrackedCreative creative = AdParser.parseTrackedCreative(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (AdListeners.OnAdSkipEndListener listener: adSkipEndListeners) {
                    if (null != listener) {
                        listener.onAdSkipEnd();
                    }
                }
            }
        });

    }

    /**
     * tag is required, but message is optional and defaults to unknown. Listeners get a callback
     * with no arguments, so these fields only decide whether the event is posted: a missing tag
     * drops it, a missing message does not.
     */
    @JavascriptInterface
    public final void onAdError(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            String message = root.optString("message", "unknown");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (AdListeners.OnAdErrorListener listener: adErrorListeners) {
                        if (null != listener) {
                            listener.onAdError();
                        }
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The first stage needs tag, creativetype and adposition. If any of them is missing, only that
     * stage is skipped, and the parseLinearAd stage below still runs and posts.
     */
    @JavascriptInterface
    public final void onAdImpression(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            String type = root.getString("creativetype");
            String position = root.getString("adposition");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adImpressionWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
        final LinearAd ad = AdParser.parseLinearAd(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object handler: adImpressionHandlers) {
                    // untyped handlers get no callback
                }
            }
        });
    }

    /**
     * tag, position and duration are required, and sequence defaults to -1 when absent. Listeners
     * get position and duration after parseTime, as in onTime. The AdParser stage runs afterwards
     * whatever the first stage's outcome.
     */
    @JavascriptInterface
    public final void onAdTime(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            final long position = JsonUtils.parseTime(root.getString("position"));
            final long duration = JsonUtils.parseTime(root.getString("duration"));
            final int sequence = root.optInt("sequence", -1);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (AdListeners.OnAdTimeListener listener: adTimeListeners) {
                        if (null != listener) {
                            listener.onAdTime(position, duration);
                        }
                    }
                }
            });
        } catch (JSONException | NumberFormatException je) {
            je.printStackTrace();
        }
        final TimedAdBreak ad = AdParser.parseTimedAdBreak(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher: adTimeWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    /**
     * The JSON stage calls parseState on the object it has already parsed, so tag and a valid
     * oldstate are both needed for the first post. Pause listeners are notified by the second
     * stage, which does not depend on the first. They therefore hear the event even when oldstate
     * is rejected.
     */
    @JavascriptInterface
    public final void onAdPause(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            parseState(root);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adPauseWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
        final StateChange change = AdParser.parseStateChange(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (AdListeners.OnAdPauseListener listener: adPauseListeners) {
                    if (null != listener) {
                        listener.onAdPause();
                    }
                }
            }
        });
    }

    /**
     * Same split as onAdPause. The oldstate check gates only the watcher post, while play
     * listeners are notified from the AdParser stage, which always runs.
     */
    @JavascriptInterface
    public final void onAdPlay(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            parseState(root);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adPlayWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException | IllegalArgumentException je) {
            je.printStackTrace();
        }
        final StateTransition transition = AdParser.parseStateTransition(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (AdListeners.OnAdPlayListener listener: adPlayListeners) {
                    if (null != listener) {
                        listener.onAdPlay();
                    }
                }
            }
        });
    }

    /**
     * Parsing is left entirely to AdParser.parseAdBreakList, with no local try, on the bridge
     * thread before the post.
     */
    @JavascriptInterface
    public final void onAdSchedule(String string) {
        final AdBreakList list = AdParser.parseAdBreakList(string);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher: adScheduleWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    // Other
    @JavascriptInterface
    public final void onMeta(String string) {
        // Requires a meta object inside the payload. The parsed MediaMetadata goes to
        // dispatchMeta, so script and Java callers share one dispatch path.
        try {
            JSONObject root = new JSONObject(string);
            JSONObject metadata = root.getJSONObject("meta");
            MediaMetadata parsed = MediaMetadata.fromJson(metadata);
            dispatchMeta(parsed);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Public and not annotated, so only Java code calls it directly. It posts on the same Handler
     * as the script events, keeping metadata in sequence with other posts made from the same
     * thread.
     */
    public final void dispatchMeta(final MediaMetadata metadata) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : metaWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    /**
     * The payload is not read. Every call posts, so repeated calls notify listeners repeatedly.
     */
    @JavascriptInterface
    public final void onPlaylistComplete(String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListeners.OnPlaylistCompleteListener listener : playlistCompleteListeners) {
                    if (null != listener) {
                        listener.onPlaylistComplete();
                    }
                }
            }
        });
    }

    /**
     * Like onPlaylistComplete, the data argument is not parsed and the post is unconditional.
     */
    @JavascriptInterface
    public final void onComplete(String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListeners.OnCompleteListener listener : completeListeners) {
                    if (null != listener) {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Listeners come from an AdListeners set, but this event carries no parsed data and always
     * posts.
     */
    @JavascriptInterface
    public final void onBeforePlay(String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdListeners.OnBeforePlayListener listener : beforePlayListeners) {
                    if (null != listener) {
                        listener.onBeforePlay();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public final void onBeforeComplete(String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object watcher: beforeCompleteWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    /**
     * loadTime must be an integer. Without it, JSONException stops the post.
     */
    @JavascriptInterface
    public final void onFirstFrame(String data) {
        try {
            JSONObject root = new JSONObject(data);
            final int loadTime = root.getInt("loadTime");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : firstFrameWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onSeeked(String data) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : seekedWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onDisplayClick(String data) {
        // Click has no data
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListeners.OnDisplayClickListener listener : displayClickListeners) {
                    if (null != listener) {
                        listener.onDisplayClick();
                    }
                }
            }
        });

    }

    /**
     * tag and adposition are required by the JSON stage only. parseOffsetCreative runs below and
     * posts independently.
     */
    @JavascriptInterface
    public final void onAdRequest(String data) {
        try {
            JSONObject root = new JSONObject(data);
            final String tag = root.getString("tag");
            String position = root.getString("adposition");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adRequestWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
        final OffsetCreative creative = AdParser.parseOffsetCreative(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object handler : adRequestHandlers) {
                    // untyped handlers get no callback
                }
            }
        });
    }

    /**
     * Single stage: tag and creativetype are both required, and a missing one means nothing is
     * posted.
     */
    @JavascriptInterface
    public final void onAdStarted(String string) {
        try {
            JSONObject root = new JSONObject(string);
            final String tag = root.getString("tag");
            String creativeType = root.getString("creativetype");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (Object watcher : adStartedWatchers) {
                        // untyped watchers get no callback
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * The payload is parsed whole by AdParser.parseRelatedItems on the bridge thread, and the
     * result is captured for the post.
     */
    @JavascriptInterface
    public final void onRelatedOpen(String data) {
        final RelatedItems related = AdParser.parseRelatedItems(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : relatedOpenWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onRelatedClose(String data) {
        // As with the other AdParser-only events, there is no local exception handling around the
        // parse.
        final MethodName closeMethod = AdParser.parseMethodName(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : relatedCloseWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onRelatedPlay(String data) {
        final ItemSelection selection = AdParser.parseItemSelection(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : relatedPlayWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onControls(String data) {
        // The controls flag is parsed from the raw data before posting. It is unrelated to
        // onControlBarVisibilityChanged, which receives a boolean directly.
        final ControlsFlag display = AdParser.parseControlsFlag(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : controlsWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onBufferChange(String data) {
        // Parsed by AdParser.parseBufferStatus. This is separate from onBuffer, which applies the
        // oldstate gate instead.
        final BufferStatus status = AdParser.parseBufferStatus(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : bufferChangeWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    @JavascriptInterface
    public final void onAdCompanions(String data) {
        // Companion data is parsed in one call before the post, as in the other AdParser-only
        // methods.
        final CompanionList list = AdParser.parseCompanionList(data);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (Object watcher : adCompanionsWatchers) {
                    // untyped watchers get no callback
                }
            }
        });
    }

    // Controls-specific stuff
    @JavascriptInterface
    public final void onControlBarVisibilityChanged(boolean toVisible) {
        // Takes a boolean straight from script, so no parsing can fail. The value is wrapped once
        // in a BooleanFlag that every control-bar listener shares.
        final BooleanFlag visibility = new BooleanFlag(toVisible);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListeners.OnControlBarVisibilityListener listener : controlBarListeners) {
                    if (null != listener) {
                        listener.onControlBarVisibilityChanged(visibility);
                    }
                }
            }
        });
    }

    /**
     * Convenience overload for the state-only events. new JSONObject throws JSONException on text
     * that is not a JSON object.
     */
    private static PlaybackState parseState(String data) throws JSONException {
        return parseState(new JSONObject(data));
    }

    /**
     * Upper-cases oldstate with Locale.US, so the mapping does not change with the device locale;
     * in a Turkish locale, a lower-case i would otherwise become a dotted capital. Example:
     * buffering becomes BUFFERING, and valueOf either returns the constant of that exact name or
     * throws IllegalArgumentException. Letter case in the payload does not matter, but spelling
     * must match.
     */
    private static PlaybackState parseState(JSONObject root) throws JSONException {
        String stateString = root.getString("oldstate");
        return PlaybackState.valueOf(stateString.toUpperCase(Locale.US));
    }

    /**
     * Each register overload only adds to its set. Adding a listener that is already present
     * leaves the set unchanged, so it is still called once per event. A listener added from
     * another thread is seen by the next dispatch loop that starts after the add.
     */
    @Override
    public final void register(PlayerListeners.OnSetupErrorListener listener) {
        setupErrorListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnPlaylistListener listener) {
        playlistListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnPlaylistItemListener listener) {
        playlistItemListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnPlayListener listener) {
        playListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnBufferListener listener) {
        bufferListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnIdleListener listener) {
        idleListeners.add(listener);
    }

    /**
     * Listeners here are reached only through registerError, whether it is called by onError or
     * directly from Java.
     */
    @Override
    public final void register(PlayerListeners.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnTimeListener listener) {
        timeListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    @Override
    @Deprecated
    public final void register(PlayerListeners.OnLevelsListener listener) {
        levelsListeners.add(listener);
    }

    @Override
    @Deprecated
    public final void register(PlayerListeners.OnLevelsChangedListener listener) {
        levelsChangedListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnVisualQualityListener listener) {
        visualQualityListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnAudioTracksListener listener) {
        audioTracksListeners.add(listener);
    }

    @Override
    @Deprecated
    public final void register(PlayerListeners.OnAudioTrackChangedListener listener) {
        audioTrackChangedListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnMuteListener listener) {
        muteListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnCaptionsListListener listener) {
        captionsListeners.add(listener);
    }

    @Override
    @Deprecated
    public final void register(PlayerListeners.OnCaptionsChangedListener listener) {
        captionsChangedListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdCompleteListener listener) {
        // Notified by the JSON stage of onAdComplete, so these listeners need a valid tag in the
        // payload.
        adCompleteListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdSkippedListener listener) {
        adSkippedListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdErrorListener listener) {
        // Called with no arguments. A payload lacking tag never reaches them, while a missing
        // message does not matter.
        adErrorListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdTimeListener listener) {
        // Notified only from the JSON stage of onAdTime, after both times have been parsed.
        adTimeListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnPlaylistCompleteListener listener) {
        playlistCompleteListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnCompleteListener listener) {
        completeListeners.add(listener);
    }


    @Override
    public final void register(AdListeners.OnBeforePlayListener listener) {
        beforePlayListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdBreakEndListener listener) {
        // Fills the set notified by the AdParser stage of onAdComplete, which runs even when the
        // tag field is absent.
        adBreakListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdPauseListener listener) {
        // Fills the set notified by the AdParser stage of onAdPause, not by its oldstate-checked
        // JSON stage.
        adPauseListeners.add(listener);
    }

    @Override
    public final void register(AdListeners.OnAdPlayListener listener) {
        // Fills the set notified by the AdParser stage of onAdPlay, independent of the oldstate
        // check.
        adPlayListeners.add(listener);
    }

    @Override
    public final void register(PlayerListeners.OnControlBarVisibilityListener listener) {
        // Listeners added here receive the shared BooleanFlag built in
        // onControlBarVisibilityChanged.
        controlBarListeners.add(listener);
    }
}
