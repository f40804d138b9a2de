package com.dorvero.android.ads.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.network.AdCallbacks;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.FilenameUtils;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the bridge between the page and native code for one ad view. It is its own dismiss
 * listener for the popup and its own click listener for the close button, so both routes end in
 * dismissExpandView and handleClose.
 */
public class MraidAdController extends AdDisplay implements
        AdDisplay.DisplayListener, PopupWindow.OnDismissListener, View.OnClickListener,
        Constants.MraidCommands, Constants.MraidJsonKeys,
        Constants.VideoAdParameters {

    /**
     * Looked up inside the inflated popup layout; null until a popup has been created.
     */
    private ProgressBar progressBar;
    /**
     * Remembers a hideProgressBar request made before the popup exists; showWebView applies it to
     * the new progress bar and then clears it.
     */
    private boolean progressBarHidden;
    private List<String> callbackUrls;
    private AdWebView webView;
    /**
     * Last orientation properties set by the page; getOrientationProperties replays them to it,
     * and the field stays null until setOrientationProperties succeeds.
     */
    OrientationProperty orientationProperties;
    /**
     * Argument map of the most recent setResizeProperties call. A later resize command reads its
     * sizes from here, so resize does nothing unless setResizeProperties came first.
     */
    private Map<String, Object> resizeProperties;

    /**
     * Root RelativeLayout of the popup, inflated anew by every createPopupView call; handleClose
     * removes the web view from it.
     */
    public RelativeLayout expandLayout;
    /**
     * The view most recently placed in the popup; in every shown caller this is one of the ad's
     * web views.
     */
    private View contentView;

    private int marginLeft = 0;
    private int marginTop = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int defaultOffset = 0;
    private int defaultWidth = 0;
    /**
     * Parsed with Color.parseColor for the popup background, so it must be a form that method
     * accepts, such as "#000000"; showWebView overwrites it.
     */
    private String backgroundColor = "#000000";
    /**
     * When true for an interstitial, createPopupView leaves the web view's own layout parameters
     * as they are instead of centring it.
     */
    private boolean fullScreen;
    /**
     * Reassigned from each new popup layout; the back-key listeners read its visibility to decide
     * whether back may close the ad.
     */
    ImageView closeButton;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private String landFrameName = "vmax_frame_land";
    private String portFrameName = "vmax_frame_port";
    /**
     * The popup currently in use, or null; dismissExpandView dismisses and clears it.
     */
    private PopupWindow popupWindow;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this controller, so message
     * 0 runs processResponse later on that thread rather than inside the constructor.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Headers are read back through getAdInfo() when the message runs, not taken from
                // the constructor argument.
                processResponse(msg.getData().getString("response"), getAdInfo().getHeaders());
                break;
            default:
                break;
            }
            // Returning true marks every message as handled, unknown codes included.
            return true;
        }
    });

    /**
     * Static, so every controller shares one receiver slot. It is replaced on each expand, resize
     * or showWebView, and it is cleared by dismissExpandView or by an empty response.
     */
    public static ConfigChangeReceiver expandReceiver;
    /**
     * Set by the page's useCustomClose and expand arguments and cleared by resize; read whenever a
     * popup's close button is set up.
     */
    private boolean shouldShowCloseButton = true;
    /**
     * True whenever this controller has changed the activity's requested orientation; handleClose
     * then restores the ad view's previous orientation and resets the flag.
     */
    private boolean orientationForced = false;
    /**
     * Static handle to the controller that launched the full-screen web activity from an open
     * command; onPopupCallback clears it when status is true.
     */
    public static DisplayListener activeController;

    /**
     * True after a resize command and false after expand or showWebView. While it is set, close
     * paths skip dismissAd and onAdCollapsed, and createPopupView does not pause refresh.
     */
    boolean isResized = false;

    /**
     * When false, processResponse passes the HTML through without reading headers or adding the
     * caching script.
     */
    private boolean parserEnabled = true;
    /**
     * Each option pair holds the value and whether a header supplied it, so createPopupView only
     * changes the web view setting when the header was present.
     */
    private boolean autoLaunchWindows = false;
    private boolean autoLaunchWindowsSet = false;
    private boolean manualMediaPlayback = false;
    private boolean manualMediaPlaybackSet = false;
	/**
	 * -1 until computeScreenOrientation stores a result; sent to the full-screen activity when
	 * isUnityPresent is true.
	 */
	private int unityOrientation = -1;

    VmaxAdView adView;

    /**
     * Maps the functionName sent by the page to a command. Matching in handleMraidUrl is exact and
     * case-sensitive, and anything unknown, including a missing name, becomes UNSPECIFIED.
     */
    enum MraidCommand {
        CLOSE("close"), EXPAND("expand"), USECUSTOMCLOSE("usecustomclose"), OPEN(
                "open"), RESIZE("resize"), GET_RESIZE_PROPERTIES(
                "getResizeProperties"), GET_EXPAND_PROPERTIES(
                "getExpandProperties"), SET_RESIZE_PROPERTIES(
                "setResizeProperties"), SET_EXPAND_PROPERTIES(
                "setExpandProperties"), SET_ORIENTATION_PROPERTIES(
                "setOrientationProperties"), GET_ORIENTATION_PROPERTIES(
                "getOrientationProperties"), GET_PLACEMENT_TYPE(
                "getPlacementType"), PLAY_VIDEO("playVideo"), STORE_PICTURE(
                "storePicture"), GET_CURRENT_POSITION("getCurrentPosition"), GET_DEFAULT_POSITION(
                "getDefaultPosition"), GET_MAX_SIZE("getMaxSize"), SUPPORTS(
                "supports"), GET_SCREEN_SIZE("getScreenSize"), CREATE_CALENDAR_EVENT(
                "createCalendarEvent"), UNSPECIFIED("");

        private String command;

        MraidCommand(final String command) {
            this.command = command;
        }
    }

    /**
     * Stores the callback and view, then posts the response to messageHandler instead of parsing
     * it here. The callback therefore fires only after the constructor has returned, and calls
     * made right after construction on the same thread, such as setParserEnabled, take effect
     * first.
     */
    public MraidAdController(final String html, final Map<String, String> headers,
            Callback vmaxAdViewInterface, VmaxAdView vmaxAdView) {
        this.callback = vmaxAdViewInterface;
        this.adView = vmaxAdView;
        setHeaders(headers);

        // The handler is used to send messages to a UI thread to ensure thread
        // safety.
        Bundle tempBundle = new Bundle();
        tempBundle.putString("response", html);
        Message tempMessage = messageHandler.obtainMessage(0);
        tempMessage.setData(tempBundle);
        messageHandler.sendMessage(tempMessage);
    }

    /**
     * Result from the full-screen activity path. False means the ad was closed and the popup is
     * torn down; true means the popup stays and its web-view back handler is attached again.
     */
    @Override
    public void onPopupCallback(boolean status) {
        Log.i("vmax", "onCallBack : " + status);
        if (!status) {
            // Below Marshmallow a non-banner is dismissed here; from Marshmallow on, handleClose
            // does it once the popup's dismissal reaches onDismiss.
            if(adView.getUxType() != VmaxAdView.UX_BANNER){
                if(!Utility.isMarshmallowandAbove()){
                    adView.dismissAd();
                }
            }else if(adView.getUxType() == VmaxAdView.UX_BANNER && !isResized){
                adView.onAdCollapsed();
            }
            // Reached for every false status, tearing down the popup and the shared receiver.
            dismissExpandView();
        } else {
            setBackKeyListener();
            if(adView.getUxType() == VmaxAdView.UX_BANNER && !isResized){
                 adView.onAdCollapsed();
            }
            // Clears the static reference so the finished activity no longer reaches this
            // controller.
            activeController = null;
        }
    }

    /**
     * Expands a given web view into a full-screen popup. It resets isResized, registers the
     * configuration receiver and builds the popup with -1 for width and height, which is the value
     * of MATCH_PARENT. It then wires the back key, progress bar, close button and orientation. Any
     * exception is swallowed, so a failure leaves whatever was already done in place.
     */
    public void showWebView(WebView webView, boolean isSpecificOrientation,
            final String bgColorString, boolean fullscreen) {
        try {
            expandReceiver = new ConfigChangeReceiver();
            expandReceiver.register(adView.getContext());
            backgroundColor = bgColorString;
            isResized = false;
            fullScreen = fullscreen;
            this.webView = (AdWebView) webView;
            // webViewCallback is true here, so createPopupView neither pauses refresh nor sets a
            // background drawable.
            View popupView = createPopupView(webView, -1, -1, true);
            // A null view means the host activity was missing or finishing and the ad has already
            // been dismissed; only the receiver and any leftover popup still need cleaning up.
            if(popupView==null){
                dismissExpandView();
            }else {


                Log.i("vmax", "setBackKeyListnrToPopup");
                //First register a listener for back key if webview have no links
                if(popupWindow!=null){
                    // This listener sits on the popup's root layout. It consumes every back press,
                    // even while the close button is still hidden, so back cannot close the ad
                    // before the skip delay has passed; key-up events and other keys return false.
                    popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (closeButton.getVisibility() == View.VISIBLE) {
                                    // A non-resized banner, or any non-resized ad below
                                    // Marshmallow, is dismissed here; handleClose finishes the
                                    // other cases through onDismiss.
                                    if(!isResized && (!Utility.isMarshmallowandAbove() || adView.getUxType() == VmaxAdView.UX_BANNER)){
                                        adView.dismissAd();
                                    }
                                    dismissExpandView();
                                }
                                return true;
                            } else {
                                Log.i("vmax", "dismiss");
                                return false;
                            }
                        }
                    });
                }


                // Also listen for the back key on the web view inside the popup
                setBackKeyListener();

                // Views are found by resource name at run time, so the inflated layout must define
                // the pb_billBoard_progress and iv_close_button ids.
                progressBar = (ProgressBar) popupView
                        .findViewById(adView.getContext()
                                .getResources()
                                .getIdentifier(
                                        "pb_billBoard_progress",
                                        "id",
                                        adView.getContext().getPackageName()));
                // Applies a hideProgressBar call that arrived before the popup existed, then
                // clears the flag so the next popup starts with its bar visible.
                if (progressBarHidden) {
                    progressBar.setVisibility(View.GONE);
                    progressBarHidden = false;
                }

                closeButton = (ImageView) popupView.findViewById(adView
                        .getContext()
                        .getResources()
                        .getIdentifier("iv_close_button", "id",
                                adView.getContext().getPackageName()));
                if (shouldShowCloseButton) {
                    // Delay in seconds before the close button appears; missing ad info counts as
                    // 0.
                    int skipTime;
                    if (getAdInfo() != null) {
                        skipTime = getAdInfo().getDelay();
                    } else {
                        skipTime = 0;
                    }
                    // A negative delay keeps the button hidden for good but still wires the click
                    // listener. Otherwise the button appears after delay × 1000 ms: a delay of 5
                    // shows it 5000 ms later, and 0 shows it on the next pass of the web view's
                    // message queue.
                    if (skipTime < 0) {
                        closeButton.setVisibility(View.GONE);
                        closeButton.setOnClickListener(this);
                    } else {
                        webView.postDelayed(new Runnable() {
                            public void run() {
                                closeButton.setOnClickListener(MraidAdController.this);
                                closeButton.setVisibility(View.VISIBLE);

                            }
                        }, skipTime * 1000);
                    }
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                // Recorded before applyOrientation, which sets it to true itself whenever it runs.
                orientationForced = isSpecificOrientation;
                // resolveOrientation returning -1 means no specific orientation, so the ad view's
                // default is applied; any other value locks the activity through applyOrientation.
                // Without ad info neither branch runs.
                if (getAdInfo() != null && getAdInfo().resolveOrientation(adView.getRequestedOrientation()) != -1) {
                    applyOrientation(Integer.valueOf(getAdInfo() != null ? getAdInfo().resolveOrientation(adView.getRequestedOrientation()) : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
                } else if (getAdInfo() != null && getAdInfo().resolveOrientation(adView.getRequestedOrientation()) == -1) {
                    adView.applyDefaultOrientation();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Builds and schedules the popup that hosts layout. It records layout as contentView, inflates
     * the billboard layout with the background colour, copies the header-driven web settings,
     * sizes the content and adds it at index 0. Index 0 puts the close button and progress bar
     * above it and lets setBackKeyListener find it. The window is shown 200 ms later on the
     * calling thread's Looper, but the content view is returned at once so callers can look up its
     * children. It returns null, after dismissAd, when the host activity is gone or the show setup
     * throws.
     */
    private View createPopupView(View layout, int width, int height,
            boolean webViewCallback) {
        contentView = layout;
        // Refresh is paused only for an expand requested by the page; resize and showWebView leave
        // it running.
        if (!isResized && !webViewCallback) {
            adView.pauseRefresh();
        }
        expandLayout = (RelativeLayout) ((LayoutInflater) adView.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(adView
                        .getContext()
                        .getResources()
                        .getIdentifier("vmax_billboard_layout", "layout",
                                adView.getContext().getPackageName()), null);
        expandLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        Rect rect = new Rect();
        contentView.getLocalVisibleRect(rect);

        final int left;
        final int top;

            this.contentView.getLocalVisibleRect(rect);

            // Offsets come from the content's visible rect and the ad view's top, in pixels; they
            // are converted to dp only when passed to showAtLocation.
            left = rect.left;
            top = adView.getTop();
        // Applied only when processResponse saw the matching header. layout is cast to WebView, so
        // every caller must pass one.
        if(autoLaunchWindowsSet){
            ((WebView) layout).getSettings()
                    .setJavaScriptCanOpenWindowsAutomatically(autoLaunchWindows);
        }
        // setMediaPlaybackRequiresUserGesture exists from API 17, hence the version check.
        if(manualMediaPlaybackSet && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((WebView) layout).getSettings()
                    .setMediaPlaybackRequiresUserGesture(manualMediaPlayback);
        }
        RelativeLayout.LayoutParams layoutParams = null;
        // A full-screen interstitial gets no new parameters and keeps whatever the web view
        // already had; every other case starts from centred MATCH_PARENT.
        if(adView.getUxType()==VmaxAdView.UX_INTERSTITIAL){
            if(!fullScreen){
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }else {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        if (!fullScreen && layoutParams != null) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // getContentHeight is 0 before the page has laid out, and then the full-height
            // parameters stay. Otherwise the height becomes that value converted by
            // Utility.convertDpToPixel.
            int contentHeight = ((WebView)layout).getContentHeight();
            if(contentHeight != 0){
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        Utility.convertDpToPixel(contentHeight));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            contentView.setLayoutParams(layoutParams);
        }

        // addView throws if the view still has a parent, which is why applySize detaches the web
        // view from the ad view before calling here.
        expandLayout.addView(contentView, 0);
        // The last argument makes the window focusable, which lets the key listeners receive back
        // presses.
        popupWindow = new PopupWindow(expandLayout,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        // Only the expand and resize commands from the page get a background drawable;
        // showWebView's popup has none.
        if (!webViewCallback) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Replaces the MATCH_PARENT size given to the constructor with the caller's pixels, for
        // example 300 × 250 from a resize or -1 × -1 from showWebView.
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setOnDismissListener(this);
        popupWindow.getContentView().setFocusableInTouchMode(true);

        try {
            // The ad view's context may be a MutableContextWrapper, and its base must be an
            // Activity; otherwise the cast throws and the catch below dismisses the ad.
            Context activityContext = (adView.getContext() instanceof MutableContextWrapper
                    ? ((MutableContextWrapper) adView.getContext()).getBaseContext()
                    : adView.getContext());
            WeakReference<Activity> mActivityRef = new WeakReference<Activity>((Activity) activityContext);
            boolean isFinished = false;
            // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
            // alone.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
                isFinished = mActivityRef.get().isDestroyed();
            }
            if (adView != null) {
                adView.onAdView(2);
            }
            Log.i("vmax",
                    "WeakReference Activity isTargetActivityFinished: " + isFinished);
            if (mActivityRef.get() != null
                    && !(mActivityRef.get().isFinishing()) && !isFinished) {
                Log.i("vmax", "WeakReference Activity.");
                // The show is deferred 200 ms on the current thread's Looper. If showAtLocation
                // then throws, the ad is dismissed, but the caller has already received the
                // content view.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Log.i("vmax","showatlocation Activity." + left + " " + top);
                            popupWindow.showAtLocation(expandLayout,
                                    Gravity.CENTER, Utility.convertPixelsToDp(left),
                                    Utility.convertPixelsToDp(top));
                        } catch (Exception e) {
                            Log.i("vmax",
                                    "WeakReference showAtLocation ." + e.getMessage());
                            adView.dismissAd();
                        }

                    }
                }, 200);
            } else {
                Log.i("vmax",
                        "Ad dismissed trying to show ad on finish of Activity.");
                adView.dismissAd();
                return null;
            }
        } catch (Exception e) {
            Log.i("vmax", "WeakReference  ." + e.getMessage());
            adView.dismissAd();
            return null;
        }
        // Returned before the window is actually shown.
        return popupWindow.getContentView();
    }

    public void setCallbackUrls(List<String> arr) {
        callbackUrls = arr;
    }

    public List<String> getCallbackUrls() {
        return callbackUrls;
    }

    public void setParserEnabled(final boolean parserEnabled) {
        this.parserEnabled = parserEnabled;
    }

    /**
     * Delivers the final markup to callback.onResponseReady and records it with setAdResponse. An
     * empty or null response reports null and unregisters the shared receiver. With the parser on,
     * header flags are recorded and the caching script is added in front. Banners always get it;
     * other types get it unless the disable-media-cache header is exactly "1". With the parser
     * off, the HTML passes through unchanged.
     */
    public void processResponse(final String html, final Map<String, String> headers) {
        Log.i("vmax","mraid invokeParser " + parserEnabled);
        if(parserEnabled){
            if(TextUtils.isEmpty(html)){
                setAdResponse(null);
                if(expandReceiver != null){
                    if(expandReceiver.isRegistered()){
                        expandReceiver.unregister();
                    }
                    expandReceiver = null;
                }
                // The caller learns of an empty response only through the null argument.
                callback.onResponseReady(null);
            }else {
                // "1" turns the option on; any other non-empty value only marks it as supplied,
                // leaving the flag at its earlier value, false by default.
                if(headers != null && headers.containsKey("X-VSERV-AUTO-LAUNCH-WINDOWS") && !TextUtils.isEmpty(headers.get("X-VSERV-AUTO-LAUNCH-WINDOWS"))){
                    if(headers.get("X-VSERV-AUTO-LAUNCH-WINDOWS").equals("1")){
                        autoLaunchWindows = true;
                    }
                    autoLaunchWindowsSet = true;
                }
                if(headers != null && headers.containsKey("X-VSERV-MANUAL-MEDIA-PLAYBACK") && !TextUtils.isEmpty(headers.get("X-VSERV-MANUAL-MEDIA-PLAYBACK"))){
                    if(headers.get("X-VSERV-MANUAL-MEDIA-PLAYBACK").equals("1")){
                        manualMediaPlayback = true;
                    }
                    manualMediaPlaybackSet = true;
                }
                // Banners ignore the disable-media-cache header. For example, html "<div>ad</div>"
                // becomes the script tag followed directly by "<div>ad</div>".
                if(adView.getUxType() == VmaxAdView.UX_BANNER){
                    String enableMediaCache = "<script>var vservIsCachingEnabled=1;</script>";
                    setAdResponse(enableMediaCache + html);
                    callback.onResponseReady(enableMediaCache + html);
                }else {
                    // Only an exact "1" sends the response without the caching script; "0", "true"
                    // or a missing header all add it.
                    if(headers != null && headers.containsKey("X-VSERV-DISABLE-MEDIACACHE") && !TextUtils.isEmpty(headers.get("X-VSERV-DISABLE-MEDIACACHE"))){
                        if(headers.get("X-VSERV-DISABLE-MEDIACACHE").equals("1")){
                            setAdResponse(html);
                            callback.onResponseReady(html);
                        }else {
                            String enableMediaCache = "<script>var vservIsCachingEnabled=1;</script>";
                            setAdResponse(enableMediaCache + html);
                            callback.onResponseReady(enableMediaCache + html);
                        }
                    }else {
                        String enableMediaCache = "<script>var vservIsCachingEnabled=1;</script>";
                        setAdResponse(enableMediaCache + html);
                        callback.onResponseReady(enableMediaCache + html);
                    }
                }
            }
        }else {
            if(TextUtils.isEmpty(html)){
                setAdResponse(null);
                if(expandReceiver != null){
                    if(expandReceiver.isRegistered()){
                        expandReceiver.unregister();
                    }
                    expandReceiver = null;
                }
                callback.onResponseReady(null);
            }else {
                // No header options are recorded on this path, so createPopupView leaves the web
                // view's settings as they are.
                setAdResponse(html);
                callback.onResponseReady(html);
            }
        }
    }

    /**
     * Sends a property change to the page script. property.toString() supplies the inside of an
     * object literal, which is wrapped in braces here, so it must be valid key-value text on its
     * own.
     */
    public void fireStateChange(final MraidProperty property) {
        String event = "{" + property.toString() + "}";
        String js = "window.mraidbridge.fireChangeEvent(" + event + ");";
        executeJs(js);
    }

    /**
     * Called last by initMraid, after every initial property has been sent.
     */
    public void fireReadyEvent() {
        String js = "window.mraidbridge.fireReadyEvent();";
        executeJs(js);
    }

    /**
     * The command is passed as a JavaScript string literal, so quotes or backslashes in it cannot
     * end the call early.
     */
    public void notifyCallComplete(String command) {
        String js = "window.mraidbridge.nativeCallComplete(" + toJsStringLiteral(command) + ");";
        executeJs(js);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters, turning a"b into "a\"b"
     * for example. U+2028 and U+2029 are legal inside JSON strings but end a string literal in
     * older JavaScript engines, so they are escaped as well.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Puts a back-key handler on the popup's first child, the web view that createPopupView added
     * at index 0; each call replaces the earlier handler. Like the root-layout handler, it
     * consumes every back press and acts only while the close button is visible.
     */
    public void setBackKeyListener() {
        Log.i("vmax", "back key on webview");
        if (popupWindow != null && ((ViewGroup) popupWindow.getContentView()).getChildAt(0)!= null) {
            ((ViewGroup) popupWindow.getContentView()).getChildAt(0).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (closeButton.getVisibility() == View.VISIBLE) {
                            // Non-resized non-banners below Marshmallow are dismissed here and
                            // non-resized banners are collapsed; on Marshmallow and later,
                            // handleClose dismisses a non-banner once the popup closes.
                            if(!isResized && adView.getUxType() != VmaxAdView.UX_BANNER && !Utility.isMarshmallowandAbove()){
                                adView.dismissAd();
                            }else if(!isResized && adView.getUxType() == VmaxAdView.UX_BANNER){
                                adView.onAdCollapsed();
                            }
                            dismissExpandView();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void handleMraidUrl(final String url) {
        Log.i("unity","url in handleMraidJsCallBack in MraidAdController " + url);
        String decodedurl = url.substring(url.indexOf("mraid://") + 8);

        try {
            JSONObject jsonObject = new JSONObject(decodedurl);
            Map<String, Object> map = new HashMap<String, Object>();
            String functionName = null;
            try {
                JSONObject argsJson = jsonObject.getJSONObject("args");
                functionName = jsonObject.getString("functionName");
                if (argsJson != null) {
                    map = Utility.toMap(argsJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Linear scan: a null functionName never equals a command string, so it stays
            // UNSPECIFIED.
            MraidCommand command = MraidCommand.UNSPECIFIED;

            for (MraidCommand mraidCommand : MraidCommand.values()) {
                if (mraidCommand.command.equals(functionName)) {
                    command = mraidCommand;
                    break;
                }
            }

            switch (command) {
            case CLOSE:
                // close acts only while a popup is showing; dismissing it leads to handleClose
                // through onDismiss.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissExpandView();
                }
                break;
            case USECUSTOMCLOSE:
                // Only the string "true" selects a custom close; any other value shows the
                // standard button on the next popup.
                if (map != null && map.get("shouldUseCustomClose") != null) {
                    if (map.get("shouldUseCustomClose").equals("true")) {
                        shouldShowCloseButton = false;
                    } else {
                        shouldShowCloseButton = true;
                    }
                }
                break;
            case EXPAND:
                    // Unlike showWebView, expand moves the ad view's own web view into the popup
                    // via applySize, so it first gets a fresh receiver and a non-resized state.
                    expandReceiver = new ConfigChangeReceiver();
                    expandReceiver.register(adView.getContext());
                    isResized = false;
                    boolean shouldShowLoading = false;
                if (map != null) {
                    if (map.containsKey("shouldUseCustomClose")) {
                        shouldShowCloseButton = !map.get("shouldUseCustomClose")
                                .equals("true");
                    }
                    // The page's lockOrientation argument feeds shouldShowLoading. When it is
                    // "true", applyOrientation(null) locks the activity to the ad view's previous
                    // orientation.
                    if (map.containsKey("lockOrientation")) {
                        shouldShowLoading = map.get("lockOrientation").equals(
                                "true");
                    }
                }
                applySize(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                if (shouldShowLoading) {
                    applyOrientation(null);
                }

                // The reported size is the whole display in dp, not the popup, since expand fills
                // the screen.
                final DisplayMetrics displayMetrics1 = adView.getContext().getResources().getDisplayMetrics();
                final float widthinDp1 = Utility.convertPixelsToDp(displayMetrics1.widthPixels);
                final float heightinDp1 = Utility.convertPixelsToDp(displayMetrics1.heightPixels);
                // From KitKat the size change follows the expanded state by 200 ms; on older
                // versions both go out at once, in that order.
                if (Utility.isKitkatandAbove()) {

                    fireStateChange(StateProperty.create(VmaxAdView.MraidState.EXPANDED));

                    adView.postDelayed(new Runnable() {
                        public void run() {
                            fireStateChange(SizeChangeProperty.create(widthinDp1,heightinDp1));
                        }
                    },200);

                } else {
                    fireStateChange(StateProperty.create(VmaxAdView.MraidState.EXPANDED));
                    fireStateChange(SizeChangeProperty.create(widthinDp1,heightinDp1));
                }
                break;
            case GET_RESIZE_PROPERTIES:
                break;
            case GET_EXPAND_PROPERTIES:
                break;
            case SET_RESIZE_PROPERTIES:
                // Stored whole; resize later reads its resizeProperties entry.
                resizeProperties = map;
                break;
            case SET_EXPAND_PROPERTIES:
                break;
            case SET_ORIENTATION_PROPERTIES:
                if (map != null && map.containsKey("orientationProperties")) {
                    try {
                        JSONObject obj = new JSONObject((Map) map.get("orientationProperties"));
                        // Both keys must be present, but only forceOrientation's value is read.
                        // "landscape" or "portrait" locks the activity and sets orientationForced
                        // so handleClose restores it; "none" or other values only report the
                        // property back.
                        if (obj.has("allowOrientationChange") && obj.has("forceOrientation")) {
                            String orientation = obj.getString("forceOrientation");
                            orientationProperties = new OrientationProperty(orientation);
                            fireStateChange(orientationProperties);
                            if (!obj.getString("forceOrientation").equals("none")) {
                                if (obj.getString("forceOrientation").equals("landscape")) {
                                    orientationForced = true;
                                    ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else if (obj.getString("forceOrientation").equals("portrait")) {
                                    orientationForced = true;
                                    ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case GET_ORIENTATION_PROPERTIES:
                if (orientationProperties != null) {
                    fireStateChange(orientationProperties);
                }
                break;
            case GET_PLACEMENT_TYPE:
                break;
            case PLAY_VIDEO:
                if (map != null && map.get("uri") != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String path = (String) map.get("uri");
                    intent.setDataAndType(Uri.parse(path), "video/*");
                    adView.getContext().startActivity(intent);
                }
                break;
            case STORE_PICTURE:
                if (map != null && map.get("uri") != null) {
                    // The download is asynchronous, so the call-complete notice reaches the page
                    // before the picture is saved; fetch errors are ignored.
                    final String baseName = FilenameUtils
                            .getBaseName((String) map.get("uri"));
                    new AdFetcher().fetchImage(
                            new AdCallbacks.ResponseCallback() {
                                @Override
                                public void onResponse(Object response, Map headers) {
                                    Bitmap bitmap = (Bitmap) response;
                                    // Saves the image under the URI's base name with an empty
                                    // description.
                                    MediaStore.Images.Media.insertImage(
                                            adView.getContext()
                                                    .getContentResolver(),
                                            bitmap, baseName, "");
                                }
                            },
                            new AdCallbacks.ErrorListener() {
                                @Override
                                public void onError(Object error) {

                                }
                            }, (String)map.get("uri"));
                }
                break;
            case RESIZE:
                // The sizes come from the earlier setResizeProperties call, not from this
                // message's args; nothing happens until that call has stored a resizeProperties
                // entry.
                final Map<String, Object> innerMap = resizeProperties;
                Log.i("vmax", "HandleCommandResize");
                if(innerMap!=null && innerMap.get("resizeProperties")!=null) {
                    expandReceiver = new ConfigChangeReceiver();
                    expandReceiver.register(adView.getContext());
                    // The close button stays hidden on a resize, so the page has to close itself.
                    // isResized is set before applySize so createPopupView leaves refresh running
                    // and the close paths skip dismissing or collapsing the ad.
                    shouldShowCloseButton = false;
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dElParsed = (HashMap<String, Object>) innerMap.get("resizeProperties");
                    isResized = true;
                    try {
                        // Sizes may arrive as strings or integers; for example
                        // {"width":"300","height":"250"} becomes applySize(300, 250). A
                        // non-numeric string or another type is caught and logged, and no state
                        // events are sent.
                        if (dElParsed.get("width") instanceof String
                                && dElParsed.get("height") instanceof String) {
                            applySize(
                                    Integer.valueOf((String) dElParsed.get("width")),
                                    Integer.valueOf((String) dElParsed.get("height")));
                        } else {
                            applySize((Integer) dElParsed.get("width"),
                                    (Integer) dElParsed.get("height"));
                        }


                        fireStateChange(StateProperty.create(VmaxAdView.MraidState.RESIZED));

                        // As with expand, the size change reports the full display in dp rather
                        // than the resized dimensions.
                        final DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
                        final float widthinDp = Utility.convertPixelsToDp(displayMetrics.widthPixels);
                        final float heightinDp = Utility.convertPixelsToDp(displayMetrics.heightPixels);

                        fireStateChange(SizeChangeProperty.create(widthinDp,heightinDp));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    } catch (ClassCastException cce) {
                        cce.printStackTrace();
                    }

                }
                break;
            case OPEN:
                Log.i("vmax","HandleCommandOpen");
                if (map != null && map.get("url") != null) {
                    String url2 = (String) map.get("url");
                    Uri uri = Uri.parse(url2);
                    String scheme = uri.getScheme();
                    // tel, sms and market links go straight to a system ACTION_VIEW intent, each
                    // only when IntentUtils reports a handler; market links use the browser check.
                    if("tel".equals(scheme) || "sms".equals(scheme) || "market".equals(scheme)){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if ("sms".equals(uri.getScheme())) {
                            // Splits an sms link that has parameters. For
                            // sms:12345;body=Hi%20there, the data becomes sms:12345, and after
                            // decoding the sms_body extra becomes "Hi there".
                            if (uri.toString().contains(";")) {
                                i.setData(Uri.parse(uri.toString().substring(
                                        uri.toString().indexOf("sms:"),
                                        uri.toString().indexOf(";"))));
                                String decodedUri = Uri.decode(uri.toString());
                                i.putExtra(
                                        "sms_body",
                                        decodedUri.substring(
                                                decodedUri.indexOf(";body=") + 6));
                            } else {
                                i.setData(Uri.parse(uri.toString()));
                            }
                            if (IntentUtils.isSmsAvailable(adView.getContext())) {
                                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                adView.getContext().startActivity(i);
                            }
                        } else if ("tel".equals(uri.getScheme())) {
                            if (IntentUtils.isTelAvailable(adView.getContext())) {
                                i.setData(uri);
                                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                adView.getContext().startActivity(i);
                            }
                        } else {
                            Log.i("vmax","HandleCommandOpen browser");
                            if (IntentUtils.isBrowserAvailable(adView.getContext())) {
                                i.setData(uri);
                                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                adView.getContext().startActivity(i);
                            }
                        }
                    }else {
                        // Any other scheme opens in WebViewFullscreenActivity, and a banner stops
                        // refreshing while it is open.
                        Log.i("vmax","HandleCommandOpen browser2");
                        if(adView.getUxType() == VmaxAdView.UX_BANNER){
                            adView.pauseRefresh();
                        }
                        // Click tracking fires at most once per ad view; see fireClickEvent.
                        fireClickEvent(url2);
                        Bundle data = new Bundle();
                        data.putString("url", url2);
                        if (VmaxAdView.isUnityPresent) {
                            Log.i("vmax", "Add Unity orientation value :" + unityOrientation);
                            data.putInt("unityOrientation", unityOrientation);
                        }
                        int requestedOrientation = -1;
                        if(getAdInfo() != null){
                            requestedOrientation = getAdInfo().resolveOrientation(adView.getRequestedOrientation());
                        }
                        // -1 when there is no ad info or no specific orientation.
                        data.putInt("screen_orientation", requestedOrientation );
                        Intent intent = new Intent(adView.getContext(),
                                WebViewFullscreenActivity.class);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Published before the activity starts, so onPopupCallback can be reached
                        // on this controller.
                        activeController = this;
                        adView.getContext().startActivity(intent);
                    }
                }
                break;
            case GET_CURRENT_POSITION:
            case GET_DEFAULT_POSITION:
            case GET_MAX_SIZE:

                break;
            case SUPPORTS:
                break;

            case GET_SCREEN_SIZE:
                break;
            case CREATE_CALENDAR_EVENT:
                // All five fields must be present; the intent from Utility.getCallenderEvent is
                // started directly.
                if (map != null && map.get("start") != null
                        && map.get("end") != null
                        && map.get("location") != null
                        && map.get("summary") != null
                        && map.get("description") != null) {
                    Intent intent = Utility.getCallenderEvent(
                            (String) map.get("start"),
                            (String) map.get("end"),
                            (String) map.get("location"),
                            (String) map.get("summary"),
                            (String) map.get("description"));
                    adView.getContext().startActivity(intent);
                    break;
                }
            }
            // Acknowledged with the full URL rather than the function name.
            notifyCallComplete(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bar now if it exists and also records the request, so a popup created later starts
     * with its bar hidden.
     */
    public void hideProgressBar() {
        progressBarHidden = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every way the popup closes, whether through dismissExpandView, the close button or the
     * system, arrives here and runs handleClose.
     */
    @Override
    public void onDismiss() {
        Log.i("vmax", "onDismiss");
        handleClose();
    }

    /**
     * Dismisses the popup and clears the field, drops the ad view's dummy popup, then unregisters
     * and clears the shared configuration receiver. Each step checks for null first.
     */
    @SuppressWarnings("deprecation")
    public void dismissExpandView(){
        Log.i("vmax","dismissExpandView");
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if(adView!=null){
            adView.dismissDummyPopupImmediat();
        }
        if(expandReceiver != null){
            if(expandReceiver.isRegistered()){
                expandReceiver.unregister();
            }
            expandReceiver = null;
        }
    }

    /**
     * Reacts only to the close button, identified by the iv_close_button resource id. Non-banners
     * report onAdView(1) and, below Marshmallow, are dismissed here; banners collapse. In both
     * cases the popup is then torn down.
     */
    @Override
    public void onClick(View v) {
        Log.i("vmax", "onClick");
            if (v.getId() == adView
                    .getContext()
                    .getResources()
                    .getIdentifier("iv_close_button", "id",
                            adView.getContext().getPackageName())) {
                if (adView.getUxType() != VmaxAdView.UX_BANNER) {
                    if (adView != null) {
                        adView.onAdView(1);
                    }
                    if (!Utility.isMarshmallowandAbove()) {
                        adView.dismissAd();
                    }
                } else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                    adView.onAdCollapsed();
                }
                dismissExpandView();
            }
    }

    /**
     * Moves the ad view's web view, when its first child is an AdWebView, into a popup of width ×
     * height pixels, or MATCH_PARENT for expand. The web view is removed from the ad view first
     * because a view can have only one parent. If the first child is not an AdWebView nothing
     * changes, and exceptions are swallowed.
     */
    private void applySize(int width, int height) {
        try {
            if (adView.getChildAt(0) instanceof AdWebView) {
                webView = (AdWebView) adView.getChildAt(0);
                adView.removeViewAt(0);
                View popView = createPopupView(webView, width, height, false);
                if(popView==null){
                    dismissExpandView();
                }else {
                    // A banner zone reports expansion only after the popup has been built.
                    if (getAdInfo().getZoneType() == VmaxAdView.UX_BANNER && adView!=null) {
                        adView.onAdExpanded();
                    }
                    ProgressBar pb = (ProgressBar) popView.findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("pb_billBoard_progress", "id",
                                    adView.getContext().getPackageName()));
                    pb.setVisibility(View.GONE);
                    closeButton = (ImageView) popView.findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("iv_close_button", "id",
                                    adView.getContext().getPackageName()));
                    // shouldShowCloseButton is false after a resize or a custom-close request, so
                    // the page must then provide its own control.
                    if(shouldShowCloseButton){
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setOnClickListener(this);
                    }else {
                        closeButton.setVisibility(View.GONE);
                    }
                    // Unlike showWebView, the lock here also requires
                    // adView.isSpecificOrientation().
                    if (getAdInfo() != null
                            && getAdInfo().resolveOrientation(adView.getRequestedOrientation()) != -1 && adView.isSpecificOrientation()) {
                        applyOrientation(Integer.valueOf(getAdInfo() != null ? getAdInfo().resolveOrientation(adView.getRequestedOrientation()) : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
                    }
                }

            }
        }catch (Exception ignored){}

    }

    /**
     * Locks the activity's orientation; null means the ad view's previous orientation. With
     * isUnityPresent, the current screen orientation is measured and locked instead, ignoring the
     * argument. Otherwise SCREEN_ORIENTATION_LANDSCAPE becomes sensor landscape and every other
     * value becomes sensor portrait.
     */
    private void applyOrientation(final Integer supposedOrientation) {
        int orientation = supposedOrientation == null ? adView
                .getPreviousOrientation() : supposedOrientation.intValue();
        if (VmaxAdView.isUnityPresent) {
            Log.i("vmax", "Unity orientation set for Ad");
            computeScreenOrientation();
            ((Activity) adView.sContext).setRequestedOrientation(unityOrientation);
        } else {
            Log.i("vmax", "Native orientation set for Ad");
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        // Marks that handleClose must restore the previous orientation.
        orientationForced = true;
    }

    /**
     * Cleans up after the popup closes. On Marshmallow and later, a non-resized ad is dismissed
     * here, or collapsed if it is a banner. The web view then leaves the popup layout and a forced
     * orientation is undone. A banner's web view goes back into the ad view, centred at the ad's
     * image size, with default state and size reported; a non-banner's web view is stopped and
     * destroyed. Does nothing without a popup; exceptions are swallowed.
     */
    public void handleClose() {
        try {
            Log.i("vmax", "HandleCommandClose");
            if (popupWindow != null) {
                if(Utility.isMarshmallowandAbove() && !isResized) {
                    if (adView.getUxType() != VmaxAdView.UX_BANNER) {
                        Log.i("vmax","HandleCommandClose willDismissAd");
                        adView.dismissAd();
                    }else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                        Log.i("vmax","HandleCommandClose onAdCollapsed");
                        adView.onAdCollapsed();
                    }
                    dismissExpandView();
                }
                // Done for both ad types, so a banner's web view has no parent when it is added
                // back to the ad view.
                expandLayout.removeView(webView);
                if (orientationForced) {
                    orientationForced = false;
                    ((Activity) adView.sContext).setRequestedOrientation(adView.getPreviousOrientation());
                }
                // Image width and height are converted from dp to pixels here; the size event
                // below reports the same values unconverted, in dp.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utility.convertDpToPixel(getAdInfo().getImageWidth()), Utility.convertDpToPixel(getAdInfo().getImageHeight()));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Only banners keep their web view; interstitial web views are destroyed, so no
                // later script can run in them.
                if (getAdInfo().getZoneType() == VmaxAdView.UX_BANNER) {
                    adView.addView(webView,lp);
                    fireStateChange(StateProperty.create(VmaxAdView.MraidState.DEFAULT));
                    fireStateChange(SizeChangeProperty.create(getAdInfo().getImageWidth(), getAdInfo().getImageHeight()));
                } else {
                    webView.setLayoutParams(lp);
                    webView.stopLoading();
                    webView.destroy();
                }
                if (getAdInfo().getZoneType() == VmaxAdView.UX_BANNER && adView != null) {
                    adView.resumeRefresh();
                }

            }
        } catch (Exception ignore) {}
    }

    /**
     * Sends the page its initial environment in a fixed order: screen size, supported features,
     * placement type, viewability, default state and the ad view's size, all in dp, then the ready
     * event. All the values are therefore in place before the ready event reaches the script. An
     * exception stops the sequence silently.
     */
    public void initMraid() {

        try {
            final DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
            final float widthinDp = Utility.convertPixelsToDp(displayMetrics.widthPixels);
            final float heightinDp = Utility.convertPixelsToDp(displayMetrics.heightPixels);

            fireStateChange(new ScreenSizeProperty(widthinDp,heightinDp));

            SupportsProperty supportsProperty = new SupportsProperty();
            supportsProperty.tel = IntentUtils.isTelAvailable(adView.getContext());
            supportsProperty.sms = IntentUtils.isSmsAvailable(adView.getContext());
            supportsProperty.calendar = IntentUtils.isCalendarAvailable(adView.getContext());
            supportsProperty.storePicture = IntentUtils.isStorePictureSupported(adView.getContext());
            // Inline video is always reported as supported; the other features come from device
            // checks.
            supportsProperty.inlineVideo = true;
            fireStateChange(supportsProperty);


            VmaxAdView.PlacementType placement_type = adView.getPlacementType();
            fireStateChange(new PlacementTypeProperty(placement_type));

            fireStateChange(new ViewableProperty());

            fireStateChange(StateProperty.create(VmaxAdView.MraidState.DEFAULT));

            fireStateChange(SizeChangeProperty.create(Utility.convertPixelsToDp(adView.getWidth()), Utility.convertPixelsToDp(adView.getHeight())));

            fireReadyEvent();
        }catch (Exception ignored){}
    }

    /**
     * Finds the current orientation from rotation and display size, stores it in unityOrientation
     * and returns it. A rotation that matches the display's aspect means a device whose natural
     * orientation is portrait; otherwise the device is treated as naturally landscape and the
     * mapping shifts by 90 degrees. An exception returns -1 and leaves the field unchanged.
     */
    private int computeScreenOrientation() {

        int orientation = -1;
        try {
            if (adView != null) {
                int screenOrientation = ((Activity) adView.sContext).getWindowManager().getDefaultDisplay().getRotation();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) adView.sContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // For example, a phone at ROTATION_90 measuring 1920 × 1080 takes the first switch
                // and yields LANDSCAPE. A tablet at ROTATION_0 measuring 1280 × 800 takes the
                // second switch, which also yields LANDSCAPE.
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Devices whose natural orientation is portrait
                if (((screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180) && height > width)
                        || ((screenOrientation == Surface.ROTATION_90 || screenOrientation == Surface.ROTATION_270) && width > height)) {
                    switch (screenOrientation) {
                        case Surface.ROTATION_0:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case Surface.ROTATION_90:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Surface.ROTATION_180:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case Surface.ROTATION_270:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        default:
                            Log.e("vmax", "Unknown screen orientation. Defaulting to portrait.");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                    }
                } else {
                    switch (screenOrientation) {
                        case Surface.ROTATION_0:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Surface.ROTATION_90:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case Surface.ROTATION_180:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        case Surface.ROTATION_270:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        default:
                            Log.e("vmax", "Unknown screen orientation. Defaulting to landscape.");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                    }
                }
            } else {
                orientation = -1;
            }
            Log.i("vmax","getScreenOrientation" + orientation);
            // Also stored when there is no ad view, as -1.
            unityOrientation = orientation;
        }catch (Exception ignored){}
        return orientation;
    }

    /**
     * Runs script in the controller's web view while it is set and not destroyed. Otherwise it
     * uses the ad view's first or second child if that child is a WebView, so events still reach a
     * banner's page before webView has been set. KitKat and later use evaluateJavascript, older
     * versions a javascript: URL. A null script or no target does nothing.
     */
    @SuppressLint("NewApi")
    private void executeJs(String js) {
        try {
            if (js != null) {
                if (webView != null && !webView.isDestroyed()) {
                    if (Utility.isKitkatandAbove()) {
                        webView.evaluateJavascript(js, null);
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                } else if (adView != null
                        && adView.getChildAt(0) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) adView.getChildAt(0)).evaluateJavascript(js,
                                null);
                    } else {
                        ((WebView) adView.getChildAt(0)).loadUrl("javascript:"
                                + js);
                    }
                } else if (adView != null
                        && adView.getChildAt(1) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) adView.getChildAt(1)).evaluateJavascript(js,
                                null);
                    } else {
                        ((WebView) adView.getChildAt(1)).loadUrl("javascript:"
                                + js);
                    }
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * Tracks registration by whether context is non-null, so register does nothing when already
     * registered and unregister clears the context for reuse. ACTION_CONFIGURATION_CHANGED is
     * delivered only to receivers registered at run time, which is why this one is registered from
     * code.
     */
    public class ConfigChangeReceiver extends BroadcastReceiver {
        private Context context;

        public void register(Context applicationContext) {
            try {
                if (!isRegistered()) {
                    context = applicationContext;
                    IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
                    applicationContext.registerReceiver(this, filter);
                }
            }catch (Exception ignored){}
        }

        public boolean isRegistered() {
            return context != null;
        }

        public void unregister() {
            try {
                if (isRegistered()) {
                    context.unregisterReceiver(this);
                    context = null;
                }
            }catch (Exception ignored){}
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Display metrics are read when the broadcast arrives. From KitKat the dp size is
                // sent to the page 200 ms later; before that it is sent at once.
                if (isRegistered() && intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    final DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
                    final float widthinDp = Utility.convertPixelsToDp(displayMetrics.widthPixels);
                    final float heightinDp = Utility.convertPixelsToDp(displayMetrics.heightPixels);

                    if(Utility.isKitkatandAbove()) {
                        adView.postDelayed(new Runnable() {
                            public void run() {
                                fireStateChange(SizeChangeProperty.create(widthinDp, heightinDp));
                            }
                        }, 200);
                    }else {
                        fireStateChange(SizeChangeProperty.create(widthinDp, heightinDp));
                    }
                }
            }catch (Exception ignored){}
        }
    }

    /**
     * Tracks a click once per ad view. The isClickTracked flag is set before the request, so later
     * opens on the same view send nothing. The request carries the advertising id and the clicked
     * URL.
     */
    public void fireClickEvent(String bkposturl) {
        Log.i("vmax", "mraidadcontroller fireClickEvent");
        if(adView!=null){
            Log.i("vmax", "mraidadcontroller fireClickEvent mAdView not null");
            if(!adView.isClickTracked){
                adView.isClickTracked = true;
                new AdFetcher().trackClick(VmaxAdView.mAdvertisingId,bkposturl);
            }
        }
    }
}
