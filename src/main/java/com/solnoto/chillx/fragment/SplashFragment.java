/*
 * Shows a splash screen for the hosting activity and finishes that activity when done.
 * onCreateView looks for a file in the external Splash folder: an image ending in jpg or jpeg is
 * shown as is, and any other file is played as video. With no file, or after a failed or
 * unfinished video, the built-in animation is shown instead. A videoCrash flag in CINE_PREFS is
 * set before playback and cleared on completion, so a playback that never completed makes the next
 * launch skip the video. Finishing waits on the isDbBusy argument and on database syncing, and a
 * LocationTask starts in every case.
 */
package com.solnoto.chillx.fragment;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.LocationTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.io.File;

public class SplashFragment extends BaseFragment {

    private static final String TAG         = SplashFragment.class.getSimpleName();

    /**
     * Shared with the completion listener and showSplash, which swap visibility between the video
     * and the image.
     */
    VideoView           videoView;
    ChillX              app;
    private ImageView   imageView;
    // The arguments SplashActivity passes from its intent; isDbBusy is read from them.
    private Bundle      preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ActivityUtils.getApplication(this);
        // Missing arguments become an empty Bundle, in which case getBoolean("isDbBusy") reads
        // false and the activity finishes without waiting for sync.
        preferences = getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View loginView = inflater.inflate(R.layout.fragment_launcher, container, false);

        videoView = (VideoView) loginView.findViewById(R.id.vvSplash);
        imageView = (ImageView) loginView.findViewById(R.id.imgSplash);

        // Scans the Splash folder under the app's external files directory; when several regular
        // files exist, the last one returned by listFiles is used.
        final File f = new File(ActivityUtils.getActivity(this).getExternalFilesDir(""), "Splash");
        File chillxVideo = null;
        String chillxVideoName = "";

        if (f.exists()) {
            File[] files = f.listFiles();
            for (File splash : files) {
                if (splash.isFile()) {
                    chillxVideo = splash;
                    chillxVideoName = splash.getName();
                }
            }
        }

        if (!chillxVideoName.equals("")) {
            // ACCESSING THE PROPER EXTENSION
            String sampleString = chillxVideoName;
            // Takes the last three characters, and Math.max keeps substring valid for names
            // shorter than three. "logo.jpeg" gives "peg" and is shown as an image, while
            // "intro.mp4" or "logo.png" take the video path.
            String subVideoString = sampleString.substring(Math.max(sampleString.length() - 3, 0));
            if (subVideoString.equals("jpg") || subVideoString.equals("peg")) {

                showSplash(false, chillxVideo);

            } else {

                // CHECK FOR VIDEO CRASH
                SharedPreferences sharedPreferences = ActivityUtils.getApplication(this).getSharedPreferences("CINE_PREFS", 0);
                // A true flag means an earlier playback started but never reached completion, so
                // the video is skipped.
                final boolean isVideoCrash = sharedPreferences.getBoolean("videoCrash", false);
                if (!isVideoCrash) {

                    // Set and committed synchronously before playback so the flag survives a crash
                    // during playback.
                    sharedPreferences.edit().putBoolean("videoCrash", true).commit();


                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer m) {

                            // apply writes asynchronously; the flag is cleared only after a full
                            // playback.
                            app.getSharedPreferences("CINE_PREFS", 0).edit().putBoolean("videoCrash", false).apply();

                            // If the database is still syncing, the video pauses on its last frame
                            // and the activity stays open.
                            boolean isDbBusy = preferences.getBoolean("isDbBusy");

                            if (isDbBusy) {
                                if (!ChillXDatabase.getInstance(app).isSyncing) {
                                    ActivityUtils.getActivity(SplashFragment.this).finish();
                                } else {
                                    videoView.pause();
                                }
                            } else {
                                ActivityUtils.getActivity(SplashFragment.this).finish();
                            }
                        }
                    });

                    // On a playback error the animation replaces the video, and returning true
                    // marks the error as handled. videoCrash stays set, so later launches skip the
                    // video.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {

                            showSplash(true, null);

                            return true;
                        }
                    });

                    if (videoView != null) {
                        videoView.setVideoURI(Uri.fromFile(chillxVideo));

                        videoView.requestFocus();
                        videoView.setZOrderOnTop(true);
                        videoView.start();
                    }

                } else {

                    // Records the device as unsupported for video; the flag is written only once.
                    if (!sharedPreferences.getBoolean("videoUnsupportedDevice", false)) {
                        sharedPreferences.edit().putBoolean("videoUnsupportedDevice", true).commit();
                    }

                    showSplash(true, null);
                }

            }

        } else { // Show default Chillx Logo

            showSplash(true, null);

        }

        // start location task
        final LocationTask locTask = new LocationTask(app, ActivityUtils.getActivity(this));
        // Runs whichever splash path was taken.
        AsyncTaskRunner.executeTask(locTask, new Void[] {});

        return loginView;

    }

    /**
     * Shows either the animation drawable or the given image file. After 3000 ms it finishes the
     * activity, unless isDbBusy is set and the database is still syncing, in which case this
     * fragment leaves the activity open.
     */
    private void showSplash(boolean isAnimation, File chillxImage) {
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        if (isAnimation) {
            imageView.setBackgroundResource(R.drawable.splashanimation);
        } else {
            imageView.setImageURI(Uri.fromFile(chillxImage));
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                boolean isDbBusy = preferences.getBoolean("isDbBusy");

                if (isDbBusy) {
                    if (!ChillXDatabase.getInstance(app).isSyncing) {
                        ActivityUtils.getActivity(SplashFragment.this).finish();
                    }
                } else {
                    ActivityUtils.getActivity(SplashFragment.this).finish();
                }

            }
        }, 3000);
    }
}
