/*
 * The constructor wires everything before the page loads: the bridges get the core as their
 * listener, the model and completion handler register on the event bridge, the native
 * PlaybackController fills handler slot 0, and the three bridges are exposed before loadUrl. From
 * then on the page drives the order. Ready triggers setup with the configuration and the app's id,
 * the key report decides whether setup stands, and allowed features load on a new thread. All
 * scripts go through executeScript, which moves each one to the main thread.
 */
package com.longtailvideo.jwplayer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.audio.AudioFocusController;
import com.longtailvideo.jwplayer.core.BaseActivity.StringResources;
import com.longtailvideo.jwplayer.errors.ErrorMessages;
import com.longtailvideo.jwplayer.f.bridge.JavascriptEventBridge;
import com.longtailvideo.jwplayer.f.bridge.SafeRegionBridge;
import com.longtailvideo.jwplayer.f.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.license.LicenseChecker;
import com.longtailvideo.jwplayer.license.LicenseEdition;
import com.longtailvideo.jwplayer.license.LicenseFeature;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.media.playback.MediaHandler;
import com.longtailvideo.jwplayer.media.playback.PlaybackController;
import com.longtailvideo.jwplayer.player.PlayerManager;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the web player's page in a WebView and joins it to the native side: the page's events go
 * through JavascriptEventBridge, its setup and licence key through WebPlayerBridge, and commands
 * go to the page as scripts. The player is set up only after the page's licence key passes
 * LicenseChecker; a refused key is reported to the setup error listeners.
 */
public final class PlayerCore implements ScriptCallback, WebPlayerBridge.WebPlayerListener,
        PlaybackController.PlaybackListener {

    /** Address of the player's page. */
    public static String pageUrl = "file:///android_asset/jw_player.html";

    /** Names under which the bridges are seen by the page's scripts. */
    public static final String EVENT_INTERFACE = "EventInterface";
    /**
     * The page's scripts reach each bridge only by its name, so renaming one here needs the same
     * change on the page.
     */
    public static final String SETUP_INTERFACE = "SetupInterface";
    public static final String SAFE_REGION_INTERFACE = "SafeRegionInterface";

    private static final String TAG = "PlayerCore";

    /** Told of each new configuration. */
    public interface ConfigListener {
        void setConfig(PlayerConfig config);
    }

    /** A media handler that plays whole playlist items. */
    public interface ItemHandler {
    }

    /** Receives the page's safe region (the area free of controls) in pixels. */
    public interface SafeRegionCallback {
        void onSafeRegion(int x, int y, int width, int height);
    }

    /** The native media handlers and the one in use; a slot stays null until a handler fills it. */
    public static final class HandlerRegistry {
        /**
         * Only slot 0 exists, and the constructor puts playback there.
         */
        public MediaHandler[] handlers = new MediaHandler[1];
        public int currentIndex;
    }

    public final Context context;
    public final WebView webView;
    public final Handler handler;
    public final JavascriptEventBridge eventBridge;
    public final WebPlayerBridge setupBridge;
    public final SafeRegionBridge safeRegionBridge;
    public final SkinLoader skinLoader;
    public final PlayerModel model;
    public final PluginRegistry pluginRegistry = new PluginRegistry();
    public final HandlerRegistry handlerRegistry = new HandlerRegistry();
    /** The native playback, the registry's first handler. */
    public final PlaybackController playback;
    public final Queue<SafeRegionCallback> safeRegionCallbacks = new LinkedList<>();
    /**
     * Not final; onPlayerReady and activate read whatever it holds when they run.
     */
    public PlayerConfig config;
    /** Edition of the key the page reported; null until it has reported one. */
    public LicenseEdition edition;
    /**
     * Null until the page reports its version.
     */
    public String webplayerVersion;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PlayerCore(Context context, WebView webView, PlayerConfig config) {
        this.context = context;
        this.webView = webView;
        this.config = config;
        // The main-looper handler, shared with the event and safe-region bridges and the playback
        // controller.
        handler = new Handler(Looper.getMainLooper());
        eventBridge = new JavascriptEventBridge(handler);
        setupBridge = new WebPlayerBridge(context);
        // Listeners are attached before loadUrl, so no callback from the page finds them null.
        setupBridge.listener = this;
        safeRegionBridge = new SafeRegionBridge(handler);
        safeRegionBridge.player = this;
        skinLoader = new SkinLoader(context);
        skinLoader.callback = this;
        skinLoader.setConfig(config);
        model = new PlayerModel(eventBridge, config);
        // Not kept in a field; the event bridge is handed to it on creation.
        new VolumeController(context, eventBridge);
        ItemCompletionHandler completionHandler = new ItemCompletionHandler();
        completionHandler.player = this;
        eventBridge.register(completionHandler);
        playback = new PlaybackController(handler, new PlayerManager(), eventBridge, config,
                new AudioFocusController(), new ErrorMessages(context), this);
        // The controller's scripts also go through executeScript.
        playback.javascript = this;
        handlerRegistry.handlers[0] = playback;

        webView.getSettings().setJavaScriptEnabled(true);
        // The interfaces are added before loadUrl so the page has them from its first script.
        webView.addJavascriptInterface(eventBridge, EVENT_INTERFACE);
        webView.addJavascriptInterface(setupBridge, SETUP_INTERFACE);
        webView.addJavascriptInterface(safeRegionBridge, SAFE_REGION_INTERFACE);
        webView.loadUrl(pageUrl);
    }

    /**
     * Scripts run on the page from the main thread, in the order they were sent.
     */
    @Override
    public void executeScript(final String script) {
        // On the main thread the script runs at once. Otherwise a ScriptTask is posted; it calls
        // executeScript again from the main thread, which then takes the first branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The null callback discards the script's result.
            webView.evaluateJavascript(script, null);
        } else {
            handler.post(new ScriptTask(this, script));
        }
    }

    @Override
    public void onLoadComplete(boolean skinLoaded) {
    }

    /**
     * A native failure of the item msg: the page hears the message with an identifier, and hands
     * both back through the event bridge, which then finds the exception under that identifier.
     */
    @Override
    public void onError(String msg, String data, Exception e) {
        // Pre-increment makes the first identifier 1: errorCount 0 becomes 1, and e is stored
        // under 1 in exceptionsById.
        int identifier = ++eventBridge.errorCount;
        eventBridge.exceptionsById.put(identifier, e);
        // JSONObject.quote turns msg and data into quoted, escaped string literals, so quotes
        // inside them do not break the script; the identifier goes in as a bare number.
        executeScript("triggerEvent('error', " + JSONObject.quote(msg) + ", " + JSONObject.quote(data) + ", " + identifier + ");");
    }

    /** The page reports playing, errors and completion through its own events. */
    @Override
    public void onPlaying() {
    }

    @Override
    public void onPlaybackError(Exception err) {
        // Only logged here, under the class tag.
        Log.e(TAG, "Playback failed", err);
    }

    @Override
    public void onPlaybackComplete() {
    }

    @Override
    public void onDimensionsChanged(String context, float height, float width) {
    }

    @Override
    public void onSafeRegionChanged(String context, int x, float y, float height) {
    }

    /**
     * The page is ready: it gets the configuration to set the player up with.
     */
    @Override
    public void onPlayerReady() {
        // The app's package name goes to the page as the analytics bundle id, together with the
        // configuration.
        executeScript("playerInstance.setup(" + config.toJsonWithAnalytics(
                new AnalyticsConfig(context.getPackageName())) + ");");
    }

    @Override
    public void onWebplayerVersion(String version) {
        webplayerVersion = version;
    }

    /**
     * The page's answer about the licence key. An edition that does not allow setting the player up
     * stops it: the page is told to remove the player and the setup error listeners hear why. The
     * features the configuration uses (ads, DRM) are loaded in turn, each checked the same way.
     */
    @Override
    public void onKeyInformation(LicenseInfo info) {
        // Stored first, so loadPlugin later checks each feature against this edition.
        edition = info.getEdition();
        if (!LicenseChecker.checkEdition(context, LicenseFeature.SETUP, edition)) {
            // On refusal the page removes its player, the setup error listeners get JSON whose
            // message key holds the invalid-key text, and no features load.
            executeScript("playerInstance.remove();");
            JSONObject error = new JSONObject();
            try {
                error.put("message", context.getString(StringResources.invalid_license_key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventBridge.onSetupError(error.toString());
            return;
        }
        // A new thread is started on each key report, carrying the features
        // LicenseChecker.featuresFor finds in the configuration.
        new Thread(new PlayerCore$2(this, "features", LicenseChecker.featuresFor(config))).start();
    }

    /**
     * Records the plugin and whether the key's edition allows every feature it needs; only an
     * allowed plugin is selected.
     */
    final void loadPlugin(String name, LicenseFeature[] plugins) {
        // Starts true and ANDs in each check, so one refused feature disables the plugin, while an
        // empty array leaves it enabled.
        boolean enabled = true;
        for (LicenseFeature feature : plugins) {
            enabled &= LicenseChecker.checkEdition(context, feature, edition);
        }
        // Every plugin is recorded, allowed or not; selected ends up on the last allowed one.
        PluginRegistry.Entry entry = pluginRegistry.new Entry(name, enabled, plugins);
        pluginRegistry.entries.add(entry);
        if (enabled) {
            pluginRegistry.selected = entry;
        } else {
            Log.e(TAG, "Plugin " + name + " is not allowed by the licence key");
        }
    }

    /**
     * Makes the handler the one in use and hands it the page and the configuration.
     */
    final void activate(ItemHandler itemHandler) {
        // The ItemHandler must be a MediaHandler because of this cast.
        MediaHandler mediaHandler = (MediaHandler) itemHandler;
        // javascript is set before setSource, so any script the handler sends during setSource
        // already has a target.
        mediaHandler.javascript = this;
        mediaHandler.setSource(config);
    }

    /** Runs one script on the main thread. */
    private static final class ScriptTask implements Runnable {
        private final PlayerCore core;
        private final String script;

        ScriptTask(PlayerCore core, String script) {
            this.core = core;
            this.script = script;
        }

        @Override
        public void run() {
            // Calls back into executeScript rather than evaluateJavascript; because the task runs
            // on the main handler, the thread check passes and the script runs directly.
            core.executeScript(script);
        }
    }
}
