package com.solnoto.chillx.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.model.MediaItem.AdType;
import com.solnoto.chillx.premium.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: hosts a HomeFragment, and under it the tab bar, the sort bar of the category
 * tabs and the floating button, which the fragment finds by id. The extras it is started with
 * ("homeLaunchedFirsTime" on the first launch) become the fragment's arguments.
 */
public class HomeActivity extends BaseNavigationActivity implements VmaxAdWrapper.CloseListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /** Floating button that opens the floating menu; shown on the home tab only. */
    public FloatingActionButton fab;

    /** 1-based positions of the home sections that show top channels (ChannelPosList). */
    public List<Integer> categoryIds = new ArrayList<Integer>();

    /** Whether further pages of home sections may load (DisplayNextPage). */
    public boolean showBanner;

    /** Page index the next home page request passes (PageIndex). */
    public int tabPosition;

    /** The exit ad that the home response names (ExitAdCode, Exit_Ad_Spot). */
    public AdType adType = AdType.NoAd;
    public String adUnitId;

    private View tabBar;
    private VmaxAdWrapper exitAd;
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuButton.setVisibility(View.VISIBLE);
        setupDrawers();
        // The bars go over the fragment container, under the drawers.
        getLayoutInflater().inflate(R.layout.home_activity_bars,
                (ViewGroup) findViewById(R.id.fragmentContainer).getParent(), true);
        tabBar = findViewById(R.id.llHomeTabBar);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        homeFragment = (HomeFragment) findFragmentByTag(HomeFragment.class.getSimpleName());
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
            showFragment(homeFragment, homeFragment.getClass().getSimpleName());
        }
    }

    /**
     * The floating home button and the drawer's "Home" reuse this activity: they show the home
     * tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (homeFragment != null && homeFragment.pager != null) {
            homeFragment.showHomeTab();
        }
    }

    @Override
    protected final int getRequestedTab() {
        return 1;
    }

    public final void hideTabBar() {
        tabBar.setVisibility(View.GONE);
    }

    public final void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }

    /**
     * The floating button belongs to the home tab: true shows it, false hides it.
     */
    public final void setTabBarVisible(boolean visible) {
        fab.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Prepares the exit ad once the home response has named one.
     */
    public final void initBanner() {
        if (exitAd == null && adType != null && adType != AdType.NoAd && adUnitId != null
                && !adUnitId.isEmpty()) {
            exitAd = new VmaxAdWrapper((Context) this, adUnitId);
        }
    }

    /**
     * Keeps the splash file that SplashFragment shows in the external "Splash" folder in step
     * with the url: other files there are deleted and a new one is downloaded; an empty url
     * leaves no custom splash.
     */
    public final void downloadSplash(String url) {
        File dir = new File(getExternalFilesDir(""), "Splash");
        String name = (url == null || url.isEmpty()) ? null : Uri.parse(url).getLastPathSegment();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().equals(name)) {
                    file.delete();
                }
            }
        }
        if (name != null && !new File(dir, name).exists()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalFilesDir(this, "", "Splash/" + name);
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /**
     * Shows the exit ad when it is ready; leaving then waits for the ad to close.
     */
    @Override
    public void onBackPressed() {
        if (exitAd != null && exitAd.show(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Besides the base class's message, a failed home or banner load shows the home tab's offline
     * view, and a failed categories or trending-tags load the category tabs' one.
     */
    @Override
    public void onError(final String urlRequested) {
        super.onError(urlRequested);
        runOnUiThread(() -> {
            if (homeFragment == null || homeFragment.pager == null) {
                return;
            }
            if (urlRequested.contains("/V2_03_Get_HomeCall.php?")) {
                homeFragment.setHomeLoading(View.VISIBLE, false);
            } else if (urlRequested.contains("/V2_05_Get_BannerCall.php?")) {
                homeFragment.setHomeLoading(View.VISIBLE, true);
            } else if (urlRequested.contains("/V2_03_Get_AllCategories.php?")
                    || urlRequested.contains("/V2_04_Get_TrendingTags.php?")) {
                homeFragment.updateStatus(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onClosed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (exitAd != null) {
            exitAd.destroy();
        }
        super.onDestroy();
    }
}
