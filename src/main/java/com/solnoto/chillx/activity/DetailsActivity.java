/*
 * Opens the detail screen for a single media item. The item comes from an in-app intent with a
 * "record" extra, or from a deep link whose "cid" and "UGC_Content" parameters build one through
 * MediaItemFactory. onCreate shows a DetailsFragment under a transparent toolbar, and onStart and
 * onStop toggle the toolbar-height padding. onNewIntent either swaps in a fragment for new extras
 * or, when "isDownload" is present, updates the current item after a purchase. The class also
 * filters request errors, adds router and detail fragments once, starts playback after a feed
 * loads and destroys the ad wrapper.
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
import android.view.Window;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.callback.FeedCallback;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.DetailsFragment;
import com.solnoto.chillx.fragment.RecordDetailFragment;
import com.solnoto.chillx.fragment.RecordRouterFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

public class DetailsActivity extends HostActivity implements FeedCallback {
    private static final String TAG = DetailsActivity.class.getSimpleName();
    public static int REQUEST_CODE = 2225;
    /**
     * Launch intent action, compared with ACTION_VIEW in onCreate.
     */
    String action;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setupStatusBar(this);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Users restricted by a pending mandatory update are sent back through the back path, and
        // the rest of onCreate still runs.
        if (UserPrefs.getInstance((ChillX) getApplicationContext()).isUpdateMandatory()) {
            onBackPressed();
        }
        Intent intent = getIntent();
        action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            // A link without a numeric "cid" names no item, so the screen closes. A missing
            // "UGC_Content" counts as false when the factory picks the item type.
            final String cid = data.getQueryParameter("cid");
            // For "?cid=42&UGC_Content=true", the factory gets true and the item gets file id 42.
            // For "?cid=abc", the item is still built, but parseInt throws and the screen closes.
            final boolean isVideo = data.getBooleanQueryParameter("UGC_Content", false);
            final MediaItem record = MediaItemFactory.create(isVideo, null);
            try {
                record.setFileId(Integer.parseInt(cid));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            // Merged into the launch intent, so the fragment set up below receives the record
            // through getIntent().getExtras() like an in-app launch.
            Bundle extras = new Bundle();
            extras.putSerializable("record", record);
            intent.putExtras(extras);
        }

        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(DetailsFragment.class.getSimpleName()) == null) {
            final DetailsFragment detailsFragment = new DetailsFragment();
            detailsFragment.setArguments(getIntent().getExtras());
            showFragment(detailsFragment, detailsFragment.getClass().getSimpleName());
        }
        setToolbarTitleVisibility(View.GONE);
        makeToolbarTransparent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While visible, the toolbar is drawn over the content with no top padding. onStop
        // restores the padding to the toolbar height.
        setContentTopPadding(0);
        showToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        setContentTopPadding(getResources().getDimensionPixelSize(R.dimen.tool_bar_height));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No activity below this one: open tab 1
        if (isTaskRoot()) navigateTo(1, null, true);
        // Applied after super.onBackPressed, so the closing transition uses these animations. The
        // same path runs when onCreate calls this method for a mandatory update.
        overridePendingTransition(R.anim.left_right_out, R.anim.right_left_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without extras are ignored. Without "isDownload", the intent names another item:
        // the old fragment is removed and a new one is built from the new extras, so the screen
        // switches items without starting a new activity.
        if (intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            // The presence of the key picks the branch. Its boolean value is then stored
            // separately as isDownloadRequested.
            if (!intent.hasExtra("isDownload")) {
                removeFragment((DetailsFragment)
                        findFragmentByTag(DetailsFragment.class.getSimpleName()));
                final DetailsFragment detailsFragment = new DetailsFragment();
                detailsFragment.setArguments(extras);
                showFragment(detailsFragment, detailsFragment.getClass().getSimpleName());
            } else {
                DetailsFragment detailsFragment =
                        (DetailsFragment) findFragmentByTag(DetailsFragment.class.getSimpleName());
                // This branch requires that the current DetailsFragment exists and that its
                // mediaItem is loaded.
                detailsFragment.isDownloadRequested = extras.getBoolean("isDownload");
                final boolean isVideoStream = extras.getBoolean("is_video");
                final boolean isHdContent = extras.getBoolean("is_hd");
                final boolean isDownloadable = extras.getBoolean("isDownloadable");
                detailsFragment.mediaItem.setSelected(false);
                detailsFragment.mediaItem.hd = isHdContent;
                detailsFragment.mediaItem.setPlayable(isDownloadable);
                detailsFragment.actionButtonText.setText(detailsFragment.resources
                        .getString(R.string.play));
                detailsFragment.mediaItem
                        .setImdbId(detailsFragment.resources.getString(R.string.content_bought));
                detailsFragment.priceText
                        .setText(detailsFragment.resources.getString(R.string.content_bought));
                // For a video stream with a download request, the flag is reset to false and the
                // quality dialog opens, so the next intent starts clean. A stream without a
                // request opens the player. In both cases the download button follows
                // isDownloadable. Anything that is not a stream goes to the download click
                // handler.
                if (isVideoStream) {
                    if (detailsFragment.isDownloadRequested) {
                        detailsFragment.isDownloadRequested = false;
                        detailsFragment.showDownloadQualityDialog();
                    } else {
                        detailsFragment.openVideoPlayer();
                    }
                    detailsFragment.setDownloadButtonState(isDownloadable);
                } else {
                    detailsFragment.handleDownloadClick();
                }
            }
        }
    }

    @Override
    public final void onError(final String urlRequested) {
        // Only failures of these two detail requests reach HostActivity's error handling. Other
        // failed URLs are dropped.
        if (urlRequested.contains("/V2_25_Get_MainAndTagsContentDetails.php?") ||
                urlRequested.contains("/V2_24_Get_SimilarContentDetails.php?")) {
            super.onError(urlRequested);
        }
    }

    @Override
    public final void onRetry() {
        super.onRetry();
        // Found by tag, so retry also works on a fragment restored or swapped in by onNewIntent. A
        // null result skips the refresh.
        DetailsFragment fragment =
                (DetailsFragment) findFragmentByTag(DetailsFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.refreshContent();
        }
    }

    /**
     * Adds the record router at most once, with the given item as its "record" argument. A call
     * made while one is present does nothing.
     */
    public final void showRecordRouter(final MediaItem store) {
        if (findFragmentByTag(RecordRouterFragment.class.getSimpleName()) == null) {
            RecordRouterFragment routerFragment = new RecordRouterFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("record", store);
            routerFragment.setArguments(extras);
            showFragment(routerFragment, RecordRouterFragment.class
                    .getSimpleName());
        }
    }

    /**
     * Adds the record detail fragment at most once, with the given item as "record". Repeated
     * calls while it is shown are ignored.
     */
    public final void showRecordDetail(final MediaItem store) {
        if (findFragmentByTag(RecordDetailFragment.class.getSimpleName()) == null) {
            final RecordDetailFragment recordDetailFragment = new RecordDetailFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("record", store);
            recordDetailFragment.setArguments(extras);
            showFragment(recordDetailFragment, RecordDetailFragment.class
                    .getSimpleName());
        }
    }

    @Override
    public final void onFeedLoaded(final BaseFragment fragment) {
        // If no details fragment exists, one built from the launch extras replaces whatever the
        // fragment container holds. Only after that is the finished feed fragment removed.
        DetailsFragment seriesFragment = ((DetailsFragment) findFragmentByTag(DetailsFragment.class
                .getSimpleName()));
        if (null == seriesFragment) {
            seriesFragment = new DetailsFragment();
            seriesFragment.setArguments(getIntent().getExtras());
            replaceFragment(R.id.fragmentContainer, seriesFragment, DetailsFragment.class.getSimpleName(),
                    false);
        }
        removeFragment(fragment);
        final DetailsFragment frag = seriesFragment;
        // Start playback on the next pass of the main loop
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                frag.onPlayClicked();
            }
        });
    }

    public final void loadAd(final MediaItem contentPack) {
        // A wrapper is created only when the ad type is not NoAd and author is set, and author
        // serves as the ad id. Otherwise the inherited adWrapper is left unchanged.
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
