/*
 * Shows the user's selected interests in a three-column grid, reusing the explore tab layout.
 * onActivityCreated builds a copy of preferences.selectedGenres and a VideoInterestsAdapter once.
 * The package-visible adapter, exploreItems and profileInterests are refreshed from outside by
 * InterestsExploreFragment.onTaskResult after a sync.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;
import static com.solnoto.chillx.util.FragmentUtils.getApplication;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnoto.chillx.adapter.VideoInterestsAdapter;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.List;

public class InterestsGridFragment  extends BaseFragment {
    private RecyclerView recyclerView;
    VideoInterestsAdapter adapter;
    private static final String TAG = InterestsGridFragment.class.getSimpleName();
    public List<SortableEntry> exploreItems;
    List<SortableEntry> profileInterests;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferencesinterests_explore_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPreferencesInterestsExploreTabsList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(findActivity(this), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per fragment instance; a recreated view only reattaches the existing adapter.
        if (adapter == null) {
            exploreItems = new ArrayList<>();
            UserPreferences preferences = UserPrefs.getInstance(getApplication(this)).getUserPreferences();
            profileInterests = preferences.selectedGenres;
            // Copied so the adapter's list is separate from the preferences list.
            exploreItems.addAll(profileInterests);
            exploreItems = exploreItems;
           adapter = new VideoInterestsAdapter(getApplication(this), exploreItems, this);
        }
        recyclerView.setAdapter(adapter);
    }
}
