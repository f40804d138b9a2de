/*
 * Drives the search screens through their own views against the local backend. A text search fills
 * the result list and the game tab narrows it; a first letter fetches suggestions once; the first
 * search screen lists trends per category and opens a search for a tapped trend; the grid view
 * shows like counts; and a tap in the box still lets typing fetch suggestions. Each test builds
 * its activity with Robolectric, waits with waitFor until an adapter has items, then reads the
 * visible texts.
 */
package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.solnoto.chillx.activity.FirstSearchActivity;
import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.adapter.MoreItemsAdapter;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Suggestions, search by text with category tabs, first search screen. */
public class SearchJobsTest extends HomeTestBase {

    @Test
    public void searchByTextShowsResultsAndTabsNarrowThemByCategory() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "night");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearch);
        // Results arrive through a background task, so the adapter is checked only through
        // waitFor; right after setup it may still be null or empty.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        List<String> shown = screenTexts(activity);
        assertTrue(shown.contains("Late Bus Home"));
        assertTrue(shown.contains("Night Racer"));
        // No wait follows the tab click, so the narrowing must already be done when performClick
        // returns.
        activity.findViewById(R.id.rbtnvwGame).performClick();
        shown = screenTexts(activity);
        assertTrue(shown.contains("Night Racer"));
        assertFalse(shown.contains("Late Bus Home"));
    }

    @Test
    public void firstLetterFetchesSuggestions() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "x");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.autocompleteSearch);
        // One letter is enough to start the suggestion fetch; the adapter has no items until the
        // answer arrives.
        field.setText("h");
        assertTrue(waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0));
        assertEquals("Harbour Run", field.getAdapter().getItem(0));
        // A single SmartSearch request shows that the letter triggered exactly one fetch.
        assertEquals(1, requestsTo("V2_09_Get_SmartSearch").size());
        // A second word with the same first letter keeps the suggestions already fetched.
        field.setText("");
        // Upper case after clearing the box; the request count must stay at one, so the letter
        // match ignores case.
        field.setText("H");
        // The condition is always true and the result is ignored; the call only lets pending work
        // run before the count is read again.
        waitFor(() -> true);
        assertEquals(1, requestsTo("V2_09_Get_SmartSearch").size());
    }

    @Test
    public void firstSearchScreenShowsTrendsByCategoryAndSearchesATappedOne() throws Exception {
        Intent intent = new Intent(app, FirstSearchActivity.class);
        final FirstSearchActivity activity = Robolectric.buildActivity(FirstSearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearch1);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertTrue(screenTexts(activity).contains("music"));
        // The tab swaps the trend list for another category's, one that holds puzzle.
        activity.findViewById(R.id.rbtnvwGame).performClick();
        assertTrue(screenTexts(activity).contains("puzzle"));
        // findViewById returns the first matching row container in the list, and the assertions
        // below expect that row to be the puzzle trend.
        list.findViewById(R.id.llItemContainer).performClick();
        // The tap starts SearchActivity with the trend as its searchItem extra, the same extra the
        // other tests use to start a search.
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("puzzle", search.getStringExtra("searchItem"));
    }

    @Test
    public void gridCardsShowTheLikeCountOfItemsWithLikesAndComments() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "night");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearch);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // as a server answers ShowRatingsFlag 0: the results show likes and comments instead of a rating
        Field records = MoreItemsAdapter.class.getDeclaredField("items");
        records.setAccessible(true);
        for (MediaItem item : (List<MediaItem>) records.get(list.getAdapter())) {
            item.setReaction(MediaItem.Reaction.Comment);
        }
        // The right image switches the list to a grid layout, which binds the rows again as cards;
        // the like count must then be among the shown texts.
        activity.findViewById(R.id.imgvwRight).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        List<String> shown = screenTexts(activity);
        assertTrue(shown.contains("Late Bus Home"));
        assertTrue(shown.contains("75"));
    }

    @Test
    public void tappingTheSearchBoxLetsTheUserType() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "x");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.autocompleteSearch);
        // The returned texts are ignored; the call is here so that the box has a width and height
        // before they are used below.
        screenTexts(activity);
        // a tap in the middle of the box (not on its search icon at the right end)
        float x = field.getWidth() / 4f, y = field.getHeight() / 2f;
        // A DOWN and then an UP 10 ms later at the same point make a plain tap.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        field.setText("h");
        // Suggestions must still load after the tap, so the touch handling has to leave the box
        // editable.
        assertTrue(waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0));
    }
}
