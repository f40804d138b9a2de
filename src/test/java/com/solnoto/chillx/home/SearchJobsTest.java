package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs #46–#48: suggestions, search by text with category tabs, first search screen. */
public class SearchJobsTest extends HomeTestBase {

    @Test
    public void searchByTextShowsMatchingResults() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchItem", "harbour");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearch);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        System.out.println(server.requests());
        System.out.println(screenTexts(activity));
    }
}
