/*
 * Shows the home tab list, which merges two feeds: sections that the parent HomeFragment pushes in
 * through setSections, and banners that BannerTask loads and hands to onTaskResult. Each feed
 * keeps its own LoadState, and showContent, showEmptyState or showOffline is chosen only after
 * checking both. Listener classes in the same package read and change its package-private fields
 * to handle swipe refresh, load-more scrolling and taps. The adapter is created once in
 * onActivityCreated and reused whenever the view is rebuilt. A local "channelDeleted" receiver,
 * live from onCreate to onDestroy, edits the held sections in place.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnoto.chillx.activity.BaseNavigationActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.HostActivity.LoadState;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.adapter.HomeAdapter;
import com.solnoto.chillx.adapter.TopChannelAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.BannerTask;
import com.solnoto.chillx.tasks.BooleanApiTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.EndlessScrollListener;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accompanying fragment for the home tab recycler view
 */
public class HomeTabFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    /**
     * The home tab shows two feeds, each with its own LoadState: primaryState for the sections
     * passed to setSections and secondaryState for the banners from BannerTask. The empty view
     * needs both to be EMPTY, and the offline view needs both to be FAILED.
     */
    private static final String TAG = HomeTabFragment.class.getSimpleName();

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefresh;

    HomeAdapter adapter;

    /**
     * Holds the last list passed to setSections and stays null until the first call, so the
     * deletion receiver ignores broadcasts until then.
     */
    List<MediaDetails> sections;

    GestureDetector gestureDetector;

    View noInternetView;

    Button goToSavedButton;

    private LinearLayout noDataLayout;

    private EndlessScrollListener scrollListener;

    /**
     * HomeAdapter is built from this same list object, so onTaskResult refills it with clear and
     * addAll instead of assigning a new list.
     */
    List<Banner> items;

    private BannerTask loadTask;

    int primaryState = LoadState.IDLE;

    int secondaryState = LoadState.IDLE;

    public boolean isActive = true;

    public Map<Integer, VmaxAdView> adViews = new HashMap<Integer, VmaxAdView>();

    private LocalBroadcastManager broadcastManager;

    private IntentFilter filter;

    private boolean firstLoad = true;

    /**
     * Starts at 1 and is passed as the visible threshold when the view is created.
     * LoadMoreScrollListener later overwrites it with each page number, so a view rebuilt after
     * paging to page 4 gets 4 as its threshold.
     */
    int visiblePosition = 1;

    /**
     * Set by LoadMoreScrollListener to the first completely visible item.
     */
    int firstVisiblePosition = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onActivityCreated so that the adapter built there is given this list.
        items = new ArrayList<Banner>();

        // The receiver is registered here and unregistered in onDestroy(), so deletions are handled even
        // while no view exists.
        broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
        filter = new IntentFilter();
        filter.addAction("channelDeleted");
        broadcastManager.registerReceiver(channelDeletedReceiver, filter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tab_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvHomeTabRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        recyclerView.setLayoutManager(layoutManager);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.linearNoData);

        Button noInternetButton = (Button) rootView.findViewById(R.id.btnGoBack);
        // The offline layout's back button has no use inside a tab, so it is hidden.
        noInternetButton.setVisibility(View.GONE);

        noInternetView = rootView.findViewById(R.id.noInternet);

        goToSavedButton = (Button) rootView.findViewById(R.id.btnGoToSaved);
        goToSavedButton.setOnClickListener(this);

        // Fed by TouchListener, it lets TapGestureListener catch taps on the saved button while
        // the offline view covers the list.
        gestureDetector = new GestureDetector(new TapGestureListener(this));

        // An adapter that survived a view rebuild and already holds sections means no load is
        // pending, so the progress indicator is hidden right away.
        if (adapter != null && !adapter.sections.isEmpty()) {
            ((BaseNavigationActivity) ActivityUtils.findActivity(HomeTabFragment.this)).hideProgress();
        }

        noInternetView = rootView.findViewById(R.id.noInternet);
        noInternetView.setVisibility(View.GONE);

        recyclerView.setOnTouchListener(new TouchListener(this));

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
        swipeRefresh.setColorSchemeColors(Color.RED);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        }


        scrollListener = new LoadMoreScrollListener(this, layoutManager, visiblePosition);
        recyclerView.addOnScrollListener(scrollListener);


        // Restores the view that matches the stored states when the view is rebuilt. Both EMPTY
        // gives the empty layout, both FAILED gives the offline view, and a mix such as FAILED
        // with EMPTY shows the list.
        if (primaryState == LoadState.EMPTY && secondaryState == LoadState.EMPTY) {
            showEmptyState();
        } else if (primaryState == LoadState.FAILED && secondaryState == LoadState.FAILED) {
            showOffline();
        } else {
            showContent();
        }

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is null only on the first creation; later rebuilds reuse it at the
        // setAdapter call, keeping banners and sections.
        if (adapter == null) {
            adapter = new HomeAdapter(this, items);

            loadChannels();

            HomeFragment frag = (HomeFragment) getParentFragment();
            // Offline the home call fails, and its error can come before this tab is made.
            if (!com.solnoto.chillx.util.NetworkUtils.isNetworkConnected(ActivityUtils.getApplication(this))) primaryState = LoadState.FAILED;
            if (frag.homeSections != null) {
                // Uses sections that the parent HomeFragment already holds, instead of waiting for
                // the next setSections call.
                setSections(frag.homeSections, 0);
            }
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ActivityUtils.getApplication(this).shouldRefreshHome) {
            ((HomeFragment) getParentFragment()).loadContent(0, 1, 0);
        }
    }

    final void loadChannels() {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            showContent();
            secondaryState = LoadState.LOADING;

            loadTask = new BannerTask(ActivityUtils.getApplication(this), this);
            AsyncTaskRunner.executeTask(loadTask);
        }
    }

    /**
     * An indexToInsert of 0 replaces adapter.sections. Any other value leaves the adapter's list
     * as it is and only notifies the adapter.
     */
    public final void setSections(List<MediaDetails> sections, int indexToInsert) {
        this.sections = sections;
        ((BaseNavigationActivity) ActivityUtils.findActivity(HomeTabFragment.this)).hideProgress();

        if (adapter != null) {
            adapter.loading = false;
            if (indexToInsert == 0) {
                adapter.sections = sections;
            }
            adapter.notifyDataSetChanged();

            // An example: sections come back empty while banners are still LOADING. primaryState
            // becomes EMPTY and nothing is shown yet; once onTaskResult also finds no banners, it
            // shows the empty layout. A FAILED primaryState, set when offline, is kept, and the
            // empty view then waits for banners to be EMPTY.
            if (sections.isEmpty()) {
                if (primaryState != LoadState.FAILED) {
                    primaryState = LoadState.EMPTY;

                    if (secondaryState == LoadState.LOADING || secondaryState == LoadState.IDLE) {
                        return;
                    } else {
                        showEmptyState();
                    }
                } else {
                    if (secondaryState == LoadState.EMPTY) {
                        showEmptyState();
                    }
                }
            } else {
                // Any non-empty result resets the state to IDLE and stops the swipe spinner.
                showContent();
                primaryState = LoadState.IDLE;
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    final void showContent() {
        // Does nothing while getView() is null.
        if (getView() != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundResource(R.color.new_background_color_black);
            noInternetView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showContent it does not check getView(), so it is called only from onCreateView after
     * the views are bound.
     */
    final void showOffline() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        noInternetView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(false);
    }

    private void showEmptyState() {
        // Every caller runs only after a state has left IDLE, and by then onActivityCreated has
        // created the adapter.
        adapter.showEmptyProgress = false;
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        noInternetView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTaskResult(Object[] results) {
        // BooleanApiTask results are recognised by the class name in results[1] and passed to the
        // base class. Anything else is taken as a banner list in results[0].
        if (results.length > 1 && results[1].equals(BooleanApiTask.class.getSimpleName())) {
            super.onTaskResult(results);
        } else {
            // An empty result does not wipe banners already shown unless the sections feed has
            // FAILED. For example, with 3 banners on screen and a refresh that returns none, the 3
            // stay and secondaryState becomes IDLE.
            if (items != null && !items.isEmpty() && ((List) results[0]).isEmpty()) {
                if (primaryState == LoadState.FAILED) {
                    items.clear();
                    items.addAll((List<Banner>) results[0]);
                }
            } else {
                items.clear();
                items.addAll((List<Banner>) results[0]);
            }

            // Ends the placeholder that RefreshListener turns on.
            adapter.showEmptyProgress = false;
            if (items.isEmpty()) {
                // Same rule as in setSections, seen from the banner side. The empty view appears
                // only once the sections feed has finished and is EMPTY or FAILED.
                if (secondaryState != LoadState.FAILED) {
                    secondaryState = LoadState.EMPTY;
                    if (primaryState != LoadState.LOADING && primaryState != LoadState.IDLE) {
                        showEmptyState();
                    }
                } else {
                    if (primaryState == LoadState.EMPTY) {
                        showEmptyState();
                    }
                }
            } else {
                secondaryState = LoadState.IDLE;
                showContent();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPause() {
        // Auto-scrolling is stopped before pausing; onActivityCreated has created the adapter by
        // this point.
        adapter.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reached by a direct click or through TapGestureListener's performClick.
            case R.id.btnGoToSaved:
                Intent intent = new Intent(ActivityUtils.findActivity(this), ProfileActivity.class);

                intent.putExtra("profileTabTypeId", 3);

                startActivity(intent);

                break;
        }
    }

    /**
     * Lets code outside the fragment turn the swipe gesture on or off.
     */
    public final void setRefreshEnabled(boolean isEnabled) {
        swipeRefresh.setEnabled(isEnabled);
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    // Removes a deleted channel from every category row that lists it
    BroadcastReceiver channelDeletedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("channelDeleted") && sections != null) {
                int channelId = intent.getExtras().getInt("channelId");

                // Each category id is used as a 1-based position in sections, so id 2 reads
                // sections.get(1). The size check bounds it from above.
                List<Integer> categoryIds = ((HomeActivity) ActivityUtils.findActivity(HomeTabFragment.this)).categoryIds;
                for (int index = 0; index < categoryIds.size(); index++) {
                    int categoryId = categoryIds.get(index);

                    if (categoryId <= sections.size()) {
                        List<Channel> preferredSources = sections.get(categoryId - 1).sources;
                        for (int c = 0; c < preferredSources.size(); c++) {
                            if (preferredSources.get(c).id == channelId) {
                                preferredSources.remove(c);
                                // Row adapters are looked up by category id, not by position; a
                                // row with no adapter is only changed in the data.
                                TopChannelAdapter adapter = HomeTabFragment.this.adapter.channelAdapters.get(categoryId);

                                if (adapter != null) {
                                    adapter.notifyItemRemoved(c);
                                }
                            }
                        }
                    }
                }


            }
        }
    };

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreate(Bundle).
        broadcastManager.unregisterReceiver(channelDeletedReceiver);

        // Destroys the banner view of each non-null entry that adapter.adViews returns for indices
        // 0 up to its size minus one.
        if (adapter != null) {
            if (adapter.adViews != null && adapter.adViews.size() > 0) {
                for (int i = 0; i < adapter.adViews.size(); i++) {
                    if ((adapter.adViews.get(i) != null)) {
                        (adapter.adViews.get(i)).bannerView.onDestroy();
                    }
                }
            }
        }

        super.onDestroy();
    }

}
