/*
 * Lists the interests the user has not yet chosen in a three-column grid, fetching them from the
 * server when the cached copy is more than a week old. onActivityCreated builds the adapter once.
 * When the data has expired, it starts InterestsSyncTask with this fragment as callback and shows
 * the parent's progress indicator; otherwise it copies preferences.unselectedGenres. onTaskResult
 * reloads this list and the sibling InterestsGridFragment's selected list from preferences, hides
 * the progress indicator and notifies both adapters. The fragment must be a child of
 * InterestsTabFragment, as the casts of getParentFragment require.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;
import static com.solnoto.chillx.util.FragmentUtils.getApplication;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnoto.chillx.adapter.InterestsAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.InterestsSyncTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class InterestsExploreFragment extends BaseFragment implements ItemsCallback {

    public List<SortableEntry> exploreItems;
    List<SortableEntry> interests;
    InterestsAdapter adapter = null;
    private static final String TAG = InterestsExploreFragment.class.getSimpleName();
    private ChillX app;
    private RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferencesinterests_explore_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPreferencesInterestsExploreTabsList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(findActivity(this), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        app = getApplication(this);


        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives view recreation, so the data is built once per fragment instance
        // and later views only reattach it.
        if (adapter == null) {
            exploreItems = new ArrayList<>();
            interests = new ArrayList<>();
            InterestsTabFragment interestsTabFragment = ((InterestsTabFragment) getParentFragment());
            ChillX app = getApplication(this);
            UserPreferences  preferences = UserPrefs.getInstance(app).getUserPreferences();
            // Seconds since the epoch, matching the unit of interestsLoadedTime.
            long now = System.currentTimeMillis() / 1000;

            // Zero in memory means the time was not yet read, so the persisted value is used. If
            // that is also 0, the difference from now far exceeds a week and a sync follows.
            if (preferences.interestsLoadedTime == 0) {
               preferences.interestsLoadedTime = preferences.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getLong("interestsLoadedFromServerTime", 0);
            }

            // interests older than a week (in seconds) are reloaded
            boolean expired = now - preferences.interestsLoadedTime > 604800L;

            // Example: loaded at 1,000,000 and now 1,700,000 gives 700,000 > 604,800, so the task
            // runs.
            if (expired) {
                AsyncTaskRunner.executeTask(new InterestsSyncTask(app, this), new Void[0]);
                interestsTabFragment.setProgressVisibility(View.VISIBLE);
            } else {
                // exploreItems is a separate list, so the adapter does not hold the preferences
                // list itself.
                interests = preferences.unselectedGenres;
                exploreItems.addAll(interests);
            }


            // While syncing, the adapter starts with an empty list that onTaskResult fills later.
            adapter = new InterestsAdapter(getApplication(this), exploreItems, this);

        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onTaskResult(Object[] o) {
        // The result can arrive after the fragment has been detached, and the parent and
        // application lookups below need it attached.
        if (!isAdded()) {
            return;
        }
        UserPreferences preferences = UserPrefs.getInstance(getApplication(this)).getUserPreferences();
        interests = preferences.unselectedGenres;
        // The list is cleared and refilled in place, so the adapter keeps the same list object.
        exploreItems.clear();
        exploreItems.addAll(interests);
        adapter.interests = exploreItems;
        adapter.notifyDataSetChanged();
        ((InterestsTabFragment) getParentFragment()).setProgressVisibility(View.GONE);
        // The sibling is found by its class simple name as tag and is absent if it has not been
        // added yet.
        InterestsGridFragment gridFragment = (InterestsGridFragment) ((InterestsTabFragment) getParentFragment()).getChildFragmentManager().findFragmentByTag(InterestsGridFragment.class.getSimpleName());
        if (gridFragment != null) {
            preferences = UserPrefs.getInstance(getApplication(gridFragment)).getUserPreferences();
            gridFragment.profileInterests = preferences.selectedGenres;
            gridFragment.exploreItems.clear();
            gridFragment.exploreItems.addAll(gridFragment.profileInterests);
            gridFragment.adapter.interests = gridFragment.exploreItems;
            gridFragment.adapter.notifyDataSetChanged();
        }
    }


}
