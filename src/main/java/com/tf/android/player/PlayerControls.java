/*
 * Builds and runs the overlay of playback controls: play/pause, fullscreen, a seek bar with time
 * labels, a title, a logo and a quality picker. createView inflates the layout and binds it
 * through initViews. showControls re-attaches the root to VideoPlayer's rootView when it is hidden
 * and re-arms the delayed handler message 1; hide fades the layout out, and AnimationEndListener
 * then detaches it. The small listener classes share state through package fields such as seeking,
 * fading, qualities and handler. VideoPlayer callbacks refresh the play icon and build the quality
 * dialog when bitrates arrive.
 */
package com.tf.android.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tf.android.dash.library.BitrateList;
import com.tf.android.dash.library.QualityListener;
import com.tf.android.dash.library.PlayerEventListener;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.resources.Resources2;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

public final class PlayerControls implements PlayerComponent, QualityListener, PlayerEventListener {
    private ImageButton pauseButton;
    private ImageView logoView;
    private LinearLayout bottomArea;
    private RelativeLayout topArea;
    private TextView titleView;
    private TextView durationView;
    private ImageButton qualityButton;
    private SeekBar seekBar;
    TextView playingTimeView;
    /**
     * When false, the seek bar thumb is made fully transparent and SeekListener ignores user
     * drags.
     */
    protected boolean canSeek;
    /**
     * ARGB colours applied in initViews: the progress fill, the icon and thumb tint, the time and
     * title text, and the translucent top and bottom bar background.
     */
    private int progressColor = 0xFFE53935, accentColor = 0xFFFFFFFF, textColor = 0xFFFFFFFF, backgroundColor = 0x99000000;
    private String title;
    private Drawable logoDrawable;
    /**
     * The stored visibility for the quality button, which starts at 0 (View.VISIBLE);
     * onQualitiesLoaded turns a negative value into 0.
     */
    private int qualityVisibility;
    /**
     * The stored visibility for the top and bottom bars; initViews clamps negative values to 0
     * before applying them.
     */
    private int topVisibility;
    private int bottomVisibility;
    /**
     * The inflated controls layout; it is removed from and added back to VideoPlayer's rootView as
     * the controls show and hide.
     */
    FrameLayout root;
    /**
     * The inner container whose alpha and visibility change; its isShown result decides whether a
     * touch shows or hides the controls.
     */
    FrameLayout controlLayout;
    ImageButton fullscreenButton;
    
    /**
     * True while the seek bar is being dragged.
     */
    boolean seeking;
    
    /**
     * Bitrates offered in the quality dialog, after the "Auto" entry.
     */
    int[] qualities;
    
    /**
     * Message 1 is posted after the timeout passed to showControls; message 2 is sent on each show
     * and removed on hide and while seeking.
     */
    Handler handler = new ControlsHandler(this);
    
    /**
     * True, if the controls are currently fading out.
     */
    boolean fading;

    /**
     * Set by onPlaybackError and cleared by onPlaybackStarted.
     */
    private boolean hasError;
    
    /**
     * Looks up every child view in root, then applies the stored title, logo, visibilities,
     * colours and listeners. It needs root to be inflated and runs again on each re-attach, so
     * fresh listener objects replace the old ones. The quality button's dialog listener is not set
     * here and survives re-attaches.
     */
    private void initViews() {
        pauseButton = (ImageButton) root.findViewById(Resources2.Ids.pause);
        fullscreenButton = (ImageButton) root.findViewById(Resources2.Ids.fullscreen);
        seekBar = (SeekBar) root.findViewById(Resources2.Ids.seekbar);
        titleView = (TextView) root.findViewById(Resources2.Ids.video_title);
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        durationView = (TextView) root.findViewById(Resources2.Ids.time_duration);
        playingTimeView = (TextView) root.findViewById(Resources2.Ids.time_playing);
        controlLayout = (FrameLayout) root.findViewById(Resources2.Ids.player_control);
        topArea = (RelativeLayout) root.findViewById(Resources2.Ids.top_area);
        logoView = (ImageView) root.findViewById(Resources2.Ids.logo);
        if (logoDrawable != null) {
            logoView.setImageDrawable(logoDrawable);
            logoView.setVisibility(View.VISIBLE);
        }
        bottomArea = (LinearLayout) root.findViewById(Resources2.Ids.bottom_area);
        qualityButton = (ImageButton) root.findViewById(Resources2.Ids.quality);
        setQualityVisibility(qualityVisibility);
        // Negative stored visibility becomes 0, which is View.VISIBLE, before it is applied.
        topVisibility = topVisibility < 0 ? 0 : topVisibility;
        if (topArea!=null) {
            topArea.setVisibility(topVisibility);
        }
        bottomVisibility = bottomVisibility < 0 ? 0 : bottomVisibility;
        if (bottomArea!=null) {
            bottomArea.setVisibility(bottomVisibility);
        }
        pauseButton.setOnClickListener(new PlayPauseListener(this));
        fullscreenButton.setOnClickListener(new FullscreenListener(this));
        // The bar counts in thousandths of the duration; updateProgress and SeekListener both
        // scale by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
        playingTimeView.setTextColor(textColor);
        durationView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        fullscreenButton.setColorFilter(accentColor);
        qualityButton.setColorFilter(accentColor);
        pauseButton.setColorFilter(accentColor);
        seekBar.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // mutate gives this thumb its own drawable state, so the alpha change does not reach other
        // drawables loaded from the same resource.
        if (canSeek) {
            seekBar.getThumb().mutate().setAlpha(0xFF);
        } else {
            seekBar.getThumb().mutate().setAlpha(0x00);
        }
        topArea.setBackgroundColor(backgroundColor);
        bottomArea.setBackgroundColor(backgroundColor);
    }
    
    /**
     * Makes the controls visible and re-arms the delayed message 1. If the layout is not shown and
     * a rootView exists, root is re-added full-size and centred on top, and its views are bound
     * again. A timeout of 0 or less cancels the pending message 1 and sends none; SeekListener
     * uses this while a drag is in progress.
     */
    final void showControls(final int timeout) {
        if (!controlLayout.isShown()) {
            if (VideoPlayer.getInstance().rootView != null) {
                controlLayout.setAlpha(1);
                controlLayout.setVisibility(View.VISIBLE);
                updateProgress();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // The root is removed first because Android throws when addView gets a view that
                // still has a parent.
                VideoPlayer.getInstance().rootView.removeView(root);
                VideoPlayer.getInstance().rootView.addView(root, params);
                initViews();
            }
        }
        updatePlayButton();
        if (null != fullscreenButton) {
            if (VideoPlayer.getInstance().fullscreen) {
                fullscreenButton.setImageResource(Resources2.Drawables.ic_action_return_from_full_screen);
            } else {
                fullscreenButton.setImageResource(Resources2.Drawables.ic_action_full_screen);
            }
        }

        handler.sendEmptyMessage(2);

        // The message is obtained before pending ones are removed, and only this new one is sent,
        // so each call pushes the deadline back. Example: showControls(5000) at t=0 and again at
        // t=3000 leaves one message due at t=8000.
        Message msg = handler.obtainMessage(1);
        handler.removeMessages(1);
        if (timeout>0) {
            handler.sendMessageDelayed(msg, timeout);
        }
    }
    
    /**
     * Fades out the video player controls.
     */
    @Override
    public final void hide() {
        // The fading flag blocks a second fade while one runs; AnimationEndListener clears it when
        // the 300 ms fade ends.
        if (!fading) {
            ViewGroup androidView = VideoPlayer.getInstance().rootView;
            if (androidView!=null && controlLayout!=null && controlLayout.isShown()) {
                fading = true;
                controlLayout.animate().alpha(.0f).setDuration(300l)
                        .setListener(new AnimationEndListener(this, androidView));
            }
        }
    }
    
    /**
     * Shows or hides the video player controls, if the player screen gets touched.
     */
    @Override
    public final void handleTouch(MotionEvent e) {
        // Only the initial press toggles the controls, so a tap with moves and a release flips
        // visibility once.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlLayout != null && controlLayout.isShown()) {
                hide();
            } else {
                showControls(5000);
            }
        }
    }
    
    @Override
    public final void onQualitiesLoaded(BitrateList list) {
        // With a null or empty list, only qualities is updated and the button keeps any earlier
        // dialog listener.
        this.qualities = list.bitrates;
        if (this.qualities != null && this.qualities.length > 0) {
            setQualityVisibility(qualityVisibility < 0 ? 0 : qualityVisibility);
            // Quality selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayer.getInstance().activity);
            builder.setTitle("Select Quality");
            // Entry 0 is Auto, so entry i stands for qualities[i-1], the index that
            // QualityDialogListener relies on.
            CharSequence[] items = new CharSequence[this.qualities.length + 1];
            items[0] = "Auto";
            for (int i = 1; i < items.length; ++i) {
                final int bitrate = this.qualities[i - 1];
                // Divides by a power of 1024 picked from the base-1024 log: 1500000 gives exponent
                // 2, and 1500000/1048576 ≈ 1.43 is shown as "1.4 MB". Values of 0 or less show
                // "0".
                items[i] = bitrate<=0 ? "0"
                        : new DecimalFormat("#,##0.#").format(bitrate / Math.pow(1024d, (int) (Math.log10(bitrate) / Math.log10(1024)))) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[(int) (Math.log10(bitrate) / Math.log10(1024))];
            }
            // Auto starts checked, and each later dialog opening reuses this same dialog.
            builder.setSingleChoiceItems(items, 0, new QualityDialogListener(this));
            final AlertDialog alert = builder.create();

            // Each list that arrives replaces the dialog and the click listener.
            qualityButton.setOnClickListener(new DialogOpenListener(this, alert));
        }
    }
    
    /**
     * Inflates the controls with no parent and binds them. The layout then starts invisible, so it
     * appears only once showControls runs.
     */
    @Override
    public final View createView() {
        Activity activity = VideoPlayer.getInstance().activity;
        if (activity != null) {
            LayoutInflater i = activity.getLayoutInflater();
            if (i != null) {
                root = (FrameLayout) i.inflate(Resources2.Layouts.playercontrols, null);
                initViews();
            }
        }
        controlLayout.setVisibility(View.INVISIBLE);
        return root;
    }
    
    /**
     * Turns milliseconds into clock text and adds an hours field only from one hour up, dropping
     * any fraction of a second. Example: 3725000 ms is 3725 s, or 1 h 2 min 5 s, giving "1:02:05";
     * 65000 ms gives "01:05".
     */
    static String formatTime(final int time) {
        int seconds = time / 1000;
        int secondsDisplay = seconds % 60;
        int minutesDisplay = seconds / 60 % 60;
        int hoursDisplay = seconds / (60 * 60);

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        if (hoursDisplay > 0) {
            return formatter.format("%d:%02d:%02d", hoursDisplay, minutesDisplay, secondsDisplay).toString();
        }
        return formatter.format("%02d:%02d", minutesDisplay, secondsDisplay).toString();
    }
    
    @Override
    public final void onProgressPercent(int msg) {
    }
    
    @Override
    public final void onPlaybackError(Exception e) {
        hasError = true;
    }

    /**
     * Only refreshes the play/pause icon from the current playing state.
     */
    @Override
    public final void hidePlayButton() {
        updatePlayButton();
    }

    @Override
    public final void onPlaybackStarted() {
        // An error flag set by onPlaybackError is cleared once the player reports ready again.
        if (hasError) {
            hasError = false;
        }
        updatePlayButton();
    }

    @Override
    public final void onPlaybackStopped() {
    }

    @Override
    public final void show() {
        showControls(5000);
    }
    
    /**
     * Stores the value so initViews can apply it again after re-binding, and applies it at once if
     * the button already exists.
     */
    private void setQualityVisibility(int qv) {
        qualityVisibility = qv;
        if (qualityButton != null) {
            qualityButton.setVisibility(qualityVisibility);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; it does nothing until the
     * views are bound.
     */
    final void updatePlayButton() {
        MediaController.MediaPlayerControl player = VideoPlayer.getInstance();
        if (root != null && pauseButton != null && player != null) {
            if (player.isPlaying()) {
                pauseButton.setImageResource(Resources2.Drawables.ic_action_pause);
            } else {
                pauseButton.setImageResource(Resources2.Drawables.ic_action_play);
            }
        }
    }
    
    /**
     * Refreshes the seek bar, the buffer bar and both time labels from the player, and returns the
     * position in ms. While a drag is in progress it returns 0 and leaves the views alone, so the
     * user's thumb is not overwritten.
     */
    final int updateProgress() {
        if (VideoPlayer.getInstance() == null || seeking) {
            return 0;
        }
        int position = VideoPlayer.getInstance().getCurrentPosition();
        int duration = VideoPlayer.getInstance().getDuration();
        if (seekBar != null) {
            // A zero duration leaves the primary progress as it was. Example: 90000 ms of 360000
            // ms sets 250 of 1000.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = VideoPlayer.getInstance().getBufferPercentage();
            // The 0–100 buffer percentage is scaled to the 0–1000 bar range, so 45% becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (playingTimeView != null) {
            playingTimeView.setText(formatTime(position));
        }
        return position;
    }
}
