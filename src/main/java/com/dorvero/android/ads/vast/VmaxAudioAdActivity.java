/*
 * Plays a VAST audio ad full screen. onCreate finds the ad handler in AdCache under adSpotId plus
 * hashValue, reads the intent extras (close delay, orientation, reward header, background colour)
 * and prepares a VastAudioPlayer on the audio URL. onPrepared then starts the skip countdown, a
 * VastTrackingTask, the progress updater and playback, and shows an HTML companion in a WebView, a
 * companion image, or a placeholder. Completion, the close button and request code 9999 all end in
 * closeAd, which fires close tracking, tears down the ad and removes it from the cache through
 * releaseAd. A phone-state receiver pauses playback during calls and resumes it on idle, keeping
 * its state in the shared extras Bundle.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.VastAdHandler;
import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.AdWebViewClient;
import com.dorvero.android.ads.common.vast.VastTrackingTask;
import com.dorvero.android.ads.common.cache.AdCache;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives the player's prepared, completion and error callbacks and the close button's clicks
 * itself, so these listeners are wired to this instance in onCreate and initCLoseBtn.
 */
public class VmaxAudioAdActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        Constants.MraidJsonKeys, Constants.VideoAdParameters {
    private boolean ready = false;
    private VastAudioPlayer audioPlayer;
    private ProgressBar loadingBar;
    private String rewardHeader = null;
    private boolean prepared = false;
    /**
     * Set on the first completion. It stops "complete" tracking from firing twice, and while it is
     * false every close and finish path calls setAudioEnabled(false). onPrepared clears it if it
     * is already set.
     */
    private boolean completed = false;
    private boolean paused = false;
    private int previousOrientation = -1;
    /**
     * Copy of the close_delay extra. It is passed to the tracking task and capped by the duration
     * in getAdSkipTime, while closeDelay itself counts down.
     */
    private int skipSeconds = 0;
    private PhoneStateReceiver phoneStateReceiver;
    private IntentFilter phoneStateFilter;
    /**
     * Holds the launch extras, and later also the call-pause state ("video_paused_position",
     * "do_video_paused") written by PhoneStateReceiver and read in onPrepared.
     */
    private Bundle extras;
    private VastTrackingTask videoTask;
    /**
     * Seconds before the close button appears. It is decremented on each countdown tick and zeroed
     * on completion.
     */
    int closeDelay;
    private CountDownTimer closeTimer;
    ImageView closeButton;
    TextView skipText;
    FrameLayout skipLayout;
    private ProgressHandler progressHandler;
    private ProgressBar progressBar;
    private TextView progressCountText;
    private FrameLayout progressLayout;
    private String adSpotId;
    private String hashValue;
    RelativeLayout adLayout;
    AdWebViewClient webViewClient;
    WebView webView;
    VastAdHandler ad;
    private ImageView placeholder;
    private boolean hidePrerollProgress=false;
    /**
     * Static, so other code can check it without an instance. It is true between onResume and
     * onPause and cleared again when the ad closes.
     */
    public static boolean isVastAudioActivityVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the ad show over the lock screen, turns the screen on and keeps it on while audio
        // plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(Utility.isKitkatandAbove()){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        extras = getIntent().getExtras();
        adSpotId = extras.getString("adSpotId");
        hashValue = extras.getString("hashValue");
        String audioActivityBgColour = extras.getString("bgColor");
        hidePrerollProgress=extras.getBoolean("hidePrerollMediaProgress");

        // The cache key is adSpotId followed directly by hashValue. releaseAd removes the entry
        // under this same key.
        if (AdCache.getInstance().getSources() != null) {
            ad = AdCache.getInstance().getSources().get(adSpotId+hashValue);
        }else{
            finish();
        }
        if (ad != null) {
            ad.setAudioActivityContext(this);

            // getInt returns 0 for a missing "close_delay", so the close button then shows as soon
            // as the countdown starts.
            closeDelay = 0;
            if (extras != null) {
                if (extras.containsKey("video_reward_header")) {
                    rewardHeader = extras.getString("video_reward_header");
                }

                closeDelay = extras.getInt("close_delay");
                skipSeconds = closeDelay;

                // A value of 0 maps to sensor landscape. Any other value except -1 goes straight
                // to setRequestedOrientation, so 1 gives ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
                int orientation = extras.getInt("screen_orientation", -1);
                previousOrientation = extras.getInt("previous_orientation", -1);
                if (orientation != -1) {
                    if (orientation == 0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(orientation);
                    }
                }
            }

            ad.setActivity(this);

            // Layouts and views are resolved by name through getIdentifier, so the resources come
            // from the host app's package at runtime.
            setContentView(getResources().getIdentifier("vmax_audio_ad_layout", "layout", getPackageName()));
            // The comparison ignores case, so only a colour other than black is parsed and applied
            // to the root layout.
            if(!audioActivityBgColour.equalsIgnoreCase("#000000")){
                RelativeLayout audioLayout = (RelativeLayout) findViewById(getResources().getIdentifier("audioActivityLayout", "id", getPackageName()));
                audioLayout.setBackgroundColor(Color.parseColor(audioActivityBgColour));
            }
            audioPlayer = new VastAudioPlayer();

            adLayout = (RelativeLayout)findViewById(getResources().getIdentifier("audioAdLayout", "id", getPackageName()));
            progressBar = (ProgressBar) findViewById(getResources().getIdentifier("mediacontroller_progress", "id", getPackageName()));
            progressCountText = (TextView)findViewById(getResources().getIdentifier("progressCount", "id", getPackageName()));
            progressLayout = (FrameLayout)findViewById(getResources().getIdentifier("progressLayout", "id", getPackageName()));
            // Built after the player exists because the handler captures it and the progress views
            // at construction time.
            progressHandler = new ProgressHandler(audioPlayer, progressBar, progressCountText);
            loadingBar = (ProgressBar) findViewById(getResources().getIdentifier("pb_video_loading", "id", getPackageName()));
            placeholder = (ImageView) findViewById(getResources().getIdentifier("placeHolderImage","id",getPackageName()));
            // The listeners are attached before prepare so that preparation, completion and errors
            // reach this activity.
            audioPlayer.setOnPreparedListener(this);
            audioPlayer.setOnCompletionListener(this);
            audioPlayer.setOnErrorListener(this);

            try {
                // The call receiver is registered only when READ_PHONE_STATE is granted. Without
                // it, calls do not pause playback.
                if (Utility.isPermitted(VmaxAudioAdActivity.this, "android.permission.READ_PHONE_STATE")) {
                    phoneStateFilter = new IntentFilter();
                    phoneStateReceiver = new PhoneStateReceiver(audioPlayer);
                    phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
                    registerReceiver(phoneStateReceiver, phoneStateFilter);
                }
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(extras.getString("video_url"))) {

                String url = extras.getString("video_url");

                try {
                    // prepare is the blocking form, and the URL is trimmed first. Playback itself
                    // starts later, in onPrepared.
                    audioPlayer.setDataSource(url.trim());
                    audioPlayer.prepare();


                    if (prepared) {
                        loadingBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Failure order: notify the handler, stop the ad, fire the error URLs (this
                    // needs the ad response), release the cache entry, then finish.
                    e.printStackTrace();
                    ad.onVideoAdError();
                    ad.stopAd();

                    reportFailure();
                    releaseAd();
                    finish();
                }


            } else {
                // A missing or empty "video_url" takes the same failure path as a failed prepare.
                ad.onVideoAdError();
                ad.stopAd();

                reportFailure();
                releaseAd();
                finish();

            }
        } else {
            finish();
        }
    }



    /**
     * Starts a countdown of time seconds in 1-second steps. Each tick shows
     * millisUntilFinished/1000 and hides the close button, and onFinish swaps the countdown for
     * the close button. For example, 5 builds a 5000 ms timer whose text counts down from 5. With
     * 0, CountDownTimer finishes at once, so the button shows immediately. A negative time hides
     * all three views, so no close button appears.
     */
    public void initCLoseBtn(final int time) {
        closeButton = (ImageView)findViewById(getResources().getIdentifier("iv_close_button", "id", getPackageName()));
        skipText = (TextView)findViewById(getResources().getIdentifier("tv_skip_text", "id", getPackageName()));
        skipLayout = (FrameLayout)findViewById(getResources().getIdentifier("skipLayout", "id", getPackageName()));
        closeButton.setOnClickListener(this);

        if (time >= 0) {
            closeTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    skipText.setVisibility(View.VISIBLE);
                    skipLayout.setVisibility(View.VISIBLE);
                    skipText.setText(millisUntilFinished / 1000 + "");
                    closeButton.setVisibility(View.GONE);
                    // Mirrors the countdown in the field so that the remaining delay tracks what
                    // the user sees.
                    closeDelay--;
                }

                @Override
                public void onFinish() {
                    // Pauses the ad through the handler when the countdown ends, before the close
                    // button is made visible.
                    ad.pauseAd();
                    skipText.setVisibility(View.GONE);
                    skipLayout.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }.start();
        } else {
            skipText.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

        }
    }

    /**
     * Notifies the handler, stops the player if it is playing, fires "close" tracking, dismisses
     * and stops the ad, clears its contexts and releases the cache entry. Exceptions are
     * swallowed, so a failure part way through skips the remaining steps.
     */
    private void closeAd() {
        try {
            if( ad != null) {
                ad.onAdView(1);
            }
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                audioPlayer.stopPlayback();
                // The player is nulled only when it was playing. After that the getters return -1
                // and onDestroy skips stopPlayback.
                audioPlayer = null;
            }
            if (rewardHeader != null) {
                trackEvent("close");
                ad.dismissPopup();
                ad.stopAd();
                isVastAudioActivityVisible = false;
                if (!completed) {
                    ad.setAudioEnabled(false);
                }
                ad.clearVastContexts();
                releaseAd();
                // Calls the superclass directly because this class's onBackPressed ignores back.
                super.onBackPressed();
            } else {
                trackEvent("close");
                ad.dismissPopup();
                ad.stopAd();
                isVastAudioActivityVisible = false;
                if (!completed) {
                    ad.setAudioEnabled(false);
                }
                ad.clearVastContexts();
                releaseAd();
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fires the ad's tag error URLs, but only when the handler's ad response, cast to
     * VideoSelector, is non-null.
     */
    final void reportFailure() {
        VideoSelector videoSelector;
        AdFetcher urlRedirectHandler = new AdFetcher();
        videoSelector = (VideoSelector) ad.getAdResponse();

        if (videoSelector != null) {
            urlRedirectHandler.fireErrorUrls(ad.getAdTagUrls());
        }
    }

    /**
     * Returns the smaller of skipSeconds and the duration in whole seconds, or -1 without a
     * player. For example, skipSeconds 10 and a 7500 ms duration give 7500/1000 = 7.
     */
    public int getAdSkipTime() {
        int adSkip = -1;
        if (audioPlayer != null) {
            adSkip = skipSeconds <= audioPlayer.getDuration() / 1000 ? skipSeconds : audioPlayer.getDuration() / 1000;
        }
        return adSkip;
    }

    public int getCurrentPosition() {
        if (audioPlayer != null) {
            return audioPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    public int getDuration() {
        if (audioPlayer != null) {
            return audioPlayer.getDuration();
        } else {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9999 closes the ad through the normal close path.
        if (requestCode == 9999) {
            closeAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the ad is showing.
    }

    /**
     * Closes without touching the player directly. It records the completion state as the started
     * flag and cancels the request instead of stopping the ad. The player is stopped later in
     * onDestroy.
     */
    public void dismissAd() {
        rewardHeader = null;
        ad.setAdStarted(completed);
        trackEvent("close");
        ad.dismissPopup();
        ad.cancelRequest();
        if (!completed) {
            ad.setAudioEnabled(false);
        }
        ad.clearVastContexts();
        releaseAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name at click time and matches the view bound in initCLoseBtn.
        int close_button = getResources().getIdentifier("iv_close_button", "id", this.getPackageName());
        if (v.getId() == close_button) {
            ad.markCompanionDismissed();
            closeAd();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // "complete" tracking and enabling audio happen only once, even if completion is
            // reported again.
            if (!completed) {
                trackEvent("complete");
                completed = true;
                ad.setAudioEnabled(true);
            }

            ad.setAdStarted(true);
            closeDelay = 0;
            if (closeTimer != null) {
                // onFinish is called by hand so the countdown views give way to the close button
                // before the timer is cancelled.
                closeTimer.onFinish();
                closeTimer.cancel();
                closeTimer = null;
            }
            progressLayout.setVisibility(View.INVISIBLE);
            // By now the player is no longer playing, so closeAd leaves audioPlayer set and
            // onDestroy stops it.
            closeAd();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if registration was attempted in onCreate.
        if (phoneStateReceiver != null)
            unregisterReceiver(phoneStateReceiver);
        if (ad != null) {
            ad.clearVastContexts();
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {  //Handling mediaplayer errors

        loadingBar.setVisibility(View.GONE);
        StringBuilder str = new StringBuilder();
        str.append("onError what: ");
        str.append(what);
        str.append(" onError extra: ");
        str.append(extra);

        final String valueReturn = "Error in Audio";
        if(ad != null)
            ad.reportError(valueReturn);
        reportFailure();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(VmaxAudioAdActivity.this);
        builder1.setMessage(valueReturn);
        builder1.setCancelable(true);
        // OK reports the error to the handler and then cancels the dialog. That runs the cancel
        // listener, which stops, releases and finishes.
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ad.onVideoAdError();
                        dialog.cancel();
                    }
                });
        // The dialog is cancelable, so back or an outside tap also reach this listener, but
        // without the onVideoAdError call that OK makes.
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ad.stopAd();
                releaseAd();
                finish();
            }
        });

        AlertDialog alert11 = builder1.create();
        try {
            WeakReference<Activity> activityRef = new WeakReference<Activity>(VmaxAudioAdActivity.this);
            // The dialog is shown only while the activity is not finishing, since showing it on a
            // finishing activity can fail.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                Log.i("vmax", "showVideoErrorDialog WeakReference Activity.");
                alert11.show();
            } else {
                Log.i("vmax", "ErrorDialog dismissed.");
                alert11.dismiss();
            }
        }catch(Exception e){
            Log.i("vmax", "showVideoErrorDialog WeakReference Exception ."+e.getMessage());
        }
        return true;
    }

    @Override
    protected void onPause() {
        isVastAudioActivityVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isVastAudioActivityVisible = true;
        super.onResume();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("vmax", "onPrepared");
        prepared = true;

        // On the first preparation this starts the countdown and tracking. If the ad already
        // completed, it only clears the flag.
        if (!completed) {

            initCLoseBtn(closeDelay);

            // Cancels any earlier task so only one tracking task follows the player.
            if (videoTask != null) {
                videoTask.cancel(true);
            }

            videoTask = new VastTrackingTask(audioPlayer, false);
            if(ad != null) {
                ad.onAdStarted();
                ad.onAdView(2);
            }

            // The task receives the handler and the skip time as its parameters.
            videoTask.execute(ad, skipSeconds);
        } else {
            completed = false;
        }
        // Progress is set up only while no call pause has been recorded. The layout is shown when
        // hidePrerollMediaProgress is true and hidden otherwise.
        if (!extras.containsKey("do_video_paused")) {
                if(hidePrerollProgress){
                    progressLayout.setVisibility(View.VISIBLE);
                }else{
                    progressLayout.setVisibility(View.GONE);
                }
            // Starts the progress refresh now and schedules the hide message after 36000000 ms.
            show(36000000);
        }

        loadingBar.setVisibility(View.GONE);

        audioPlayer.start();

        // Companion priority: HTML in a WebView first, then an image resource, otherwise the
        // placeholder image.
        if(ad != null && ad.getCompanionHtml() != null ){
            webView = new WebView(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webViewClient = new AdWebViewClient(true, new AdDisplay.Listener() {
                @Override
                public void onDisplay() {
                    try{
                        webView.setVisibility(View.VISIBLE);
                        webViewClient.setLoading(false);
                        int Content_Height = webView.getContentHeight();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Audio Ad : ");
                        sb.append(Content_Height);
                        sb.append("dp");
                        RelativeLayout.LayoutParams adLaoutParams ;
                        // The WebView is sized to its content height in dp converted to pixels. A
                        // height of 0 falls back to 480 dp.
                        if(Content_Height != 0){
                            adLaoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Utility.convertDpToPixel(Content_Height));
                        }else{
                            adLaoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Utility.convertDpToPixel(480.0F));
                        }
                        adLaoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        webView.setLayoutParams(adLaoutParams);
                        // The WebView joins adLayout only when the display callback fires. The
                        // earlier removeAllViews cleared the placeholder content.
                        adLayout.addView(webView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose() {
                    // Closing the companion fires the tracking URLs as clicks and ends the ad. A
                    // firing failure only adds a failure report.
                    AdFetcher urlRedirectHandler = new AdFetcher();
                    try {
                        urlRedirectHandler.fireClickUrls(ad.getVideoTrackingUrls());
                    } catch (Exception e) {
                        reportFailure();
                    }
                    ad.onAdEnded();
                }
            });
            webView.setWebViewClient(webViewClient);
            placeholder.setVisibility(View.GONE);
            adLayout.removeAllViews();
            webView.loadUrl(ad.getCompanionHtml());
        }else if (ad != null && ad.getCompanionResource() != null){
            ImageView companionImg = new ImageView(this);
            placeholder.setVisibility(View.GONE);
            adLayout.removeAllViews();
            // The image is fixed at 320 x 480 dp and centred, matching the 320 x 480 size
            // requested from the downloader.
            RelativeLayout.LayoutParams companionLayoutParams = new RelativeLayout.LayoutParams(Utility.convertDpToPixel(320.0F),Utility.convertDpToPixel(480.0F));
            companionLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            companionImg.setLayoutParams(companionLayoutParams);
            companionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the click-through, fires the tracking URLs as clicks and ends
                    // the ad.
                    ad.openClickUrl(VmaxAudioAdActivity.this);
                    AdFetcher urlRedirectHandler = new AdFetcher();
                    try {
                        urlRedirectHandler.fireClickUrls(ad.getVideoTrackingUrls());
                    } catch (Exception e) {
                        reportFailure();
                    }
                    ad.onAdEnded();
                }
            });
            HashSet<NativeImageDownload> imageDownloads1 = new HashSet<NativeImageDownload>();
            imageDownloads1.add(new NativeImageDownload(ad.getCompanionResource(), companionImg, 320, 480));
            ImageLoader imageLoader1 = new ImageLoader(imageDownloads1);
            imageLoader1.setNativeImageDownloadListener(new ImageLoader.NativeImageDownloadListener() {
                @Override
                public void done(Set<NativeImageDownload> imageDownloads) {

                }

                @Override
                public void error(String error) {

                }
            });
            imageLoader1.execute();
            adLayout.addView(companionImg);
        }else{
            placeholder.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Sends message 2 at once, which starts the refresh loop. A non-zero timeout replaces any
     * pending hide (message 1) with one due after timeout ms.
     */
    public void show(int timeout) {
        progressHandler.sendEmptyMessage(2);
        Message msg = progressHandler.obtainMessage(1);
        if (timeout != 0) {
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Static and holding weak references, so pending delayed messages do not keep the player or
     * views alive.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<VastAudioPlayer> playerRef;
        private WeakReference<ProgressBar> barRef;
        private WeakReference<TextView> textRef;

        ProgressHandler(VastAudioPlayer player, ProgressBar progressBar, TextView progressText) {
            playerRef = new WeakReference<VastAudioPlayer>(player);
            barRef = new WeakReference<ProgressBar>(progressBar);
            textRef = new WeakReference<TextView>(progressText);
        }

        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                // hide the progress bar
                case 1:
                    if (barRef.get() != null) {
                        barRef.get().setVisibility(View.INVISIBLE);
                    }
                    break;

                // show and refresh the progress bar once per second while playing
                case 2:
                    try {
                        pos = 0;
                        if (barRef.get() != null) {
                            barRef.get().setVisibility(View.VISIBLE);
                            if (playerRef.get() != null && textRef.get() != null) {
                                pos = updateProgress(playerRef.get(), barRef.get(), textRef.get());
                            }
                        }
                        // The loop stops once the player is gone or not playing, and show restarts
                        // it, for example after a call ends.
                        if (playerRef.get() == null || !playerRef.get().isPlaying()) {
                            return;
                        }
                        msg = obtainMessage(2);
                        // Aligns the next refresh to the next whole playback second. For example,
                        // position 2300 gives a delay of 1000 - 300 = 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * Sets the bar to position*1000/duration, computed in long so large positions cannot overflow
     * int, and shows the whole seconds left. For example, 30000 of 60000 ms gives progress 500 and
     * text "30". A duration of 0 or less skips the update. The position is returned either way for
     * the handler's timing.
     */
    private static int updateProgress(VastAudioPlayer player, ProgressBar progressBar, TextView progressText) {
        int position = 0;
        if (player == null) {
            return 0;
        }
        try {
            position = player.getCurrentPosition();
            int duration = player.getDuration();
            if (!(progressBar == null || duration <= 0)) {
                progressBar.setProgress((int) ((1000 * ((long) position)) / ((long) duration)));
                progressText.setText((duration / 1000) - (position / 1000) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Fetches the tracking URLs for the named VAST event and fires them. Any exception while
     * getting or firing them leads to a failure report instead.
     */
    private void trackEvent(String str) {
        AdFetcher urlRedirectHandler = new AdFetcher();
        try {
            List<String> trackingUrls = ad.getTrackingUrls(str);
            for (int i = 0; i < trackingUrls.size(); i++) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Firing VAST Event: ");
                stringBuilder.append(str);
                stringBuilder.append(" VAST url=");
                stringBuilder.append(trackingUrls.get(i));
            }
            urlRedirectHandler.fireTrackingUrls(trackingUrls);
        } catch (Exception e) {
            reportFailure();
        }
    }

    /**
     * An inner, non-static class, so it can write the pause state into the activity's extras and
     * restart progress with show.
     */
    final class PhoneStateReceiver extends BroadcastReceiver {
        VastAudioPlayer player;

        public PhoneStateReceiver(VastAudioPlayer player) {
            this.player = player;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE") && Utility.isPermitted(context, "android.permission.READ_PHONE_STATE")) {
                String state = intent.getStringExtra("state");
                // Going off-hook saves the current position in extras, marks the ad as call-paused
                // and pauses playback.
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || intent.getAction().equals(
                        "android.intent.action.NEW_OUTGOING_CALL")) {


                    int position = player.getCurrentPosition();
                    extras.putInt("video_paused_position", position);
                    extras.putBoolean("do_video_paused", true);
                    if (player.isPlaying()) {
                        player.pause();
                    }
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    boolean doVideoPaused = extras
                            .getBoolean("do_video_paused");
                    int currentPosition = extras.getInt("video_paused_position");
                    if (doVideoPaused) {
                        player.seekTo(currentPosition);
                        player.start();
                        show(36000000);
                    }
                }
            }
        }
    }

    /**
     * Cancels tracking, resets the handler and drops the cache entry under the key used in
     * onCreate. It needs a non-null ad.
     */
    private void releaseAd() {
        if (videoTask != null) {
            videoTask.cancel(true);
        }
        videoTask = null;
        ad.reset();
        if (AdCache.getInstance().getSources() != null) {
            AdCache.getInstance().getSources().remove(adSpotId+hashValue);
        }
    }

    /**
     * Every finish path disables audio on the handler unless playback completed. If the ad was
     * never found, the exception from the null handler is swallowed so finishing still happens.
     */
    @Override
    public void finish() {
        Log.i("vmax", "finish Vast Ad: " + completed);
        try {
            if (!completed) {
                ad.setAudioEnabled(false);
            }
        } catch (Exception e) {
        }
        super.finish();
    }
}
