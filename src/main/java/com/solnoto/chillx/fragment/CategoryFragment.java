/*
 * Shows one content category as rows of media items under four sort tabs (Featured, New, Top, For
 * You), with a horizontal strip of trending tags for the selected tab. It runs in one of two
 * modes, chosen by whether it has a parent fragment. Nested under a HomeFragment, it takes the
 * selected filter and load status from that host and asks it to load the category. Standalone in a
 * CategoryActivity, it starts its own background tasks and keeps status in fields on that
 * activity. Results are cached in contentByTab and tagsByTab, and updateVisibleContent and
 * updateTrendingList choose the selected tab's slice and switch between the progress, empty,
 * no-internet and list views. Standalone instances also listen for local broadcasts of edited
 * records and patch the cached items.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity.LoadState;
import com.solnoto.chillx.activity.CategoryActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.adapter.CategoryAdapter;
import com.solnoto.chillx.adapter.CategoryTrendingAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.CategoryGroup;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.HomeJsonParser;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CategoriesTask;
import com.solnoto.chillx.tasks.ForYouTask;
import com.solnoto.chillx.tasks.TrendingTagsTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.solnoto.chillx.model.MediaItem.SortOrder.Featured;
import static com.solnoto.chillx.model.MediaItem.SortOrder.ForYou;
import static com.solnoto.chillx.model.MediaItem.SortOrder.New;
import static com.solnoto.chillx.model.MediaItem.SortOrder.Top;

/**
 * Acts as the click listener for the tabs and buttons, and as the ItemsCallback it hands to the
 * tasks it starts, which report back through onTaskResult.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    private static final String TAG33 = CategoryFragment.class.getSimpleName();

    private RecyclerView trendingRecycler;
    private LinearLayoutManager trendingLayoutManager;
    private RecyclerView categoryRecycler;
    public CategoryAdapter contentAdapter;
    private CategoryTrendingAdapter trendingAdapter;
    private RelativeLayout trendingContainer;

    private LinearLayout noDataLayout;
    private LinearLayout noRecTypeLayout;
    private ProgressBar loadingProgress;

    private TextView featuredTab;
    private TextView newTab;
    private TextView topTab;
    private TextView forYouTab;
    private Button goBackButton;
    private Button goToSavedButton;

    /**
     * Category id from the arguments, and 0 when the argument is absent. ContentCategory.fromId
     * turns it into the key for task result maps, and onRecordUpdated compares it with a record's
     * sort index.
     */
    private int contentTypeId;
    /**
     * Index of the last trending item on screen. The trending scroll listener updates it, and a
     * nested instance resets it to 2 when it switches tabs.
     */
    int lastVisiblePosition = 5;


    /**
     * Tab whose rows and tags are shown. The recType argument can replace this default, and in
     * nested mode it is overwritten with the host's filter whenever rows are redrawn.
     */
    private MediaItem.SortOrder selectedTab = Featured;
    /**
     * Copied from the hasRecommendations flag of the last non-null CategoryGroup. It decides
     * whether the trending strip is shown, also when onActivityCreated rebuilds the view.
     */
    private boolean hasTrendingContent;

    public CategoriesTask contentTask;
    public TrendingTagsTask trendingTagsTask;
    /**
     * Parent fragment, or null when the fragment sits directly in an activity. Nearly every method
     * branches on this to read status from either the HomeFragment or the CategoryActivity.
     */
    public Fragment host;
    private ForYouTask forYouTask;
    private LocalBroadcastManager broadcastManager;

    /**
     * Rows of items per tab, each row being a list of items. It stays null until the first
     * non-null CategoryGroup arrives, and later groups are merged in with putAll, so tabs loaded
     * by separate requests sit side by side.
     */
    public Map<MediaItem.SortOrder, List<List<MediaItem>>> contentByTab;
    /**
     * Trending tags per tab. It stays null until onTagsLoaded runs, and onActivityCreated uses
     * that null to decide whether tags still need fetching.
     */
    public Map<MediaItem.SortOrder, List<ContentInfo>> tagsByTab;
    private LinearLayoutManager categoryLayoutManager;
    /**
     * Y of the current touch anchor. A drag counts only once it moves more than touchSlop (100)
     * pixels from the anchor. The anchor then moves to the current Y, so each further 100 pixels
     * can toggle the bar again.
     */
    float touchStartY;
    float touchSlop = 100;
    View bottomBar;
    private View noInternetView;
    public boolean contentLoaded = false;

    /**
     * Registered only by standalone instances, for the commentAdded and commentDeleted actions.
     * Each intent carries the changed MediaItem under the record extra.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            MediaItem r = (MediaItem) intent.getSerializableExtra("record");
            onRecordUpdated(r);
        }
    };

    public CategoryFragment() {
        super();
    }

    /**
     * Reads the arguments before any view exists, so onCreateView already knows which tab to
     * highlight. getArguments must return a bundle here, because containsKey is called on it
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getArguments();

        if (extra.containsKey("contentTypeId")) {
            contentTypeId = extra.getInt("contentTypeId", 0);
        }
        if (extra.containsKey("recType")) {
            selectedTab = (MediaItem.SortOrder) extra.getSerializable("recType");
        }
        // The mode is fixed here, once, so every later lifecycle method and callback sees the same
        // host value.
        host = getParentFragment();

        // Only standalone instances register the receiver. onDestroyView unregisters under the
        // same host == null test, which keeps registration and unregistration paired.
        if (host == null) {
            broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("commentAdded");
            intentFilter.addAction("commentDeleted");
            broadcastManager.registerReceiver(recordReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        categoryRecycler = (RecyclerView) view.findViewById(R.id.rvCategory);
        trendingRecycler = (RecyclerView) view.findViewById(R.id.rvTrending);
        bottomBar = view.findViewById(R.id.includeBottombarCategory);

        noDataLayout = (LinearLayout) view.findViewById(R.id.linearNoData);
        noRecTypeLayout = (LinearLayout) view.findViewById(R.id.linearNoRecTypeData);
        noDataLayout.setVisibility(View.GONE);

        goBackButton = (Button) view.findViewById(R.id.btnGoBack);
        goBackButton.setOnClickListener(this);

        // The back button appears only in standalone mode, where a click calls the activity's
        // onBackPressed.
        if (host != null) {
            goBackButton.setVisibility(View.GONE);
        }

        // Shown here first. Below, it is hidden again when the activity is not a CategoryActivity,
        // and in that case the host's bar is toggled instead.
        bottomBar.setVisibility(View.VISIBLE);

        trendingRecycler.setHorizontalScrollBarEnabled(false);
        categoryRecycler.setVerticalScrollBarEnabled(false);

        trendingLayoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        trendingLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingRecycler.setLayoutManager(trendingLayoutManager);

        categoryLayoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        categoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        trendingRecycler.setItemAnimator(new DefaultItemAnimator());

        featuredTab = (TextView) bottomBar.findViewById(R.id.txtvwFeatured);
        featuredTab.setOnClickListener(this);

        newTab = (TextView) bottomBar.findViewById(R.id.txtvwNew);
        newTab.setOnClickListener(this);

        topTab = (TextView) bottomBar.findViewById(R.id.txtvwTop);
        topTab.setOnClickListener(this);

        forYouTab = (TextView) bottomBar.findViewById(R.id.txtvwForYou);
        forYouTab.setOnClickListener(this);


        trendingContainer = (RelativeLayout) view.findViewById(R.id.rlTrendingContaners);

        noInternetView = view.findViewById(R.id.noInternet);

        goToSavedButton = (Button) noInternetView.findViewById(R.id.btnGoToSaved);
        goToSavedButton.setOnClickListener(this);

        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_category);

        // In nested mode the status comes from the host's contentStatus, and standalone it comes
        // from the activity's tagsState.
        int loadingStatus = 0;
        if (host != null)
            loadingStatus = ((HomeFragment) host).contentStatus;
        else
            loadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState;

        // Keep the progress bar only while no content exists and it is still loading
        if (contentByTab != null || loadingStatus != LoadState.LOADING) {
            loadingProgress.setVisibility(View.GONE);
        }

        // Records the press position even when a child view consumes the touch, so the
        // OnTouchListener below has a fresh anchor for its move events. Returning false never
        // takes the gesture from the list.
        categoryRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = e.getY();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
        });


        // Uses swipe direction to toggle a bottom bar. When the finger moves up past the slop, a
        // nested instance asks the host to show its bar and a CategoryActivity hides its own bar;
        // moving down does the reverse. Example: press at y=500 and move to y=380. The difference
        // is 120, more than 100, and y is not above the start, so the scroll-down branch runs and
        // the anchor becomes 380. Returning false lets the list keep scrolling.
        categoryRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                            if (event.getY() <= touchStartY) {
                                //to scroll down
                                if (!ActivityUtils.findActivity(CategoryFragment.this).getClass().getSimpleName().equalsIgnoreCase(CategoryActivity.class.getSimpleName())) {
                                    ((HomeFragment) host).setBottomBarVisible(true);
                                } else
                                    bottomBar.setVisibility(View.GONE);
                            } else {
                                //to scroll up
                                if (!ActivityUtils.findActivity(CategoryFragment.this).getClass().getSimpleName().equalsIgnoreCase(CategoryActivity.class.getSimpleName())) {
                                    ((HomeFragment) host).setBottomBarVisible(false);
                                } else
                                    bottomBar.setVisibility(View.VISIBLE);
                            }
                            touchStartY = event.getY();

                        }
                        break;
                }
                return false;
            }
        });
        trendingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager mLayoutManager =
                        (LinearLayoutManager)
                                recyclerView.getLayoutManager();

                lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        // The activity class is matched by simple name, ignoring case. Outside a CategoryActivity,
        // the fragment's own bottom bar stays hidden.
        if (!ActivityUtils.findActivity(this).getClass().getSimpleName().equalsIgnoreCase(CategoryActivity.class.getSimpleName())) {
            bottomBar.setVisibility(View.GONE);
        }

        // Replays a click on the stored tab to apply its colours and icons. setSelectedTab does
        // nothing when the tab is already selected, so this only styles the bar, and the rows are
        // filled later. For You in standalone mode can also start the ForYou task here.
        switch (selectedTab) {
            case Featured:
                onClick(featuredTab);
                break;
            case New:
                onClick(newTab);
                break;
            case Top:
                onClick(topTab);
                break;
            case ForYou:
                onClick(forYouTab);
                break;
        }

        // The trending strip and its divider stay visible only when the saved language name,
        // trimmed, equals English's display name.
        String currentLanguage = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getLanguageName().trim();
        if (!currentLanguage.equals(LanguageFragment.Language.English.displayName)) {
            view.findViewById(R.id.rlTrendingContaners).setVisibility(View.GONE);
            view.findViewById(R.id.viewDivider).setVisibility(View.GONE);
        }
        // Set after all views exist. onContentLoaded, updateVisibleContent and updateTrendingList
        // act only while this inherited flag is true.
        loading = true;

        return view;
    }


    /**
     * Attaches the adapters, restores the trending strip's visibility, then requests whatever data
     * is not cached yet. Adapters and both maps live on the fragment instance, so a rebuilt view
     * reuses them without fetching again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (contentAdapter == null)
            contentAdapter = new CategoryAdapter(this);


        if (trendingAdapter == null)
            trendingAdapter = new CategoryTrendingAdapter(this);

        categoryRecycler.setAdapter(contentAdapter);
        trendingRecycler.setAdapter(trendingAdapter);

        if (hasTrendingContent) {
            trendingContainer.setVisibility(View.VISIBLE);
        } else {
            trendingContainer.setVisibility(View.GONE);
        }
        // Standalone mode keeps the requested tab. Nested mode restarts on Featured here and
        // overrides this with the host's filter below.
        if (host != null)
            selectedTab = Featured;

        // With no rows cached, nested mode takes the host's filter and calls the host's
        // loadCategory for this category. Standalone mode starts CategoriesTask.
        if (contentByTab == null) {
            if (host != null) {
                selectedTab = ((HomeFragment) host).filter;
                ((HomeFragment) host).loadCategory(this, MediaItem.ContentCategory.fromId(contentTypeId));
            } else {
                fetchContent();
            }
        }

        // For tags, nested mode calls the host's loadCategory and takes its filter. Standalone
        // mode starts TrendingTagsTask.
        if (tagsByTab == null) {
            if (host != null) {
                ((HomeFragment) host).loadCategory(this, MediaItem.ContentCategory.fromId(contentTypeId));
                selectedTab = ((HomeFragment) host).filter;
            } else {
                fetchTrendingTags();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the rows on return so item changes made while paused show up. The adapter already
     * exists, because onActivityCreated runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * onTaskResult routes a Map result tagged TrendingTagApi to onTagsLoaded.
     */
    public void fetchTrendingTags() {
        trendingTagsTask = new TrendingTagsTask(((ChillX) ActivityUtils.findActivity(this).getApplicationContext()), this, contentTypeId);
        AsyncTaskRunner.executeTask(trendingTagsTask, new Void[0]);
    }

    /**
     * Works only in standalone mode, because it casts the activity to CategoryActivity. tagsState
     * is set to LOADING before showLoading, which reads it to hide the list. onTaskResult sets it
     * back to IDLE on a GetContentApi result.
     */
    public void fetchContent() {
        ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState = LoadState.LOADING;
        showLoading();
        contentTask = new CategoriesTask(ActivityUtils.getApplication(this), this, contentTypeId);
        AsyncTaskRunner.executeTask(contentTask, new Void[0]);

    }

    /**
     * Each tab case gives the chosen tab the yellow text colour, vertical padding and its active
     * icon. It resets the other tabs to white text and their _w icons, then switches data through
     * setSelectedTab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtvwFeatured:
                featuredTab.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
                featuredTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
                newTab.setTextColor(Color.WHITE);
                topTab.setTextColor(Color.WHITE);
                forYouTab.setTextColor(Color.WHITE);

                featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured, 0, 0);
                newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
                topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
                forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
                setSelectedTab(Featured);
                break;

            case R.id.txtvwForYou:
                featuredTab.setTextColor(Color.WHITE);
                newTab.setTextColor(Color.WHITE);
                topTab.setTextColor(Color.WHITE);
                forYouTab.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
                forYouTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));

                featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
                newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
                topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
                forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_y, 0, 0);

                setSelectedTab(ForYou);


                // Standalone For You loads lazily. A task starts only when no For You rows are
                // cached and no earlier ForYouTask is pending or running. categoriesState goes to
                // LOADING first so that showLoading hides the list, and onTaskResult sets it back
                // to IDLE.
                if (host == null && !hasForYouContent() && (forYouTask == null || forYouTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    ((CategoryActivity) ActivityUtils.findActivity(this)).categoriesState = LoadState.LOADING;
                    showLoading();
                    forYouTask = new ForYouTask(ActivityUtils.getApplication(this), this, contentTypeId);
                    AsyncTaskRunner.executeTask(forYouTask, new Void[0]);
                }

                break;

            case R.id.txtvwNew:
                featuredTab.setTextColor(Color.WHITE);
                newTab.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
                newTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
                topTab.setTextColor(Color.WHITE);
                forYouTab.setTextColor(Color.WHITE);

                featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
                newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_y, 0, 0);
                topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
                forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);

                setSelectedTab(New);
                break;

            case R.id.txtvwTop:
                featuredTab.setTextColor(Color.WHITE);
                newTab.setTextColor(Color.WHITE);
                topTab.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
                topTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
                forYouTab.setTextColor(Color.WHITE);

                featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
                newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
                topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_y, 0, 0);
                forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);

                setSelectedTab(Top);

                break;

            case R.id.btnGoBack:
                ActivityUtils.findActivity(this).onBackPressed();
                break;
            case R.id.btnGoToSaved:
                // Opens the profile screen with tab id 3, through the inherited
                // startActivityClearTop.
                Intent intent = new Intent(ActivityUtils.findActivity(this), ProfileActivity.class);
                intent.putExtra("profileTabTypeId", 3);
                startActivityClearTop(intent);
                break;
        }
    }

    /**
     * Refreshes only on a real change. Rows are swapped with fromTask false, so the list scrolls
     * back to its first row, and the trending strip is refilled for the new tab.
     */
    private void setSelectedTab(MediaItem.SortOrder tab) {
        if (selectedTab != tab) {
            selectedTab = tab;

            updateVisibleContent(false);

            updateTrendingList(selectedTab);
        }
    }

    /**
     * Handles three cases. A new group is merged and shown. A null group with rows already cached
     * just redraws them. A null group with nothing cached picks a status screen from the load
     * state of the selected tab's request. fromTask is true when the call comes from this
     * fragment's own task result.
     */
    public void onContentLoaded(CategoryGroup groupList, boolean fromTask) {
        int loadingStatus = 0;
        if (loading) {
            if (groupList != null) {
                // The no-data layout is cleared only when a connection exists; offline, the
                // earlier visibility stays.
                if (NetworkUtils.isNetworkConnected(ActivityUtils.getApplication(this))) {
                    noDataLayout.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                }
                hasTrendingContent = groupList.hasRecommendations;

                if (trendingContainer != null) {
                    if (hasTrendingContent) {
                        trendingContainer.setVisibility(View.VISIBLE);
                    } else {
                        trendingContainer.setVisibility(View.GONE);
                    }
                }

                // The first group becomes the map itself, and later groups overwrite matching tab
                // keys. For example, a later group holding only ForYou keeps the earlier Featured
                // rows.
                if (contentByTab == null)
                    contentByTab = groupList.itemsByCategory;
                else
                    this.contentByTab.putAll(groupList.itemsByCategory);
                updateVisibleContent(true);
            } else if (contentByTab != null) {

                if (NetworkUtils.isNetworkConnected(ActivityUtils.getApplication(this))) {
                    noDataLayout.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                }
                updateVisibleContent(true);
            } else {

                // For You reads forYouStatus or categoriesState, and the other tabs read
                // contentStatus or tagsState, matching the task that fills each.
                if (selectedTab == ForYou) {
                    if (host != null)
                        loadingStatus = ((HomeFragment) host).forYouStatus;
                    else
                        loadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).categoriesState;
                } else {
                    if (host != null)
                        loadingStatus = ((HomeFragment) host).contentStatus;
                    else
                        loadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState;
                }
                // A finished request without data counts as having no data unless there was no connection
                if (fromTask && loadingStatus != LoadState.FAILED)
                    loadingStatus = LoadState.EMPTY;
                // Example: standalone, GetContentApi returns no group for this category.
                // onTaskResult has already set tagsState to IDLE, fromTask turns that into EMPTY,
                // and the no-data layout shows. With FAILED, the no-internet path runs instead,
                // and setNoInternetVisibility shows that view only outside a CategoryActivity.
                if (LoadState.LOADING == loadingStatus)
                    showLoading();
                else if (loadingStatus == LoadState.FAILED) {
                    setNoInternetVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * A null argument leaves an empty map rather than null, so tagsByTab counts as loaded and a
     * later onActivityCreated does not request tags again. The strip then gets null for every tab.
     */
    public void onTagsLoaded(Map<MediaItem.SortOrder, List<ContentInfo>> tags) {
        this.tagsByTab = new HashMap<>();
        if (tags != null) {
            this.tagsByTab = tags;
        }
        updateTrendingList(selectedTab);
    }

    /**
     * True only when the ForYou key exists and holds at least one row.
     */
    private boolean hasForYouContent() {
        return contentByTab != null && contentByTab.containsKey(ForYou) && !contentByTab.get(ForYou).isEmpty();
    }

    /**
     * Swaps the adapter rows for the selected tab, using an empty list when the tab has no key. It
     * then sets the progress, empty-tab and list visibility from the status of the request that
     * fills that tab. fromTask true forces the list visible after a load; false means a tab switch
     * and scrolls to the first row.
     */
    public void updateVisibleContent(boolean fromTask) {
        int loadingStatus;
        if (loading && contentByTab != null) {
            // Nested mode always takes the tab from the host's filter, so the host's value wins
            // over a local click.
            if (host != null)
                selectedTab = ((HomeFragment) host).filter;
            List<List<MediaItem>> rows = contentByTab.get(selectedTab);
            contentAdapter.rows = rows == null ? new ArrayList<List<MediaItem>>() : rows;
            contentAdapter.notifyDataSetChanged();
            if (host != null) {
                loadingStatus = ((HomeFragment) host).contentStatus;
            } else {
                loadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState;
            }

            int forYouLoadingStatus;
            if (host != null) {
                forYouLoadingStatus = ((HomeFragment) host).forYouStatus;
            } else {
                forYouLoadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).categoriesState;
            }
            // For You: while loading, the list is hidden. Otherwise the empty-tab layout follows
            // whether any rows exist, and the list is shown only when For You rows are cached.
            if (selectedTab == ForYou) {
                if (forYouLoadingStatus == LoadState.LOADING) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.GONE);
                } else {
                    if (contentAdapter.rows.isEmpty()) {
                        noRecTypeLayout.setVisibility(View.VISIBLE);
                    } else {
                        noRecTypeLayout.setVisibility(View.GONE);
                    }
                    if (hasForYouContent()) {
                        loadingProgress.setVisibility(View.GONE);
                        categoryRecycler.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (loadingStatus == LoadState.LOADING) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.GONE);
                } else {
                    // For the other tabs, the empty-tab message appears only when the tab key
                    // exists and holds an empty list. A missing key shows an empty list without
                    // the message.
                    if ((selectedTab == Featured && contentByTab.get(Featured) != null && contentByTab.get(Featured).isEmpty())
                            || (selectedTab == New && contentByTab.get(New) != null && contentByTab.get(New).isEmpty())
                            || (selectedTab == Top && contentByTab.get(Top) != null && contentByTab.get(Top).isEmpty())) {
                        noRecTypeLayout.setVisibility(View.VISIBLE);
                    } else {

                        noRecTypeLayout.setVisibility(View.GONE);
                    }

                    loadingProgress.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                }
            }


            // After a load the list is forced visible, which overrides the loading branch above. A
            // tab switch instead resets the scroll so the new tab starts at its first row.
            if (fromTask) {
                loadingProgress.setVisibility(View.GONE);
                categoryRecycler.setVisibility(View.VISIBLE);
            } else {
                categoryRecycler.scrollToPosition(0);
            }

        }

    }

    /**
     * The parameter shadows the field. Only nested mode copies it into selectedTab, resets
     * lastVisiblePosition to 2 and scrolls the strip back to the start. Standalone mode uses the
     * field, which setSelectedTab has already set.
     */
    public void updateTrendingList(MediaItem.SortOrder selectedTab) {
        if (loading && tagsByTab != null) {
            if (host != null) {
                this.selectedTab = selectedTab;
                lastVisiblePosition = 2;
                trendingRecycler.smoothScrollToPosition(0);
            }
            trendingAdapter.setItems(tagsByTab.get(this.selectedTab));
            trendingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * results[0] is expected to be a Map keyed by content category, and results[1] a string naming
     * the API; anything else goes to the superclass. Each branch takes this fragment's entry with
     * ContentCategory.fromId(contentTypeId), so a missing entry reaches the handlers as null.
     */
    @Override
    public void onTaskResult(Object[] results) {
        if (results[0] instanceof Map) {
            if ((results[1].toString().trim()).equals("TrendingTagApi")) {
                Map tagsMap = (Map) ((Map) results[0]).get(MediaItem.ContentCategory.fromId(contentTypeId));
                onTagsLoaded(tagsMap);

            } else if (results[1].toString().trim().equals("GetContentApi")) {
                ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState = LoadState.IDLE;
                // The status is reset before onContentLoaded, so its null-group branch sees a
                // finished request, which fromTask then turns into EMPTY unless it is FAILED.
                onContentLoaded(((CategoryGroup) ((Map) results[0]).get(MediaItem.ContentCategory.fromId(contentTypeId))), true);

            } else if (results[1].toString().trim().equals("GetForYouApi")) {
                ((CategoryActivity) ActivityUtils.findActivity(this)).categoriesState = LoadState.IDLE;
                onContentLoaded(((CategoryGroup) ((Map) results[0]).get(MediaItem.ContentCategory.fromId(contentTypeId))), true);

            }
        } else {
            super.onTaskResult(results);

        }
    }

    /**
     * Acts only when the activity is not a CategoryActivity, so standalone instances never change
     * the no-internet view. The null check covers calls made before onCreateView has found it.
     */
    public void setNoInternetVisibility(int visibility) {
        if (!ActivityUtils.findActivity(this).getClass().getSimpleName().equalsIgnoreCase(CategoryActivity.class.getSimpleName())) {
            if (noInternetView != null) {
                noInternetView.setVisibility(visibility);
            }
        }
    }

    /**
     * Does nothing until onCreateView has found the progress bar. It clears every empty and
     * offline screen, then hides the list only if the selected tab's own request is LOADING.
     * Example: with forYouStatus LOADING and contentStatus finished, the list is hidden on For You
     * but stays visible on New.
     */
    public void showLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            noRecTypeLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            setNoInternetVisibility(View.GONE);
            int loadingStatus = 0, forYouLoadingStatus = 0;
            if (host != null) {
                loadingStatus = ((HomeFragment) host).contentStatus;
                forYouLoadingStatus = ((HomeFragment) host).forYouStatus;
            } else {
                loadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).tagsState;
                forYouLoadingStatus = ((CategoryActivity) ActivityUtils.findActivity(this)).categoriesState;
            }

            if ((selectedTab == ForYou && forYouLoadingStatus == LoadState.LOADING) || (selectedTab != ForYou && loadingStatus == LoadState.LOADING))
                categoryRecycler.setVisibility(View.GONE);
            else
                categoryRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the rows. It does nothing until onActivityCreated has created the adapter.
     */
    public void refreshAdapter() {
        if (contentAdapter != null)
            contentAdapter.notifyDataSetChanged();
    }

    /**
     * Destroys the banner view of each non-null ad holder in the adapter before the view goes. It
     * then drops the broadcast registration made in onCreate, under the same standalone test.
     */
    @Override
    public void onDestroyView() {
        if (contentAdapter != null) {
            if (contentAdapter.adViews != null && contentAdapter.adViews.size() > 0) {
                for (int index = 0; index < contentAdapter.adViews.size(); index++) {
                    if (contentAdapter.adViews.get(index) != null)
                        contentAdapter.adViews.get(index).bannerView.onDestroy();
                }
            }
        }
        if (host == null)
            broadcastManager.unregisterReceiver(recordReceiver);

        super.onDestroyView();
    }

    /**
     * Acts only when the record's sort index equals contentTypeId. It scans every tab, row and
     * item by file id and copies ageRating onto each match, but redraws rows only for the selected
     * tab, by row index, because the adapter shows one tab. Example: the record matches row 2 of
     * New and row 0 of Featured while New is selected. Both items are updated, but only position 2
     * is notified.
     */
    public void onRecordUpdated(MediaItem record) {

        boolean wasUpdated = false;
        if (contentTypeId == record.getSortIndex() && contentByTab != null) {
            for (MediaItem.SortOrder sortOrder : contentByTab.keySet()) {
                List<List<MediaItem>> items = contentByTab.get(sortOrder);
                for (int section = 0; section < items.size(); section++) {
                    for (MediaItem item : items.get(section)) {
                        if (item.getFileId() == record.getFileId()) {
                            wasUpdated = true;
                            item.ageRating = record.ageRating;
                            if (sortOrder == selectedTab) {
                                contentAdapter.notifyItemChanged(section);
                            }
                        }
                    }
                }
            }
        }
        if (wasUpdated) {
            // Keep the cached category response in sync with the updated record
            ChillX app = ActivityUtils.getApplication(this);
            String oldResponse = app.getCategoryResponse();
            // Skipped when no category response is cached; otherwise the updated JSON replaces the
            // stored string.
            if (oldResponse != null) {
                HomeJsonParser parser = new HomeJsonParser();
                String newResponse = parser.updateCommentCounts(oldResponse, record);
                app.setCategoryResponse(newResponse);
            }
        }
    }
}
