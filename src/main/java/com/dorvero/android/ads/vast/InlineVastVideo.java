/*
 * Hosts a VAST video ad inside an ad view. The constructor inflates a 300x250 dp layout, looks up
 * the ad's VastAdHandler in AdCache and calls loadView, which sets the video URI and starts a load
 * timeout. MediaPlayer callbacks drive the rest: onPrepared cancels the timeout and calls
 * startVideo, onCompletion shows the replay control, and onError shows error text and fires error
 * URLs. Clicks replay the video, expand the container into a full-screen PopupWindow, or, when
 * already full screen, fire click tracking and open the click URL. handlePauseVideo and
 * handleResumeVideo share the pauseState map to save and restore the playback position.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VastAdHandler;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.vast.VastTrackingTask;
import com.dorvero.android.ads.common.cache.AdCache;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Plays a VAST video ad inline inside a {@link VmaxAdView}, with an optional full-screen popup.
 */
public class InlineVastVideo extends RelativeLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        Constants.VideoAdParameters {

    private Context context;
    private Bundle extras;
    private String videoUrl;
    VmaxAdView adView;

    /**
     * Looked up in AdCache by the cache id plus the ad view's hash; it supplies every tracking,
     * click and error URL and receives the ad lifecycle callbacks.
     */
    VastAdHandler vastAdHandler;
    /**
     * Started in loadView and stopped by onPrepared or onError, each of which calls onFinish
     * itself before cancelling.
     */
    private CountDownTimer timeoutTimer;
    private VastTrackingTask trackingTask;
    /**
     * Inflated from the layout; it is both the playback surface and, once prepared, the click
     * target for click-through.
     */
    VmaxNativeVastView vastVideoView;

    RelativeLayout videoContainer;
    private ProgressBar progressBar;
    private FrameLayout progressLayout;
    private FrameLayout replayLayout;
    /**
     * Expand control shown while inline; smallscreenLayout is its counterpart and is visible only
     * while the popup is open.
     */
    FrameLayout fullscreenLayout;
    FrameLayout smallscreenLayout;
    PopupWindow fullScreenPopup;
    private TextView progressText;
    private ProgressHandler progressHandler;
    private ProgressBar loadingBar;
    private TextView errorText;
    private int skipOffset;

    private boolean activityFinished;

    /**
     * Holds "do_video_paused" and "video_paused_position", written by handlePauseVideo and
     * consumed once by handleResumeVideo.
     */
    private HashMap pauseState;
    /**
     * Set only by startVideo; handleResumeVideo calls startVideo again while this is false.
     */
    private boolean started = false;
    private boolean pendingPlay = false;
    private boolean playing;
    private boolean paused = false;
    /**
     * Volume chosen on prepare and after leaving full screen: 0 when true, 1 otherwise; full
     * screen always plays at volume 1.
     */
    boolean startMuted;
    /**
     * Read by the timeout's onFinish, so it must be set before that timer is finished or
     * cancelled.
     */
    boolean prepared = false;
    boolean fullScreen = false;
    private boolean completed = false;
    /**
     * The player handed to onPrepared; it stays null until then, and handlePauseVideo then records
     * position 0.
     */
    private MediaPlayer mediaPlayer;

    private boolean videoEnded = false;
    private boolean skipped = false;
    private boolean autoPlay = true;
    private boolean configured = false;

    /**
     * Wires listeners, hands the URL to the video view and arms the load timeout; an empty URL
     * only fires the error URLs.
     */
    public void loadView() {

        if (!TextUtils.isEmpty(videoUrl)) {
            String launchVastVideo = videoUrl;
            try {
                if (vastVideoView != null) {
                    vastVideoView.setOnPreparedListener(this);
                    vastVideoView.setOnCompletionListener(this);
                    vastVideoView.setOnErrorListener(this);
                    replayLayout.setOnClickListener(this);
                    fullscreenLayout.setOnClickListener(this);
                    smallscreenLayout.setOnClickListener(this);
                    Log.i("vmax", "launchVastVideo: " + launchVastVideo);
                    // Trimmed because the URL comes straight from the extras bundle and may carry
                    // whitespace that Uri.parse would keep.
                    vastVideoView.setVideoURI(Uri.parse(launchVastVideo.trim()));
                    // Counts down the ad view's timeout with a one-second tick that does nothing,
                    // so only onFinish matters.
                    timeoutTimer = new CountDownTimer(adView.getTimeOut(), 1000) {

                        @Override
                        public final void onFinish() {
                            Log.i("vmax", "Billboard Video Timed out ");
                            // Since onPrepared sets prepared before calling onFinish, a successful
                            // load takes this early return and nothing is hidden.
                            if (prepared) {
                                return;
                            } else {
                                try {
                                    // Posted to the main looper because stopping playback and
                                    // changing visibility must run on the UI thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                                        @Override
                                        public final void run() {
                                            try {
                                                if (vastVideoView != null)
                                                    vastVideoView.stopPlayback();
                                                if (videoContainer != null)
                                                    videoContainer.setVisibility(View.GONE);
                                                if (adView != null)
                                                    adView.setVisibility(View.GONE);
                                            } catch (Exception ex) {

                                            }
                                        }

                                    });
                                } catch (Exception ex) {

                                }
                            }
                        }

                        @Override
                        public final void onTick(long millisUntilFinished) {

                        }
                    };
                    timeoutTimer.start();
                }
            } catch (Exception ex) {

            }
        } else {
            sendErrorEvent();
        }
    }

    /**
     * Cancels any running tracking task, resets the handler and stops and suspends the video view.
     */
    public void cleanIfMediaAlreadyPlaying() {
        if (trackingTask != null) {
            trackingTask.cancel(true);
        }
        trackingTask = null;
        vastAdHandler.reset();
        if (vastVideoView != null) {
            vastVideoView.stopPlayback();
            vastVideoView.suspend();
        }
    }

    /**
     * Any exception while building the layout reports onVideoAdError to the handler instead of
     * propagating.
     */
    public InlineVastVideo(Context pContext, VmaxAdView vmaxAdView, Bundle pExtras, String vastCacheId, boolean muteVideo, int pSkipOffset) {
        super(pContext);

        try {
            context = pContext;
            adView = vmaxAdView;
            extras = pExtras;
            pauseState = new HashMap();
            videoUrl = extras.getString("video_url");
            skipOffset = pSkipOffset;
            startMuted = muteVideo;
            // The key is the cache id with the ad view's hash appended, so the same creative is
            // kept apart per ad view.
            vastAdHandler = AdCache.getInstance().getSources().get(vastCacheId + vmaxAdView.getHash());
            // Layout and child ids are resolved by name through getIdentifier, so the resources
            // must exist in the host package.
            videoContainer = (RelativeLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(context
                    .getResources().getIdentifier("vmax_inline_vast_ad_layout",
                            "layout", context.getPackageName()), null);
            // The inline size is a fixed 300x250 dp; the popup's dismiss listener applies the same
            // size when the container returns.
            int mWidth = Utility.convertDpToPixel(300);
            int mHeight = Utility.convertDpToPixel(250);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
            videoContainer.setLayoutParams(layoutParams);
            vastVideoView = (VmaxNativeVastView) videoContainer.findViewById(getResources()
                    .getIdentifier("vv_vast_video",
                            "id", context.getPackageName()));
            progressBar = (ProgressBar) videoContainer
                    .findViewById(getResources().getIdentifier("mediacontroller_progress",
                            "id", context.getPackageName()));
            progressText = (TextView) videoContainer
                    .findViewById(getResources().getIdentifier("progressCount",
                            "id", context.getPackageName()));
            progressLayout = (FrameLayout) videoContainer
                    .findViewById(getResources().getIdentifier("progressLayout",
                            "id", context.getPackageName()));
            replayLayout = (FrameLayout) videoContainer
                    .findViewById(getResources().getIdentifier("replayLayout",
                            "id", context.getPackageName()));
            fullscreenLayout = (FrameLayout) videoContainer
                    .findViewById(getResources().getIdentifier("fullscreenLayout",
                            "id", context.getPackageName()));
            smallscreenLayout = (FrameLayout) videoContainer
                    .findViewById(getResources().getIdentifier("smallscreenLayout",
                            "id", context.getPackageName()));
            progressHandler = new ProgressHandler(vastVideoView, progressBar,
                    progressText);
            loadingBar = (ProgressBar) videoContainer.findViewById(getResources().getIdentifier(
                    "pb_video_loading", "id", context.getPackageName()));
            errorText = (TextView) videoContainer.findViewById(getResources().getIdentifier(
                    "video_errortext", "id", context.getPackageName()));
            // Clears this view and the ad view so that each holds exactly one child: the container
            // in this view, and this view in the ad view.
            removeAllViews();
            addView(videoContainer);

            adView.removeAllViews();
            adView.addView(this);
            // Called last because it registers listeners on child views found above and needs
            // adView for the timeout.
            loadView();

        } catch (Exception e) {
            e.printStackTrace();
            vastAdHandler.onVideoAdError();
        }
    }

    @Override
    public void onClick(View view) {
        Log.i("vmax", "MediaView onclick");
        if (view.getId() == getResources().getIdentifier("replayLayout", "id", getContext()
                .getPackageName())) {
            replayLayout.setVisibility(View.GONE);
            completed = false;
            progressLayout.setVisibility(View.VISIBLE);
            // Progress is rescheduled before seeking to 0 so the bar and countdown are visible
            // again from the start.
            scheduleProgress();
            vastVideoView.seekTo(0);
            vastVideoView.start();

        } else if (view.getId() == getResources().getIdentifier("smallscreenLayout", "id", getContext().getPackageName())) {
            // Dismissing the popup runs PopUpDissMissListener, which moves the container back
            // inline.
            fullScreenPopup.dismiss();
        } else if (fullScreen) {
            // Only the video view counts as a click-through in full screen; other clicks there do
            // nothing.
            if (view.getId() == getResources().getIdentifier("vv_vast_video", "id", getContext()
                    .getPackageName())) {
                AdFetcher requestTask = new AdFetcher();
                try {
                    requestTask.fireClickUrls(vastAdHandler.getVideoTrackingUrls());
                } catch (Exception e) {
                    sendErrorEvent();
                }
                String videoClickUrl = vastAdHandler.getClickUrl();
                // The intent is launched only if the URL is non-empty and both a browser and a
                // handler for the URL exist.
                if (null != videoClickUrl && !TextUtils.isEmpty(videoClickUrl) && IntentUtils
                        .isBrowserAvailable(getContext()) && IntentUtils
                        .isIntentActivityAvailable(getContext(), videoClickUrl)) {
                    Intent mVideoIntent = new Intent("android.intent.action.VIEW");
                    mVideoIntent.setData(Uri.parse(videoClickUrl));
                    getContext().startActivity(mVideoIntent);
                    vastAdHandler.onAdEnded();
                }
            }
        } else {
            // Reached for any click that is not replay or small screen while inline, including a
            // tap on the video view.
            vastAdHandler.onAdDismissed();
            Log.i("vmax", "MediaView onclick expand");
            fullScreen = true;
            try {
                // The popup is anchored to adView, fills the screen and is focusable, so it can be
                // dismissed with back.
                fullScreenPopup = new PopupWindow(adView, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, true);
                fullScreenPopup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                fullScreenPopup.setOnDismissListener(new PopUpDissMissListener());

                // The container must be detached from this view before it can become the popup's
                // content view.
                if (null != videoContainer.getParent()) {
                    ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
                }
                smallscreenLayout.setVisibility(View.VISIBLE);
                fullscreenLayout.setVisibility(View.GONE);
                fullScreenPopup.setContentView(videoContainer);
                vastVideoView.setFullScreen(true);
                vastVideoView.setVolume(1);
                try {
                    // Unwraps a MutableContextWrapper to reach the Activity; a context that is not
                    // an Activity fails the cast and ends in the catch below, so the popup is
                    // never shown.
                    Context contex = adView.getContext();
                    if (contex instanceof MutableContextWrapper) {
                        contex = ((MutableContextWrapper) adView.getContext()).getBaseContext();
                    }
                    WeakReference<Activity> activity = new WeakReference<Activity>((Activity) contex);
                    boolean activityFinished = false;
                    // isDestroyed exists only from API 17, so on older devices only isFinishing is
                    // checked.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activityFinished = activity.get().isDestroyed();
                    }
                    Log.i("vmax", "WeakReference Activity isTargetActivityFinished: " + activityFinished);
                    if (activity.get() != null && !activity.get().isFinishing() && !activityFinished) {
                        Log.i("vmax", "WeakReference Activity.");
                        // Showing is delayed 100 ms and posted to the handler, so the popup
                        // appears after this click handling returns.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            fullScreenPopup.showAtLocation(adView, Gravity.CENTER, 0, 0);
                                        } catch (Exception ex) {
                                            Log.i("vmax", "WeakReference icon Popup showAtLocation ." + ex.getMessage());
                                        }
                                    }
                                }, 100L);
                    } else {
                        Log.i("vmax", "Cannot show icon PopUp on finish of Activity.");
                    }
                } catch (Exception ex) {
                    Log.i("vmax", "WeakReference icon: " + ex.getMessage());
                }
            } catch (Exception ex) {
            }
        }
    }

    class PopUpDissMissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            Log.i("vmax", "popup dismissed");

            View removeView = videoContainer;
            if (removeView.getParent() != null) {
                ((ViewGroup) removeView.getParent()).removeView(removeView);
            }

            vastAdHandler.showCompanion();
            int mWidth = Utility.convertDpToPixel(300);
            int mHeight = Utility.convertDpToPixel(250);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
            videoContainer.setLayoutParams(layoutParams);
            addView(videoContainer);
            videoContainer.requestFocus();

            fullScreen = false;
            vastVideoView.setFullScreen(false);
            smallscreenLayout.setVisibility(View.GONE);
            if (vastVideoView != null) {
                vastVideoView.setVisibility(View.VISIBLE);
            }
            fullscreenLayout.setVisibility(View.VISIBLE);
            // The volume set at prepare time is restored because expanding forced it to 1.
            if (startMuted) {
                vastVideoView.setVolume(0);
            } else {
                vastVideoView.setVolume(1);
            }
        }
    };

    /**
     * Schedules the progress on view
     */
    private void scheduleProgress() {
        progressHandler.sendEmptyMessage(2);
        Message msg = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(msg, 36000 * 1000);
    }

    /**
     * Wrapper method to report VAST event to the list of urls in vastEventTrackingLinks
     */
    private void fireTrackingEvent(String event) {
        AdFetcher requestTask = new AdFetcher();
        try {
            List<String> vastEventTrackingLinks = vastAdHandler.getTrackingUrls(event);
            for (int index = 0; index < vastEventTrackingLinks.size(); index++) {
                String Url = vastEventTrackingLinks.get(index);
                StringBuilder append = new StringBuilder("Firing VAST Event: ").append(event)
                        .append(" VAST url=").append(Url);
            }
            requestTask.fireTrackingUrls(vastEventTrackingLinks);
        } catch (Exception e) {
        }
    }

    /**
     * Fires the ad tag URLs as error URLs only when the handler holds a response; a failed cast or
     * a fetch error is only printed.
     */
    private void sendErrorEvent() {
        try {
            AdFetcher requestTask = new AdFetcher();
            VideoSelector sel = (VideoSelector) vastAdHandler.getAdResponse();
            if (sel != null)
                requestTask.fireErrorUrls(vastAdHandler.getAdTagUrls());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds its views through weak references so pending messages do not keep the video view or
     * bar alive after the ad is gone.
     */
    private static final class ProgressHandler extends Handler {

        private WeakReference<VmaxNativeVastView> videoViewRef;

        private WeakReference<ProgressBar> progressBarRef;

        private WeakReference<TextView> textViewRef;

        ProgressHandler(VmaxNativeVastView videoView, ProgressBar progressBar, TextView textView) {
            progressBarRef = new WeakReference(progressBar);
            videoViewRef = new WeakReference(videoView);
            textViewRef = new WeakReference(textView);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Message 2: updates bar and countdown, then reposts itself while the video
                    // plays, so the loop stops by itself on pause or completion.
                    case 2: {
                        int pos = 0;
                        if (progressBarRef.get() != null) {
                            progressBarRef.get().setVisibility(View.VISIBLE);
                            if (videoViewRef.get() != null & textViewRef.get() != null) {
                                VmaxNativeVastView view = videoViewRef.get();
                                ProgressBar progressBar = progressBarRef.get();
                                TextView textView = textViewRef.get();
                                pos = view.getCurrentPosition();
                                int duration = view.getDuration();
                                if (progressBar != null && duration > 0) {
                                    // The bar is scaled to 0..1000, computed in long so 1000 times
                                    // a long position cannot overflow; for example 12,500 ms of
                                    // 30,000 ms gives 416.
                                    progressBar.setProgress((int) (1000L * pos / duration));
                                    // Remaining whole seconds from truncated values: 30,000 and
                                    // 12,500 ms give 30 - 12 = 18.
                                    String seconds = String.valueOf((duration / 1000) - (pos / 1000));
                                    textView.setText(seconds + "");
                                }
                            }
                        }
                        if (videoViewRef.get() == null || !videoViewRef.get().isPlaying()) {
                            break;
                        }
                        // Waits until the next whole-second boundary of the position: at 12,500 ms
                        // the delay is 500 ms, so the countdown changes on time.
                        int delay = 1000 - (pos % 1000);
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, delay);
                        break;
                    }
                    // Message 1 only hides the bar; the countdown text is left as it was.
                    case 1: {
                        if (progressBarRef.get() != null) {
                            progressBarRef.get().setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caps the skip offset at the duration in whole seconds: offset 15 with a 10,000 ms video
     * gives 10; -1 without a video view.
     */
    public int getAdSkipTime() {
        if (vastVideoView != null) {
            if (skipOffset <= vastVideoView.getDuration() / 1000)
                return skipOffset;
            return vastVideoView.getDuration() / 1000;
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (vastVideoView != null) {
            return vastVideoView.getCurrentPosition();
        }
        return -1;
    }

    public int getDuration() {
        if (vastVideoView != null) {
            return vastVideoView.getDuration();
        }
        return -1;
    }

    /**
     * Saves the position for handleResumeVideo, pauses and hides the video and releases its
     * surface; on any exception the controls are hidden and the error text shown.
     */
    public void handlePauseVideo() {
        try {
            // The replay control stays visible when the video had already completed, so it can
            // still be tapped after resuming.
            if (!completed) {
                fullscreenLayout.setVisibility(View.GONE);
                replayLayout.setVisibility(View.GONE);
            }
            int mediaPlayerPos = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
            pauseState.put("video_paused_position", mediaPlayerPos);
            pauseState.put("do_video_paused", true);
            if (vastVideoView.isPlaying()) {
                vastVideoView.pause();
                try {
                    // "pause" is tracked only when playback was actually running and had not
                    // completed.
                    if (!activityFinished && !completed) {
                        fireTrackingEvent("pause");
                    }
                } catch (Exception e) {
                }
            }
            if (vastVideoView != null) {
                vastVideoView.setVisibility(INVISIBLE);
                // The surface is released by hand because the view is only made invisible and not
                // removed.
                vastVideoView.onSurfaceTextureDestroyed(vastVideoView.surfaceTexture);
            }
            if (!paused) {
                paused = true;
                playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fullscreenLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(GONE);
            errorText.setVisibility(VISIBLE);
        }
    }

    /**
     * Seeks the media to previous provided position and start the media again.
     */
    public void handleResumeVideo() {
        try {
            if (!started) {
                startVideo();
            } else {
                if (vastVideoView != null) {
                    vastVideoView.setVisibility(VISIBLE);
                }
                if (pauseState.containsKey("do_video_paused")) {
                    if ((Boolean) pauseState.get("do_video_paused")) {
                        int pausePos = (Integer) pauseState.get("video_paused_position");
                        pauseState.put("do_video_paused", false);
                        pauseState.put("video_paused_position", 0);
                        if (!completed) {
                            // A completed video is not restarted; only the controls come back,
                            // with replay still on screen.
                            mediaPlayer.seekTo(pausePos);
                            mediaPlayer.start();
                        }
                        if (!fullScreen) {
                            fullscreenLayout.setVisibility(View.VISIBLE);
                        }
                        progressLayout.setVisibility(VISIBLE);
                        scheduleProgress();
                        // A saved position of 0, as recorded when no player existed yet, fires no
                        // "resume" event.
                        if (!completed && pausePos != 0) {
                            fireTrackingEvent("resume");
                        }
                    }
                }
                paused = false;
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isInlinevastFullScreen() {
        return fullScreen;
    }

    public boolean isVideoCompleted() {
        return completed;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (!completed && !skipped && !vastAdHandler.isAdStarted()) {
                fireTrackingEvent("complete");
                vastAdHandler.setAudioEnabled(true);
            }
            completed = true;
            videoEnded = true;
            vastAdHandler.setAdStarted(videoEnded);
            pendingPlay = false;
            replayLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {

        }
        vastVideoView.setVisibility(INVISIBLE);
        replayLayout.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        fullscreenLayout.setVisibility(View.GONE);
        Log.i("vmax", "onError what: " + what + " onError extra: " + extra);
        pendingPlay = false;
        sendErrorEvent();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        try {
            Log.i("vmax", "onPrepared vast view");
            // Set before the timer's onFinish is called below so that call returns early and
            // leaves the views visible.
            prepared = true;
            mediaPlayer = mp;
            try {
                if (timeoutTimer != null) {
                    timeoutTimer.onFinish();
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            } catch (Exception e) {

            }
            if (startMuted) {
                vastVideoView.setVolume(0);
            } else {
                vastVideoView.setVolume(1);
            }
            fullscreenLayout.setVisibility(View.VISIBLE);
            vastVideoView.setOnClickListener(this);
            // A pending tracking task is cancelled so startVideo starts a fresh one; a prepare
            // after completion instead resets completed.
            if (!completed) {
                if (trackingTask != null) {
                    trackingTask.cancel(true);
                }
            } else {
                completed = false;
            }
            loadingBar.setVisibility(GONE);
            adView.setVisibility(VISIBLE);
            startVideo();
        } catch (Exception ex) {

        }
    }

    /**
     * Adds the "creativeView" tracking URLs to the handler's impression list, fires that list,
     * then tells the handler to resume the ad.
     */
    public void performImpressionTask() {
        AdFetcher requestTask = new AdFetcher();
        List<String> vastEventTrackingLinks = vastAdHandler.getTrackingUrls("creativeView");
        if (vastEventTrackingLinks != null) {
            if (vastEventTrackingLinks.size() > 0) {
                vastAdHandler.getImpressionUrls().addAll(vastEventTrackingLinks);
            }
        }
        for (int index = 0; index < vastAdHandler.getImpressionUrls().size(); index++) {
            String Url = vastAdHandler.getImpressionUrls().get(index);
            StringBuilder append = new StringBuilder("Firing VAST Event: Impression").append(
                    " VAST url=").append(Url);
        }
        requestTask.fireImpressionUrls(vastAdHandler.getImpressionUrls());
        if (vastAdHandler != null) {
            vastAdHandler.resumeAd();
        }
    }

    /**
     * This method starts the video playback
     */
    public void startVideo() {
        if (NativeAd.getVisiblePercent(InlineVastVideo.this) >= 50) {
            if (autoPlay) {
                vastVideoView.start();
                progressLayout.setVisibility(VISIBLE);
                vastVideoView.setVisibility(VISIBLE);
                scheduleProgress();
                trackingTask = new VastTrackingTask(vastVideoView, true);
                // The tracking task gets the handler and the raw skip offset; getAdSkipTime
                // applies the cap against duration only when queried.
                trackingTask.execute(vastAdHandler, Integer.valueOf(skipOffset));
                started = true;
                vastAdHandler.onAdStarted();
            }
        }
    }
}
