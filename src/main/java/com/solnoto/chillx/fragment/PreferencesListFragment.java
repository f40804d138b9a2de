/*
 * Shows a two-column grid of selectable preference items for one tab type: 0 lists occupations
 * marked from the stored profileIds, 1 lists categories marked from categoryIds, and 2 lists
 * durations marked from the single stored duration. onCreate reads the tab type, onCreateView sets
 * up the grid and hides the top bar while scrolling, and onActivityCreated builds the items once
 * and attaches the adapter. refreshItems rebuilds the list from the stored preferences and hands
 * it to that same adapter.
 */
package com.solnoto.chillx.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.adapter.PreferencesTabAdapter;
import com.solnoto.chillx.model.InterestItem;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferencesListFragment extends BaseFragment {

    private static final String TAG = PreferencesListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView titleView;
    private PreferencesTabAdapter adapter = null;
    private int tabType;
    private ArrayList<InterestItem> items;
    private int selectedId = 0;
    /**
     * Holds the direction of the latest scroll step and is read when scrolling stops.
     */
    boolean scrolledDown;
    LinearLayout topBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so this fragment needs an arguments bundle
        // before onCreate runs.
        tabType = this.getArguments().getInt("preferencesTabTypeId", 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preferences_tab, container, false);
        topBar = (LinearLayout) rootView.findViewById(R.id.layoutTopBar);
        titleView = (TextView) rootView.findViewById(R.id.txtPreferencesTabsTitle);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvPreferencesTabsList);
        titleView.setText(PreferencesPagerFragment.tabMessages.get(tabType));
        GridLayoutManager manager = new GridLayoutManager(ActivityUtils.findActivity(this), 2);
        recyclerView.setLayoutManager(manager);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bar is changed only when scrolling settles, based on the last step: a last
                // dy above 0 hides it, and 0 or below shows it. For example, a fling that ends
                // while still moving down leaves the bar hidden.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){

                    if(scrolledDown){
                        topBar.setVisibility(View.GONE);
                    }
                    else {
                        topBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    scrolledDown = true;
                }
                else {
                    scrolledDown = false;
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and its items are kept across view recreation, so the stored preferences are
        // read only on the first pass or in refreshItems.
        if (adapter == null) {
            loadTopicItems();
            adapter = new PreferencesTabAdapter(this, tabType, items);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Each tab type builds a new list. A tabType outside 0 to 2 leaves items as it was, which is
     * null on the first load.
     */
    private void loadTopicItems() {

        if (tabType == 0) {
            items = new ArrayList<>();
            List<Integer> selectedCategoryIds = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUserPreferences().profileIds;
            for (UserPreferences.Occupation category : UserPreferences.Occupation.values()) {
                InterestItem item = new InterestItem(category.code, ActivityUtils.findActivity(this).getResources().getString(category.labelResId),
                                category.iconResId, category.selectedIconResId);
                // An occupation is marked selected when its code appears in the stored profileIds.
                item.selected = selectedCategoryIds.contains(category.code);
                items.add(item);

            }

        } else if (tabType == 1) {

            loadCategoryItems();
        } else if (tabType == 2) {
            loadSourceItems();
        }
    }

    private void loadCategoryItems() {
        items = new ArrayList<>();
        List<Integer> selectedCategoryIds = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUserPreferences().categoryIds;
        for (UserPreferences.Category category : UserPreferences.Category.values()) {
            InterestItem item = new InterestItem(category.code, ActivityUtils.findActivity(this).getResources().getString(category.labelResId),
                            category.iconResId, category.selectedIconResId);
            item.selected = selectedCategoryIds.contains(category.code);
            items.add(item);
        }
    }

    private void loadSourceItems() {
        items = new ArrayList<>();
        int duration = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUserPreferences().getDuration();
        for (UserPreferences.Duration duration1 : UserPreferences.Duration.values()) {
            InterestItem item = new InterestItem(duration1.code, ActivityUtils.findActivity(this).getResources().getString(duration1.labelResId),
                            duration1.iconResId, duration1.selectedIconResId);
            // Duration is stored as a single value, so only the entries whose code equals it are
            // marked selected and every other entry is cleared.
            if (item.id == duration) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            items.add(item);
        }
    }

    /**
     * Must run after onActivityCreated, because adapter is still null before that. The adapter's
     * list reference is replaced rather than edited in place, and then the whole grid is rebound.
     */
    public final void refreshItems() {
        loadTopicItems();
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }
}
