/*
 * Opens a series or content-pack detail screen. The record comes either from an in-app intent
 * whose extras already carry a "record", or from a deep link whose "cid" and "isPack" parameters
 * become a ResultGroup. onCreate shows the SeriesDetailsFragment under a transparent toolbar.
 * onStart and onStop remove and restore the toolbar-height top padding. onNewIntent switches the
 * loaded pack to its bought state, and onFeedLoaded removes the calling fragment and starts
 * playback. The ad wrapper that loadAd creates is destroyed along with the activity.
 */
package com.solnoto.chillx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.callback.FeedCallback;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.RecordRouterFragment;
import com.solnoto.chillx.fragment.SeriesDetailsFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

public class ContentPackDetailsActivity extends HostActivity implements FeedCallback {

    public static final String TAG = ContentPackDetailsActivity.class.getSimpleName();
    /**
     * Holds the launch intent's action, which onCreate compares with ACTION_VIEW.
     */
    private String action;
    /**
     * Set in onCreate both on a fresh start and on restore, so onRetry can reach the fragment
     * either way.
     */
    private SeriesDetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.view.Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setupStatusBar(this);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        final Intent intent = getIntent();
        action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            // A deep link must carry numeric "cid" and "isPack" parameters. If either is missing
            // or not a number, the link names no pack and the screen closes.
            final String cid = data.getQueryParameter("cid");
            final String isPack = data.getQueryParameter("isPack");
            final MediaItem record;
            try {
                // For example, isPack "1" and cid "42" give a ResultGroup of PackType.fromValue(1)
                // with file id 42. A null parameter also makes parseInt throw
                // NumberFormatException, which closes the screen.
                final MediaItem.PackType packType =
                        MediaItem.PackType.fromValue(Integer.parseInt(isPack));
                record = new ResultGroup(packType);
                record.setFileId(Integer.parseInt(cid));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            // The record is merged into the launch intent itself, so the getIntent().getExtras()
            // call below hands it to the fragment just as an in-app launch would.
            Bundle extras = new Bundle();
            extras.putSerializable("record", record);
            intent.putExtras(extras);
        }
        // Looked up first so that a restored fragment is reused and stored in the field instead of
        // being replaced.
        detailsFragment = (SeriesDetailsFragment) findFragmentByTag(SeriesDetailsFragment.class.getSimpleName());
        if (detailsFragment == null) {
            detailsFragment = new SeriesDetailsFragment();
            detailsFragment.setArguments(getIntent().getExtras());
            showFragment(detailsFragment, detailsFragment.getClass().getSimpleName());
        }
        makeToolbarTransparent();
        setToolbarTitleVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Bundle extras = intent.getExtras();
        // Requires that the series fragment is present, that its contentPack is loaded and that
        // the intent has extras. The "is_hd" flag updates the pack, and the play and price labels
        // switch to the bought state.
        final SeriesDetailsFragment seriesFrag =
                (SeriesDetailsFragment) findFragmentByTag(SeriesDetailsFragment.class.getSimpleName());
        final boolean isVideoStream = extras.getBoolean("is_video");
        final boolean isHd = extras.getBoolean("is_hd");
        seriesFrag.contentPack.setSelected(false);
        seriesFrag.contentPack.hd = isHd;
        seriesFrag.playText.setText(seriesFrag.resources.getString(R.string.play));
        // The pack's imdb id field receives the same bought label that is shown in the price view.
        seriesFrag.contentPack.setImdbId(seriesFrag.resources.getString(R.string.content_bought));
        seriesFrag.priceText.setText(seriesFrag.resources.getString(R.string.content_bought));
        if (isVideoStream) {
            final Bundle extr = new Bundle();
            extr.putSerializable("record", seriesFrag.contentPack);
            // The player starts from the fragment with the updated pack as "record", so it sees
            // the new hd flag.
            final Intent startIntent
                    = new Intent(ActivityUtils.findActivity(seriesFrag), VideoPlayerActivity.class);
            startIntent.putExtras(extr);
            seriesFrag.startActivity(startIntent);
        }
    }

    @Override
    public final void onError(final String urlRequested) {
        // Only failures of these three series requests reach HostActivity's error handling. Other
        // failed URLs are dropped.
        if (urlRequested.contains("/V2_27_Get_HomeCall_Series.php?") ||
                urlRequested.contains("/V2_24_Get_SimilarContentDetails_Series.php?") ||
                urlRequested.contains("/V2_28_Get_Series_TagResults.php?")) {
            super.onError(urlRequested);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No activity below this one: open tab 1
        if (isTaskRoot()) navigateTo(1, null, true);
        // Set after super.onBackPressed, so these animations apply to the closing transition.
        overridePendingTransition(R.anim.left_right_out, R.anim.right_left_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the screen is visible the toolbar is drawn over the content, so the top padding is
        // zero. onStop puts back the toolbar height from R.dimen.tool_bar_height.
        setContentTopPadding(0);
        showToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        setContentTopPadding(getResources().getDimensionPixelSize(R.dimen.tool_bar_height));
    }

    @Override
    public final void onRetry() {
        super.onRetry();
        // Reloads only when the pack was never loaded. A loaded pack is left as it is.
        if (detailsFragment != null && detailsFragment.contentPack == null) {
            detailsFragment.loadDetails();
        }
    }

    /**
     * Adds the record router fragment at most once, with the given item as its "record" argument.
     * A call made while one is present does nothing.
     */
    public final void showRecordRouter(final MediaItem store) {
        if (findFragmentByTag(RecordRouterFragment.class.getSimpleName()) == null) {
            RecordRouterFragment recordRouterFragment = new RecordRouterFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("record", store);
            recordRouterFragment.setArguments(extras);
            showFragment(recordRouterFragment, RecordRouterFragment.class
                    .getSimpleName());
        }
    }

    @Override
    public final void onFeedLoaded(final BaseFragment fragment) {
        // If the series fragment is missing, a new one built from the launch extras replaces the
        // container's content. The finished feed fragment is then removed before playback is
        // posted.
        SeriesDetailsFragment seriesFragment = ((SeriesDetailsFragment) findFragmentByTag(SeriesDetailsFragment.class
                .getSimpleName()));
        if (null == seriesFragment) {
            seriesFragment = new SeriesDetailsFragment();
            seriesFragment.setArguments(getIntent().getExtras());
            replaceFragment(R.id.fragmentContainer, seriesFragment, SeriesDetailsFragment.class.getSimpleName(),
                    false);
        }
        removeFragment(fragment);
        final SeriesDetailsFragment frag = seriesFragment;
        // Start playback on the next pass of the main loop
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                frag.onPlayClicked();
            }
        });
    }

    public final void loadAd(final MediaItem contentPack) {
        // A wrapper is created only when the ad type is not NoAd and author is set, and author is
        // used as the ad id. Otherwise the inherited adWrapper keeps whatever value it had.
        if (contentPack.getAdType() != MediaItem.AdType.NoAd && contentPack.author != null) {
            contentPack.getAdType();
            String adId = contentPack.author;
            adWrapper = new VmaxAdWrapper((Context) this, adId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The inherited adWrapper may be null when loadAd created none, so it is checked before
        // destroy.
        if (adWrapper != null) {
            adWrapper.destroy();
        }
    }
}
