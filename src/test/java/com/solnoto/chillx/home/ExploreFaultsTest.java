/*
 * Replays faults on the home tabs, the home see-more list and the search tabs under Robolectric.
 * startHome builds HomeActivity and waits for the home call, but ignores the wait's result, so
 * tests that need content wait again themselves. Tests then click tabs or links and check screen
 * texts or started Intents. One test instead checks each CategoryFragment's contentLoaded flag,
 * reached through the pager's MainPagerAdapter.
 */
package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.adapter.MainPagerAdapter;
import com.solnoto.chillx.fragment.CategoryFragment;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.premium.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Faults a user met on the home screen's tabs, its see-more list and the search tabs. */
public class ExploreFaultsTest extends HomeTestBase {

    /**
     * The wait's result is not asserted, so a slow home call fails later in the caller's own
     * waits, not here.
     */
    private HomeActivity startHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        waitFor(() -> requestsTo("V2_03_Get_HomeCall").size() > 0);
        return activity;
    }

    @Test
    public void homeCategoryTabShowsItsContentAndTrendingTags() throws Exception {
        final HomeActivity activity = startHome();
        activity.findViewById(R.id.btnClipsTab).performClick();
        // the first category tab (Videos) shows the catalogue's featured videos and their trending tags by word
        assertTrue(waitFor(() -> requestsTo("V2_03_Get_AllCategories").size() > 0 && requestsTo("V2_04_Get_TrendingTags").size() > 0));
        // Tag words are waited for only after both requests have gone out.
        assertTrue(waitFor(() -> screenTexts(activity).contains("Music")));
        List<String> shown = screenTexts(activity);
        // List.contains compares whole strings exactly, so "music" here is a separate entry from
        // "Music". It must be shown, while "en" must not appear as a text of its own.
        assertTrue(shown.contains("music"));
        assertFalse(shown.contains("en"));
    }

    @Test
    public void homeSectionsSeeMoreListsTheSectionsItems() throws Exception {
        final HomeActivity activity = startHome();
        assertTrue(waitFor(() -> activity.findViewById(R.id.txtHomeSeeMore) != null));
        // Discards one start queued before the click. The loop below drains any others.
        nextStarted();
        activity.findViewById(R.id.txtHomeSeeMore).performClick();
        Intent more = null;
        // Drains every started Intent and keeps the last one aimed at MoreActivity. Starts made
        // while home loaded therefore don't matter.
        for (Intent i; (i = nextStarted()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MoreActivity.class.getName())) {
                more = i;
            }
        }
        final MoreActivity list = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertTrue(waitFor(() -> screenTexts(list).contains("Harbour Run")));
    }

    @Test
    public void searchOpensOnAllAndItsVideosTabNarrowsTheResults() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "harbour");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearch);
        // Waits until the results adapter is set and holds items before expecting the movie title
        // on the All results.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertTrue(screenTexts(activity).contains("Harbour Run"));
        RadioButton videos = (RadioButton) activity.findViewById(R.id.rbtnvwVideo);
        // Search opens with the Videos tab unchecked.
        assertFalse(videos.isChecked());
        videos.performClick();
        assertTrue(videos.isChecked());
        // the movies found for "harbour" are not videos
        assertFalse(screenTexts(activity).contains("Harbour Run"));
    }

    @Test
    public void eachCategoryTabLetsItsRowsAskForAdsWhileShown() throws Exception {
        final HomeActivity activity = startHome();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // pager is read straight off HomeFragment. Its adapter's findFragment returns the fragment
        // at a page position.
        final MainPagerAdapter pages = (MainPagerAdapter) home.pager.getAdapter();
        // the three category tabs: the shown one's rows may ask for their banner and native ads, the others not
        int[] tabs = {R.id.btnClipsTab, R.id.btnGamesTab, R.id.btnMoviesTab};
        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t]).performClick();
            // Tab t sits at pager position t + 1, the positions findFragment is asked for.
            final int shown = t + 1;
            assertTrue(waitFor(() -> ((CategoryFragment) pages.findFragment(shown)).contentLoaded));
            for (int other = 1; other <= 3; other++) {
                // After each click, exactly one of the three fragments has contentLoaded true. The
                // tab shown before must have turned false.
                assertEquals(other == shown, ((CategoryFragment) pages.findFragment(other)).contentLoaded);
            }
        }
    }
}
