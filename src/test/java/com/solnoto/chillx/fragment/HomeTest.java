/*
 * Checks the home screen built from the test catalogue. It covers the tab bar order, the home
 * tab's banner carousel and sections, paging of sections on scroll, where a channel slot lands,
 * and banner parsing. Tests build HomeActivity, reach its first tab through HomeFragment's pager
 * adapter, and poll with AppRun.until until the tab's adapter or items fill. Server settings such
 * as backend.channelPosList are set before the screen is built, and run.asked checks which calls
 * the screen made.
 */
package com.solnoto.chillx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.dorvero.android.ads.api.VmaxAdView;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.parse.BannerParser;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The home screen on the stand-in catalogue: its tabs, the home tab's banners and its
 * sections, paged as they scroll.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest extends AppRunTestBase {

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static HomeTabFragment homeTab(AppCompatActivity activity) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getSimpleName());
        // Pager position 0 is the home tab; findFragment returns the fragment the adapter made for
        // it.
        return (HomeTabFragment) home.pagerAdapter.findFragment(0);
    }

    private static List<String> tabs(AppCompatActivity activity) {
        List<String> out = new ArrayList<String>();
        // Reads the five tab buttons in layout order, which is the order asserted against.
        for (int id : new int[] {R.id.btnHomeTab, R.id.btnClipsTab, R.id.btnGamesTab, R.id.btnMoviesTab, R.id.btnMoreTabs}) {
            out.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void tabsFollowTheOrderTheServerConfigures() throws Exception {
        final HomeActivity first = home();
        // By the time sections are showing, the home call has answered and its tab order has been
        // stored.
        AppRun.until(() -> homeTab(first).adapter != null && !homeTab(first).adapter.sections.isEmpty());
        // the home call's tab order (Movies, Videos, Games, then More) is kept for the next home screen
        assertEquals(Arrays.asList(1, 2, 3), run.app.getTabContentTypes());

        // A second screen is built because the first read the tab order before the home call
        // stored it.
        HomeActivity next = home();
        assertEquals(Arrays.asList("Home", "Movies", "Videos", "Games", "More"), tabs(next));
        // Five pages, one for each tab button.
        assertEquals(5, ((ViewPager) next.findViewById(R.id.viewPagerHome)).getAdapter().getCount());
    }

    @Test
    public void homeTabShowsTheCataloguesBanners() throws Exception {
        final HomeActivity activity = home();
        AppRun.until(() -> homeTab(activity).items.size() >= 3);
        // Exactly three, so no banner was added twice.
        assertEquals(3, homeTab(activity).items.size());
        assertTrue(run.asked("V2_05_Get_BannerCall"));
        // the catalogue's banner items: Harbour Run, Rooftop Session, The Letter
        for (int i = 0; i < 3; i++) {
            // Each item's file id is checked by position, so the carousel keeps the catalogue's
            // order.
            assertEquals(new int[] {101, 201, 1401}[i], homeTab(activity).items.get(i).toContentItem().getFileId());
        }
        // the carousel shows them: the first banner's like count is on screen
        assertTrue(AppRun.texts(activity).contains("120"));
    }

    /** The carousel's slot of a banner the catalogue gives an ad (The Letter) asks the ad server for it. */
    @Test
    public void aBannersAdSlotRequestsItsAd() throws Exception {
        home();
        // The ad request is matched by its zone and billboard UX in the asked URL.
        assertTrue(AppRun.reached(() -> run.asked("zoneid=native-feed&ux=" + VmaxAdView.UX_BILLBOARD)));
    }

    @Test
    public void homeTabShowsTheCataloguesSectionsAndPagesOnAsItScrolls() throws Exception {
        final HomeActivity activity = home();
        AppRun.until(() -> homeTab(activity).adapter != null && !homeTab(activity).adapter.sections.isEmpty());
        List<String> shown = AppRun.texts(activity);
        // All text on screen is read, so both a section title and its item titles can be matched.
        assertTrue(shown.containsAll(Arrays.asList("Movies", "Harbour Run", "Late Bus Home", "Iron Valley")));

        // the first page is laid out and scrolled to its end: the next page is asked for and added
        AppRun.until(() -> homeTab(activity).adapter.sections.size() > 3);
        List<String> titles = new ArrayList<String>();
        for (MediaDetails section : homeTab(activity).adapter.sections) {
            // The repeated title is the failure message, naming the section that came twice.
            assertTrue(section.title + " twice", !titles.contains(section.title));
            titles.add(section.title);
        }
    }

    private static List<String> sectionTitles(AppCompatActivity activity) {
        List<String> titles = new ArrayList<String>();
        // Before the first answer the adapter is null, and the list is simply empty, so polling
        // does not throw.
        if (homeTab(activity).adapter != null) {
            for (MediaDetails section : homeTab(activity).adapter.sections) {
                titles.add(section.title);
            }
        }
        return titles;
    }

    /** A channel slot on the second page (slot 5, three sections a page) goes in at slot 5 of the whole list. */
    @Test
    public void aChannelSlotOnTheNextPageGoesInAtItsPosition() throws Exception {
        // Set before the screen is built, so the server's answers carry the slot.
        backend.channelPosList = "5";
        final HomeActivity activity = home();
        AppRun.until(() -> sectionTitles(activity).contains("Top channels"));
        // Slot 5 counted from 1 is index 4. The first page holds only three sections, so the
        // channel row can only be there once the second page has been merged in.
        assertEquals(4, sectionTitles(activity).indexOf("Top channels"));
    }

    @Test
    public void aBannersProtectedContentIdIsTheStreamItsItemPlays() throws Exception {
        // a banner the server names a protected-content id for (INKA_CID), as its home rows and search results do
        JSONObject banner = new JSONObject().put("Lang", "en").put("PContentID", "201").put("BannerTitle", "Rooftop Session")
                .put("BannerSubtitle", "Live from the city").put("PosterURL", "").put("Ratings", "4").put("ParentID", "2")
                .put("ContentImageTag", "").put("ContentImageTagName", "Featured").put("PlayDirect", 1).put("IsSaranyu", 3)
                .put("PlayURL", "").put("NoofLikes", 55).put("DisplayID", "201").put("Native_Instream_Ad_Spot", "")
                .put("Native_Instream_AdCd", 0).put("UGC_Content", 0).put("INKA_CID", "cid-201");
        // The banner is wrapped under BannerList, the key parseBanners reads.
        List<Banner> banners = BannerParser.parseBanners(new JSONObject().put("BannerList", new JSONArray().put(banner)));
        // The item's stream URL is taken from INKA_CID, not from the empty PlayURL.
        assertEquals("cid-201", banners.get(0).toContentItem().getStreamUrl());
    }
}
