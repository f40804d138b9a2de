/*
 * Shows search results as groups of media items in a RecyclerView that switches between a
 * one-column list and a two-column grid, with radio tabs that filter by content category. A search
 * runs as a SearchTask, and its result comes back through onTaskResult. That result fills
 * allGroups; visibleGroups and visibleRecords are then derived from allGroups and shared in place
 * with the MoreItemsAdapter. Every filter, reset or layout change refills those two lists and then
 * notifies the adapter. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, patches records that are already visible.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.adapter.MoreItemsAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaCollection;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.SearchTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.GridIncludeEdgeDecoration;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ItemsCallback {

    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Progress container is shown only when the adapter reports more items than this, e.g. 3 items
     * shows it and 2 does not.
     */
    private int loadThreshold = 2;
    /**
     * Current query; set from the fragment arguments and replaced by each non-empty search(query).
     */
    private String searchItem;
    private RecyclerView recyclerView;
    private RelativeLayout progressContainer;
    private View topBar;
    private ImageView layoutToggle;
    private Button goBackButton;
    private TextView titleText;
    private TextView noContentText;
    /**
     * Starts true, but the toggleLayout() call in onCreateView flips it, so the first display is
     * the list layout.
     */
    private boolean gridMode = true;
    /**
     * Stays false from startSearch() until a PagedResult arrives, so the no-data view cannot
     * appear while a search is still pending.
     */
    private boolean hasResults;
    /**
     * Groups after the active filter; filtered entries come from MediaCollection.copy() and have
     * their items replaced by filterRecordsByType.
     */
    private ArrayList<MediaCollection> visibleGroups;
    /**
     * Flat list of the items of visibleGroups, in group order. The adapter holds this list and
     * visibleGroups, so both are cleared and refilled rather than reassigned.
     */
    private ArrayList<MediaItem> visibleRecords;
    /**
     * Unfiltered groups from the last result; every filter and the All reset start again from this
     * list.
     */
    private ArrayList<MediaCollection> allGroups;
    /**
     * Read from the fragment arguments; 2 makes onTaskResult title the screen with the page's
     * nextToken instead of the query.
     */
    private int callType;
    private MoreItemsAdapter adapter;
    private LinearLayout noDataLayout;
    /**
     * Kept so that switching back to the list can remove the exact decoration the grid added.
     */
    private GridIncludeEdgeDecoration spacingDecoration;
    /**
     * Written by the scroll listener and by toggleLayout.
     */
    int lastVisiblePosition =4;
    /**
     * Private and only set here, so both layout switches scroll back to position 0.
     */
    private int savedPosition = 0;
    /**
     * Kept so refresh() can tell whether a search is still pending or running before starting
     * another.
     */
    private SearchTask searchTask;
    private RadioGroup tabGroup;
    private RadioButton videoRadio;
    private RadioButton gameRadio;
    private RadioButton movieRadio;
    private RadioButton appsRadio;
    private RadioButton channelsRadio;
    private TextView allTab;
    /**
     * Category id of the checked tab, or -1 for no filter; onTaskResult reapplies it to every new
     * result.
     */
    private int selectedType = -1;
    private ChillX chillXApp;

    private LocalBroadcastManager localBroadcastManager;

    // Broadcast Receiver for comments
    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

        // Matches the broadcast record to a visible record by file id and copies its ageRating
        // across, then redraws only that row.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the comment count of a record already on screen is replaced. Records hidden by the
            // current filter are not touched.
            MediaItem mediaItem = (MediaItem)intent.getSerializableExtra("record");

            // Only the first match is updated because of the break; records filtered out of
            // visibleRecords are not searched.
            for ( MediaItem record : visibleRecords )
            {
                if ( record.getFileId() == mediaItem.getFileId() )
                {
                    record.ageRating = mediaItem.ageRating;
                    // indexOf gives the adapter position, since visibleRecords is the list the
                    // adapter displays.
                    adapter.notifyItemChanged(visibleRecords.indexOf(record));
                    break;
                }
            }
        }
    };

    /**
     * Reads the query and call type from the arguments, which must be set, and subscribes to the
     * two comment actions for the whole fragment lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        searchItem = getArguments().getString("searchItem");
        callType = getArguments().getInt("callType");
        chillXApp = ActivityUtils.getApplication(this);

        // register callbacks
        localBroadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("commentAdded");
        intentFilter.addAction("commentDeleted");
        // Stays registered until onDestroy() unregisters it.
        localBroadcastManager.registerReceiver(commentReceiver, intentFilter);
    }

    /**
     * Builds the view, wires the tabs and buttons, and leaves the RecyclerView in list mode
     * through one call to toggleLayout().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_layout,container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSearch);
        progressContainer = (RelativeLayout) rootView
                .findViewById(R.id.rlProgressContainer);
        rootView.findViewById(R.id.includeBottom);
        topBar = rootView.findViewById(R.id.includeTop);
        noDataLayout = (LinearLayout) rootView
                .findViewById(R.id.linearNoData);
        goBackButton = (Button) rootView.findViewById(R.id.btnGoBack);
        ImageView imgvwLeft = (ImageView) topBar.findViewById(R.id.imgvwLeft);
        layoutToggle = (ImageView) topBar.findViewById(R.id.imgvwRight);

        layoutToggle.setOnClickListener(this);
        // Assumes the host is a SearchActivity; its callType of 2 hides the left top-bar image.
        SearchActivity searchActivity = (SearchActivity) ActivityUtils.findActivity(this);
        if (searchActivity.callType == 2) {
            imgvwLeft.setVisibility(View.GONE);
        } else {
            imgvwLeft.setVisibility(View.VISIBLE);
        }

        // Same view that was looked up as includeBottom above; it is the tab RadioGroup.
        tabGroup = (RadioGroup) rootView.findViewById(R.id.includeBottom);
        tabGroup.setOnCheckedChangeListener(this);
        videoRadio = (RadioButton) rootView.findViewById(R.id.rbtnvwVideo);
        videoRadio.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        gameRadio = (RadioButton) rootView.findViewById(R.id.rbtnvwGame);
        gameRadio.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        movieRadio = (RadioButton) rootView.findViewById(R.id.rbtnvwMovies);
        movieRadio.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        appsRadio = (RadioButton) rootView.findViewById(R.id.rbtnvwApps);
        appsRadio.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        channelsRadio = (RadioButton) rootView.findViewById(R.id.rbtnvwChannels);
        channelsRadio.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));

        layoutToggle = (ImageView) topBar.findViewById(R.id.imgvwRight);

        titleText = (TextView) rootView.findViewById(R.id.txtSearchTitle);
        noContentText = (TextView) rootView.findViewById(R.id.txtNoContent);
        allTab = (TextView) rootView.findViewById(R.id.tvAll);
        goBackButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        layoutToggle.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityUtils.findActivity(this)));
        // gridMode is true here, so this switches to the list layout. The adapter is still null on
        // first creation, so no records are rebuilt.
        toggleLayout();
        // Casting to LinearLayoutManager works in both modes, because GridLayoutManager extends
        // it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Position is recorded only while the list can still scroll down and it actually
                // moved; it is left unchanged at the bottom or when dy is 0.
                if (rv.canScrollVertically(1)) {
                    if (dy < 0) {
                        lastVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager())
                                .findLastVisibleItemPosition();
                    } else if (dy > 0) {
                        lastVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager())
                                .findLastVisibleItemPosition();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Starts the first search. It creates the shared lists and the adapter only once, so a
     * recreated view reattaches the existing adapter and its data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startSearch();

        // onTaskResult writes into these lists, so they must exist before a result is handled.
        if (this.adapter == null) {
            ((HostActivity) ActivityUtils.findActivity(this)).showProgress();

            allGroups = new ArrayList<MediaCollection>();
            visibleGroups = new ArrayList<MediaCollection>();
            visibleRecords = new ArrayList<MediaItem>();
            // The adapter receives the current gridMode, which is false after onCreateView's
            // toggle.
            adapter = new MoreItemsAdapter(this, gridMode, visibleGroups, visibleRecords);
        }
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HostActivity) getActivity()).updateLeftNavSelection();
        this.refresh();
    }

    /**
     * Redraws rows and restarts the search only when nothing has loaded and no task is pending or
     * running. For example, a search that returned zero groups is retried on every onResume.
     */
    public void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        // A task started in onActivityCreated is not yet FINISHED by the first onResume, so that
        // search is not duplicated.
        if ((this.allGroups == null || this.allGroups.isEmpty())
                && (this.searchTask == null || this.searchTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.startSearch();
        }
    }

    /**
     * Each call creates a new SearchTask, because an AsyncTask instance can be executed only once.
     * The fragment is passed in as the callback.
     */
    private void startSearch() {

        // Resetting this keeps updateEmptyState from showing the no-data view for the previous
        // result.
        hasResults = false;

        ((HostActivity) ActivityUtils.findActivity(this)).showProgress();

        searchTask = new SearchTask(ActivityUtils.getApplication(this), this,
                searchItem);
        AsyncTaskRunner.executeTask(searchTask, new Void[0]);
    }

    /**
     * Replaces all groups with the page's items, then reapplies the selected category filter, or
     * flattens every group when no filter is set, and finally redraws.
     */
    @Override
    public void onTaskResult(Object[] results) {

        ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();

        // Only a PagedResult is handled here; any other first element goes to BaseFragment.
        if (results[0] instanceof PagedResult) {

            // search(query) hides the list while waiting, so it is shown again here.
            recyclerView.setVisibility(View.VISIBLE);
            final PagedResult page = (PagedResult) results[0];
            hasResults = true;

            // Cleared and refilled in place because the adapter holds these list objects.
            allGroups.clear();
            visibleGroups.clear();
            allGroups.addAll(page.items);
            visibleGroups.addAll(allGroups);

            // With callType 2 the title keeps its previous text when nextToken is null.
            if (callType == 2) {
                if (page.nextToken != null) {
                    titleText.setText(page.nextToken);
                }
            } else {
                showSearchTitle(searchItem);
            }

            // An id that matches none of the four cases leaves visibleRecords from before this
            // result.
            if (selectedType != -1) {
                MediaItem.ContentCategory type = MediaItem.ContentCategory.fromId(selectedType);
                switch (type) {

                    case video:
                        filterGroupsByType(MediaItem.ContentCategory.video.id);
                        filterRecordsByType(MediaItem.ContentCategory.video.id);
                        adapter.notifyDataSetChanged();
                        break;
                    case games:
                        filterGroupsByType(MediaItem.ContentCategory.games.id);
                        filterRecordsByType(MediaItem.ContentCategory.games.id);
                        adapter.notifyDataSetChanged();
                        break;
                    case movie:
                        filterGroupsByType(MediaItem.ContentCategory.movie.id);
                        filterRecordsByType(MediaItem.ContentCategory.movie.id);
                        adapter.notifyDataSetChanged();
                        break;
                    case applications:
                        filterGroupsByType(MediaItem.ContentCategory.applications.id);
                        filterRecordsByType(MediaItem.ContentCategory.applications.id);
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // No filter: every item of every group becomes a visible record, and the empty
                // state is updated.
                rebuildVisibleRecords();
                adapter.notifyDataSetChanged();
            }

            // Uses the adapter count after filtering, so a filter can keep the container hidden.
            if (adapter.getItemCount() > loadThreshold) {
                progressContainer.setVisibility(View.VISIBLE); // show
            }
        } else {
            // Progress was already hidden above for every result type.
            super.onTaskResult(results);
        }
    }

    /**
     * Each tab case filters groups first and records second, redraws, shows the All tab and
     * restyles all tabs. The channels tab and the -1 id sent by clearCheck() match no case and
     * change nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbtnvwApps:
                selectedType = MediaItem.ContentCategory.applications.id;
                // filterRecordsByType walks visibleGroups, so it relies on this call having just
                // rebuilt them for the same type.
                filterGroupsByType(selectedType);
                filterRecordsByType(selectedType);
                adapter.notifyDataSetChanged();
                showAllTab();
                videoRadio.setTextColor(Color.WHITE);
                gameRadio.setTextColor(Color.WHITE);
                movieRadio.setTextColor(Color.WHITE);
                appsRadio.setTextColor(Color.YELLOW);
                channelsRadio.setTextColor(Color.WHITE);
                videoRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_w, 0, 0);
                gameRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_w, 0, 0);
                movieRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_w, 0, 0);
                appsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_nav_r, 0, 0);
                channelsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.channel_w, 0, 0);
                videoRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.videos_search_tab));
                gameRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.games_search_tab));
                movieRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.movies_search_tab));
                appsRadio.setBackground(ContextCompat.getDrawable(chillXApp, R.drawable.apps_search_tab_selected));
                channelsRadio.setBackground(ContextCompat.getDrawable(chillXApp, R.drawable.apps_search_tab));
                break;
            case R.id.rbtnvwGame:
                selectedType = MediaItem.ContentCategory.games.id;
                filterGroupsByType(selectedType);
                filterRecordsByType(selectedType);
                adapter.notifyDataSetChanged();
                showAllTab();
                videoRadio.setTextColor(Color.WHITE);
                gameRadio.setTextColor(Color.YELLOW);
                movieRadio.setTextColor(Color.WHITE);
                appsRadio.setTextColor(Color.WHITE);
                channelsRadio.setTextColor(Color.WHITE);
                videoRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_w, 0, 0);
                gameRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_r, 0, 0);
                movieRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_w, 0, 0);
                appsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_nav_w, 0, 0);
                channelsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.channel_w, 0, 0);
                videoRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.videos_search_tab));
                gameRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.games_search_tab_selected));
                movieRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.movies_search_tab));
                appsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                channelsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                break;
            case R.id.rbtnvwMovies:
                selectedType = MediaItem.ContentCategory.movie.id;
                filterGroupsByType(selectedType);
                filterRecordsByType(selectedType);
                adapter.notifyDataSetChanged();
                showAllTab();
                videoRadio.setTextColor(Color.WHITE);
                gameRadio.setTextColor(Color.WHITE);
                movieRadio.setTextColor(Color.YELLOW);
                appsRadio.setTextColor(Color.WHITE);
                channelsRadio.setTextColor(Color.WHITE);
                videoRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_w, 0, 0);
                gameRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_w, 0, 0);
                movieRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_r, 0, 0);
                appsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_nav_w, 0, 0);
                channelsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.channel_w, 0, 0);
                videoRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.videos_search_tab));
                gameRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.games_search_tab));
                movieRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.movies_search_tab_selected));
                appsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                channelsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                break;
            case R.id.rbtnvwVideo:
                selectedType = MediaItem.ContentCategory.video.id;
                filterGroupsByType(selectedType);
                filterRecordsByType(selectedType);
                adapter.notifyDataSetChanged();
                showAllTab();
                videoRadio.setTextColor(Color.YELLOW);
                gameRadio.setTextColor(Color.WHITE);
                movieRadio.setTextColor(Color.WHITE);
                appsRadio.setTextColor(Color.WHITE);
                videoRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_r, 0, 0);
                gameRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_w, 0, 0);
                movieRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_w, 0, 0);
                appsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_nav_w, 0, 0);
                channelsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.channel_w, 0, 0);
                videoRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.videos_search_tab_selected));
                gameRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.games_search_tab));
                movieRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.movies_search_tab));
                appsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                channelsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                break;
        }
    }

    /**
     * Handles the back button, the layout toggle and the All tab that clears the category filter.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnGoBack:
                ActivityUtils.findActivity(this).onBackPressed();
                break;
            case R.id.imgvwRight:
                // The icon is chosen from the mode being left, before toggleLayout() flips
                // gridMode.
                if (gridMode) {
                    layoutToggle
                            .setImageResource(R.drawable.grid_white);
                } else {
                    layoutToggle
                            .setImageResource(R.drawable.listing_white);
                }
                toggleLayout();
                break;
            // Resets to no filter and restores the unfiltered groups.
            case R.id.tvAll:
                selectedType = -1;
                // clearCheck() calls onCheckedChanged with -1, which falls through its switch, so
                // the lists are rebuilt only below.
                tabGroup.clearCheck();
                allTab.setVisibility(View.GONE);
                videoRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_w, 0, 0);
                gameRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_w, 0, 0);
                movieRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_w, 0, 0);
                appsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_nav_w, 0, 0);
                channelsRadio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.channel_w, 0, 0);
                videoRadio.setTextColor(Color.WHITE);
                gameRadio.setTextColor(Color.WHITE);
                movieRadio.setTextColor(Color.WHITE);
                appsRadio.setTextColor(Color.WHITE);
                channelsRadio.setTextColor(Color.WHITE);
                videoRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.videos_search_tab));
                gameRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.games_search_tab));
                movieRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.movies_search_tab));
                appsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                channelsRadio.setBackground(ContextCompat.getDrawable(chillXApp,R.drawable.apps_search_tab));
                // These are the allGroups entries themselves, not the filtered copies, so each
                // group shows all of its items again.
                visibleGroups.clear();
                visibleGroups.addAll(allGroups);
                rebuildVisibleRecords();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void showAllTab() {
        allTab.setVisibility(View.VISIBLE);
    }

    /**
     * Flips between list and two-column grid, moves the spacing decoration with it and tells the
     * adapter which item layout to use. Each call reverses the previous one.
     */
    private void toggleLayout() {

        if (gridMode) {
            // When the adapter is still null (first onCreateView), the shared lists do not exist
            // yet and must not be touched.
            if (adapter != null)
                rebuildVisibleRecords();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
            linearLayoutManager
                    .setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Removes the decoration the grid added, so spacing does not remain in list mode.
            this.recyclerView.removeItemDecoration(spacingDecoration);

            gridMode = false;
            this.recyclerView.smoothScrollToPosition(savedPosition);
            lastVisiblePosition = savedPosition;
        } else {
            // A fresh decoration is added on every switch to grid; the previous one was removed on
            // the way back to list, so they never stack.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(
                    ActivityUtils.findActivity(this), 2);

            // add the column spacing
            int spacing = ActivityUtils.getResources(this).getDimensionPixelSize(
                    R.dimen.cvGameInfo_column_spacing_fragment_game);
            spacingDecoration = new GridIncludeEdgeDecoration(spacing);
            this.recyclerView.addItemDecoration(spacingDecoration);

            this.recyclerView.setLayoutManager(gridLayoutManager);
            gridMode = true;
            this.recyclerView.smoothScrollToPosition(savedPosition);
            lastVisiblePosition = savedPosition;
        }

        if (this.adapter != null) {
            // Passes the new mode to the adapter and redraws, so the rows rebind with the matching
            // layout.
            this.adapter.useCardLayout = gridMode;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens every group's items into visibleRecords in order, e.g. groups of 3 and 2 items give
     * 5 records, then updates the no-data view.
     */
    private void rebuildVisibleRecords() {
        visibleRecords.clear();
        for (int i = 0; i < visibleGroups.size(); i++) {
            for (int j = 0; j < visibleGroups.get(i).items
                    .size(); j++) {
                visibleRecords.add(visibleGroups.get(i).items
                        .get(j));
            }
        }
        updateEmptyState();
    }

    /**
     * Keeps each group that has at least one item whose getSortIndex() equals type, adding it once
     * (the break stops the scan after the first hit). Groups without a match are dropped.
     */
    private void filterGroupsByType(int type) {
        visibleGroups.clear();
        for (int i = 0; i < allGroups.size(); i++) {
            for (int j = 0; j < allGroups.get(i).items
                    .size(); j++) {
                if (allGroups.get(i).items.get(j).getSortIndex() == type) {
                    // filterRecordsByType then replaces items on these entries, and allGroups is
                    // read again on the next filter or reset.
                    visibleGroups.add(allGroups.get(i)
                            .copy());
                    break;
                }
            }
        }
    }

    /**
     * Narrows each visible group's items to those of the given type and collects the same items
     * into visibleRecords. For example, a group with video, game and video items filtered by video
     * keeps 2 items, and 2 records are added.
     */
    private void filterRecordsByType(int type) {
        visibleRecords.clear();
        for (int i = 0; i < visibleGroups.size(); i++) {
            ArrayList<MediaItem> records = new ArrayList<>();
            for (int j = 0; j < visibleGroups.get(i).items
                    .size(); j++) {
                if (visibleGroups.get(i).items.get(j).getSortIndex() == type) {
                    visibleRecords
                            .add(visibleGroups.get(i).items.get(j));
                    records.add(visibleGroups.get(i).items.get(j));
                }
            }
            // When called right after filterGroupsByType with the same type, every group here has
            // at least one match, so no group is left empty.
            visibleGroups.get(i).items = records;
        }
        updateEmptyState();
    }

    /**
     * Runs a new search for the query after clearing any category filter; an empty or null query
     * only shows a toast.
     */
    public void search(String query) {

        // Goes through the All tab handler so selectedType is -1 before the new result arrives and
        // that result is not filtered.
        allTab.performClick();
        ((HostActivity) ActivityUtils.findActivity(this)).showProgress();

        if (query != null && !query.isEmpty()) {
            // Hidden until onTaskResult shows it with the new result.
            recyclerView.setVisibility(View.GONE);
            showSearchTitle(query);
            searchItem = query;
            startSearch();
        } else {
            ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();
            Toast.makeText(ActivityUtils.findActivity(this),
                    "Please Enter the text", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Shows the no-data view only after a result has arrived and no group is visible, whether
     * because of an empty result or a filter that matched nothing.
     */
    private void updateEmptyState() {

        if (this.visibleGroups.isEmpty() && hasResults) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an HTML title with the label in white and the quoted query in red; any '#' characters
     * are removed from the query, so "#rock" shows as "rock".
     */
    private void showSearchTitle(String query) {

        String resultText = "<font color=#ffffff>"
                + ActivityUtils.getResources(this).getString(R.string.search_result)
                + "</font> " + "<font color=#FF0000>\"" + query.replace("#", "") + "\"</font>";
        titleText.setText(Html.fromHtml(resultText), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onDestroy() {

        // unregister callbacks
        this.localBroadcastManager.unregisterReceiver(this.commentReceiver);
        // Unregisters before the superclass teardown, which matches the registration done in
        // onCreate.
        super.onDestroy();
    }
}
