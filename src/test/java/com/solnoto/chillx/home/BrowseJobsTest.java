/*
 * Drives the category page and the see-more list under Robolectric, checking what they request,
 * what they show and what their taps start. Each test builds an activity from an Intent whose
 * extras (toolbarName, contentTypeId, categoryId, callType, keyword, recType, subtitle) choose
 * what the screen loads. It then waits for the expected requests or texts before it clicks
 * anything. A started screen is read back with nextStarted right after the click that caused it.
 * playDirect changes the backend's catalogue entries, so it must run before the screen that loads
 * them is built. inCardOf finds a view inside the card or row that shows a given title.
 */
package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.CategoryActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The category page and its items, and the see-more list. */
public class BrowseJobsTest extends HomeTestBase {

    /**
     * Opening a category sends both the category call and the trending-tags call. Once a title
     * shows, tapping a card starts DetailsActivity with the tapped item attached.
     */
    @Test
    public void categoryPageListsTheCategorysContentAndOpensDetails() throws Exception {
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("toolbarName", "Movies").putExtra("contentTypeId", 1);
        final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // Both requests must have gone out. Checking only one could pass before the tags call is
        // made.
        assertTrue(waitFor(() -> requestsTo("V2_03_Get_AllCategories").size() > 0
                && requestsTo("V2_04_Get_TrendingTags").size() > 0));
        assertTrue(waitFor(() -> screenTexts(activity).contains("Harbour Run")));
        // findViewById returns the first card with this id in the view tree.
        activity.findViewById(R.id.imgvwCategoryCard).performClick();
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // A non-null "record" extra shows that the item is handed on, not just that the screen
        // started.
        assertNotNull(details.getSerializableExtra("record"));
    }

    /** A category page opened on the New tab shows the New content, not the Featured one. */
    @Test
    public void categoryPageOpenedOnNewShowsNewContent() throws Exception {
        // The recType extra picks the New sort order. Without it the page shows "Harbour Run", as
        // the first test expects.
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("toolbarName", "Movies").putExtra("contentTypeId", 1)
                .putExtra("recType", MediaItem.SortOrder.New);
        final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> screenTexts(activity).contains("Late Bus Home")));
        // This absence is checked only after the New title shows, so it reflects the loaded list
        // and not a screen that is still empty.
        assertFalse(screenTexts(activity).contains("Harbour Run"));
    }

    /** A category card is tall enough for its image, title and subtitle. */
    @Test
    public void categoryCardsShowTheirTitleAndSubtitle() throws Exception {
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("toolbarName", "Movies").putExtra("contentTypeId", 1);
        final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The wait reads the decor view's texts, so the card has been laid out before its sizes
        // are checked.
        assertTrue(waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Harbour Run")));
        View card = activity.findViewById(R.id.cvCategoryInfo);
        View subtitle = card.findViewById(R.id.txtSubTitle);
        // The subtitle must have been measured (height above zero), and its bottom edge, in its
        // parent's coordinates, must be within the card's height. A card too short for the
        // subtitle fails here.
        assertTrue(subtitle.getHeight() > 0 && subtitle.getBottom() <= card.getHeight());
    }

    /** The home's Videos tab: a row asks for the banner ad the catalogue gives its first item, a card for its native ad. */
    @Test
    public void categoryRowsRequestTheirBannerAndNativeAds() throws Exception {
        // The home call must be answered before the Videos tab is clicked.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertTrue(waitFor(() -> requestsTo("V2_03_Get_HomeCall").size() > 0));
        activity.findViewById(R.id.btnClipsTab).performClick();
        // Ad requests are matched by substring. The banner zone must carry ux=0, while the native
        // zone may carry any value after "ux=".
        assertTrue(waitFor(() -> screenTexts(activity).contains("Five Minute Curry") && !requestsTo("zoneid=banner-home&ux=0").isEmpty()
                && !requestsTo("zoneid=native-feed&ux=").isEmpty()));
    }

    /** A see-more list's row of an item with a native ad asks the ad server for it. */
    @Test
    public void seeMoreRowRequestsItsNativeAd() throws Exception {
        // These extras open the Drama list. directPlayOpensTheItemsPlayer uses the same ones to
        // reach "The Vault".
        Intent intent = new Intent(app, MoreActivity.class).putExtra("toolbarName", "Drama").putExtra("categoryId", 141)
                .putExtra("contentTypeId", 14).putExtra("contentID", 1401).putExtra("callType", 1);
        // No activity reference is kept, because only the outgoing ad request is checked.
        Robolectric.buildActivity(MoreActivity.class, intent).setup();
        assertTrue(waitFor(() -> !requestsTo("zoneid=native-feed&ux=").isEmpty()));
    }

    /**
     * The category page's see-more link starts MoreActivity. That list's icon then switches it
     * between a grid and a linear layout.
     */
    @Test
    public void categorysSeeMoreOpensAPagedListThatTogglesGrid() throws Exception {
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("toolbarName", "Movies").putExtra("contentTypeId", 1);
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> screenTexts(category).contains("Harbour Run")));
        category.findViewById(R.id.tvMore).performClick();
        Intent more = nextStarted();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // Robolectric does not run the started Intent, so the test builds MoreActivity itself from
        // the Intent CategoryActivity made, extras and all.
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvGameList);
        // The row's first item opens the list of its genre, without itself.
        assertTrue(waitFor(() -> screenTexts(activity).contains("Iron Valley")));
        // The starting layout is recorded rather than assumed, so the test holds whichever layout
        // the list opens in.
        boolean grid = list.getLayoutManager() instanceof GridLayoutManager;
        activity.findViewById(R.id.imgvwListIcon).performClick();
        // Only a change of layout-manager type is required, in either direction.
        assertTrue(grid != (list.getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void tagResultsListTheTaggedItems() throws Exception {
        // callType 2 with a keyword turns the list into a tag search. That search must send the
        // tag-results call and show the tagged title.
        Intent intent = new Intent(app, MoreActivity.class).putExtra("toolbarName", "action")
                .putExtra("callType", 2).putExtra("keyword", "action").putExtra("contentTypeId", 1);
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> requestsTo("V2_07_Get_TagResults").size() > 0));
        assertTrue(waitFor(() -> screenTexts(activity).contains("Iron Valley")));
    }

    /** A comment posted on a listed item (the comments screen's broadcast) shows in the list's comment count. */
    @Test
    public void tagResultsShowTheCommentCountPostedOnAnItem() throws Exception {
        Intent intent = new Intent(app, MoreActivity.class).putExtra("toolbarName", "action")
                .putExtra("callType", 2).putExtra("keyword", "action").putExtra("contentTypeId", 1);
        // The same tag-search extras as the previous test, so "Iron Valley" with file id 103 is in
        // the list.
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> screenTexts(activity).contains("Iron Valley")));
        // the list rows show the comment count (the grid's cards show the rating)
        if (((RecyclerView) activity.findViewById(R.id.rvGameList)).getLayoutManager() instanceof GridLayoutManager) {
            // Switch to rows only when the grid is showing. Clicking in row mode would switch to
            // the grid instead.
            activity.findViewById(R.id.imgvwListIcon).performClick();
        }
        // Checking first that "42" is absent means the later match can only come from the
        // broadcast.
        assertFalse(screenTexts(activity).contains("42"));
        // File id 103 picks the listed item. Its ageRating of 42 is the value the row must then
        // show.
        MediaItem record = new MediaItem();
        record.setFileId(103);
        record.ageRating = 42;
        // The broadcast is delivered through LocalBroadcastManager with the "commentAdded" action
        // and the item as the "record" extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("commentAdded").putExtra("record", record));
        assertTrue(waitFor(() -> screenTexts(activity).contains("42")));
    }

    /**
     * A genre see-more list (callType 1, categoryId 11, a subtitle) must fill its trending row as
     * well as its items.
     */
    @Test
    public void genreSeeMoreListShowsTheGenresTrendingTags() throws Exception {
        Intent intent = new Intent(app, MoreActivity.class).putExtra("toolbarName", "Movies").putExtra("subtitle", "Action")
                .putExtra("callType", 1).putExtra("categoryId", 11).putExtra("contentTypeId", 1);
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        final RecyclerView tags = (RecyclerView) activity.findViewById(R.id.rvTrending);
        // The tag adapter may be set after the items show, so both conditions are waited on
        // together.
        assertTrue(waitFor(() -> screenTexts(activity).contains("Iron Valley")
                && tags.getAdapter() != null && tags.getAdapter().getItemCount() > 0));
        // the genre's tags are offered above its list
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTrendingContaners).getVisibility());
        // The tag must appear as a screen text, not merely as an adapter count above zero.
        assertTrue(screenTexts(activity).contains("chase"));
    }

    /** The catalogue entries set play direct (PlayDirect 1), as the catalogue's data may. */
    private void playDirect(int... ids) throws Exception {
        // Sets playDirect to 1 on each given entry. Call it before the screen that loads these
        // entries is built.
        for (int id : ids) {
            backend.items.get(id).put("playDirect", 1);
        }
    }

    /** The view of the id in the card or row that shows the title. */
    private static View inCardOf(Activity activity, String title, int id) {
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the title, ignoring case.
        ArrayList<View> found = new ArrayList<View>();
        AppRun.laidOut(activity).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken. With no match, get(0) throws IndexOutOfBoundsException.
        View card = found.get(0);
        // Climbing stops at the first ancestor that holds the id, so the title must sit inside a
        // card or row containing that view.
        while (card.findViewById(id) == null) {
            card = (View) card.getParent();
        }
        return card.findViewById(id);
    }

    /** Direct play: a Short movies card of a YouTube item (4) opens the YouTube player, a see-more row's play
     * icon of a DRM item (5) the DRM player (in India). */
    @Test
    public void directPlayOpensTheItemsPlayer() throws Exception {
        // Both entries are made direct play before any screen loads them.
        playDirect(1404, 1405);
        // The country is set before the DRM item's list is built, so that list is built with it.
        UserPrefs.getInstance(app).getGeoLocation().country = "India";
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("toolbarName", "Short movies").putExtra("contentTypeId", 14);
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // txtvwTop is clicked before the wait, and "Street Cricket" is looked for only after it.
        category.findViewById(R.id.txtvwTop).performClick();
        assertTrue(waitFor(() -> screenTexts(category).contains("Street Cricket")));
        // The image of the card titled "Street Cricket" is the one clicked, not the first card on
        // the page.
        inCardOf(category, "Street Cricket", R.id.imgvwCategoryCard).performClick();
        assertEquals(YoutubePlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent more = new Intent(app, MoreActivity.class).putExtra("toolbarName", "Drama").putExtra("categoryId", 141)
                .putExtra("contentTypeId", 14).putExtra("contentID", 1401).putExtra("callType", 1);
        final MoreActivity list = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertTrue(waitFor(() -> screenTexts(list).contains("The Vault")));
        // The play icon of the row showing "The Vault" must be visible before it is clicked.
        View play = inCardOf(list, "The Vault", R.id.ivBannerPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
