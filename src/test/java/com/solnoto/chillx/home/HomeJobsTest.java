/*
 * Exercises the home screen: a top-channels row, the popup screen, the update check, item and
 * see-more taps, banner reloads and the pager's last (More) page. startHome waits for both the
 * banner and home calls, then calls layout to let pending work run and read the screen. started
 * drains all started Intents into a list, and startedAny looks for one aimed at a screen, so tests
 * accept starts in any order. bannersHandled and refresh reach private fields (loadTask,
 * mListener) by reflection. That lets a test see when the banner load has finished and fire a
 * pull-to-refresh without a gesture.
 */
package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnoto.chillx.activity.CategoryActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PopupDialogActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.fragment.HomeTabFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen: its rows, popup, update check, taps, refresh and More tab. */
public class HomeJobsTest extends HomeTestBase {

    /**
     * Neither wait's result is asserted here; tests assert their own conditions afterwards.
     */
    private HomeActivity startHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        waitFor(() -> requestsTo("V2_05_Get_BannerCall").size() > 0 && requestsTo("V2_03_Get_HomeCall").size() > 0);
        layout(activity);
        return activity;
    }

    private static void layout(HomeActivity activity) throws Exception {
        waitFor(() -> true);
        // The returned list is unused; the call is made only for its effect on the screen.
        screenTexts(activity);
    }

    private List<Intent> started() {
        List<Intent> out = new ArrayList<Intent>();
        // Loops until nextStarted returns null, so the queue is empty afterwards and the next read
        // sees only new starts.
        for (Intent i; (i = nextStarted()) != null; ) {
            out.add(i);
        }
        return out;
    }

    private static boolean startedAny(List<Intent> intents, Class<?> screen) {
        for (Intent i : intents) {
            // Intents without a component, such as a share, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    private static HomeFragment home(HomeActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    @Test
    public void topChannelsRowShowsTheServersChannels() throws Exception {
        // Set before home starts, so the first load sees it.
        backend.channelPosList = "1";
        final HomeActivity activity = startHome();
        assertTrue(waitFor(() -> requestsTo("getTopChannels").size() > 0));
        assertTrue(waitFor(() -> screenTexts(activity).contains("Top channels")));
        assertTrue(waitFor(() -> screenTexts(activity).contains("City Sounds")));
    }

    @Test
    public void homeNamesAPopupThatOpensThePopupScreen() throws Exception {
        startHome();
        assertTrue(waitFor(() -> requestsTo("V2_29_Get_Popup_dtls").size() > 0));
        assertTrue(waitFor(() -> startedAny(started(), PopupDialogActivity.class)));
    }

    @Test
    public void updateCheckStoresTheCheckTimeAndOffersTheNewVersion() throws Exception {
        // Set before home starts, so the version check answers with 241.
        backend.latestVersion = 241;
        HomeActivity activity = startHome();
        assertTrue(waitFor(() -> requestsTo("V2_00_Get_ApkVersionCheck").size() > 0));
        // A stored time above zero shows the check saved it; 0 is the default when nothing was
        // stored.
        assertTrue(waitFor(() -> app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getLong("chkAppUpdateTime", 0) > 0));
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("updateAppDialog") != null));
    }

    @Test
    public void homeItemOpensDetailsAndSeeMoreOpensTheList() throws Exception {
        final HomeActivity activity = startHome();
        assertTrue(waitFor(() -> activity.findViewById(R.id.txtHomeSeeMore) != null));
        View see = activity.findViewById(R.id.txtHomeSeeMore);
        // The see-more and tile clicks both queue starts. They are collected together and checked
        // without regard to order.
        see.performClick();
        View tile = activity.findViewById(R.id.ivHomeRowImage);
        assertNotNull(tile);
        tile.performClick();
        List<Intent> intents = started();
        assertTrue(startedAny(intents, MoreActivity.class));
        assertTrue(startedAny(intents, DetailsActivity.class));
    }

    /** A comment count posted while home is shown is what home hands on after a new start (its cached page). */
    @Test
    public void homeHandsOnTheCommentCountPostedBeforeANewStart() throws Exception {
        final HomeActivity first = startHome();
        assertTrue(waitFor(() -> first.findViewById(R.id.ivHomeRowImage) != null));
        MediaItem record = new MediaItem();
        record.setFileId(201);
        // File id 201 picks a home item. Its ageRating of 42 is the value the next start must hand
        // on.
        record.ageRating = 42;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("commentAdded").putExtra("record", record));
        // The result is unused; the wait lets the broadcast be delivered before home starts again.
        waitFor(() -> true);
        // A second HomeActivity is built while the first still exists. The second must take the
        // updated item from the page cached by the first.
        final HomeActivity again = startHome();
        assertTrue(waitFor(() -> again.findViewById(R.id.ivHomeRowImage) != null));
        // Drains starts made by the second home's load, so nextStarted below returns the tile's
        // start.
        started();
        again.findViewById(R.id.ivHomeRowImage).performClick();
        // The first start after the tile click must be the one carrying the item record.
        MediaItem handed = (MediaItem) nextStarted().getSerializableExtra("record");
        assertEquals(42, handed.ageRating);
    }

    @Test
    public void floatingMenuAndPullToRefreshReloadTheBanners() throws Exception {
        final HomeActivity activity = startHome();
        // The first load has handed its banners on; then they are older than their 15 minutes: a reload asks the server.
        assertTrue(waitFor(() -> bannersHandled(activity)));
        // bannerResponseTime is set to 1 only after the load has finished; the request count taken
        // next is the baseline the reload must exceed.
        app.bannerResponseTime = 1;
        final int banners = requestsTo("V2_05_Get_BannerCall").size();
        // The floating button opens FloatingMenuDialog, whose first container asks for the reload.
        activity.fab.performClick();
        waitFor(() -> true);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("FloatingMenuDialog");
        dialog.getView().findViewById(R.id.llFabFirstContainer).performClick();
        assertTrue(waitFor(() -> requestsTo("V2_05_Get_BannerCall").size() > banners));
        // the reload hands its answer on before the banners age again
        assertTrue(waitFor(() -> bannersHandled(activity)));
        app.bannerResponseTime = 1;
        final int banners2 = requestsTo("V2_05_Get_BannerCall").size();
        // The second reload comes from pull-to-refresh, against a fresh baseline.
        refresh(activity);
        assertTrue(waitFor(() -> requestsTo("V2_05_Get_BannerCall").size() > banners2));
    }

    /** True once the home tab's banner load (one runs at a time) has handed its answer to the screen. */
    private static boolean bannersHandled(HomeActivity activity) throws Exception {
        // Looks only at the first HomeTabFragment among the child fragments. Returns false when
        // there is none.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof HomeTabFragment) {
                // Reads the private loadTask field. If the field is renamed, getDeclaredField
                // throws NoSuchFieldException and the test fails.
                Field field = HomeTabFragment.class.getDeclaredField("loadTask");
                field.setAccessible(true);
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(tab);
                // AsyncTask sets FINISHED only after onPostExecute has returned, so the answer has
                // reached the screen. A null task counts as not handled.
                return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
            }
        }
        return false;
    }

    /** Pulls the home tab down, as a user's swipe does. */
    private static void refresh(HomeActivity activity) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipelayout);
        // Calling the private listener's onRefresh directly skips the swipe gesture and its
        // spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void moreTabTilesOpenCategoryAndSearch() throws Exception {
        final HomeActivity activity = startHome();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // The last page, at getCount() - 1, is the More tab.
        home.pager.setCurrentItem(home.pager.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> activity.findViewById(R.id.tvMoreTabMovies) != null));
        // Drains earlier starts, so nextStarted returns the tile's start.
        started();
        activity.findViewById(R.id.tvMoreTabMovies).performClick();
        Intent category = nextStarted();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertNotNull(category.getStringExtra("toolbarName"));
        activity.findViewById(R.id.tvMoreTabCricket).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Cricket", search.getStringExtra("searchItem"));
        // The Cricket tile starts a search with callType 2; a missing extra would read as the
        // default 0.
        assertEquals(2, search.getIntExtra("callType", 0));
    }
}
