/*
 * Builds and drives the home screen: a view pager whose first page is the home feed, followed by
 * one page per configured content category and an optional 'More' page, plus the activity's tab
 * bar and the sort-order bottom bar. Setup runs in order: onCreate builds the tab and category
 * lists, starts update, language and account tasks and registers a local broadcast receiver;
 * onCreateView wires the bars; onActivityCreated creates the pager adapter and starts the first
 * loads. Every background task reports back through onTaskResult, which routes each result by its
 * type or a name tag into homeSections, pendingUpdates or the three category maps, then pushes it
 * into the child pages found through the adapter. The selected filter and the load states are
 * shared by all category pages, and the receiver is unregistered in onDestroy.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.ActivityUtils.findActivity;
import static com.solnoto.chillx.util.ActivityUtils.getApplication;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoto.chillx.activity.BaseNavigationActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.PopupDialogActivity;
import com.solnoto.chillx.adapter.MainPagerAdapter;
import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.CategoryGroup;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.Item;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItem.AdType;
import com.solnoto.chillx.model.MediaItem.ContentCategory;
import com.solnoto.chillx.model.MediaItem.SortOrder;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.ContentParser;
import com.solnoto.chillx.parse.HomeJsonParser;
import com.solnoto.chillx.parse.VersionParser;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CachedListTask;
import com.solnoto.chillx.tasks.CategoriesTask;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.tasks.FetchItemTask;
import com.solnoto.chillx.tasks.ForYouTask;
import com.solnoto.chillx.tasks.HomeTask;
import com.solnoto.chillx.tasks.LanguageTask;
import com.solnoto.chillx.tasks.RegisterUserTask;
import com.solnoto.chillx.tasks.TrendingTagsTask;
import com.solnoto.chillx.tasks.UpdateCheckTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DeviceUtils;
import com.solnoto.chillx.util.DownloadHelper;
import com.solnoto.chillx.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The home screen.  Hosts the pages that fill each tab, loads their content
 * and handles app updates.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AlertDialogFragment.DialogListener, ItemsCallback {

	/** Simple class name of this fragment. */
	private final String tag = HomeFragment.class.getSimpleName();
	
	/**
	 * Inflated layout of this fragment. It holds only the pager; the tab bar and bottom bar are
	 * looked up in the activity's own layout.
	 */
	private View rootView;
	
	// View pager for displaying different content for each tab.
	public ViewPager pager;
	
	// Navigation UI for the tabs
	private View homeTabView, videoTabView, gameTabView, moviesTabView, moreTabView;
	/**
	 * Tab buttons in the activity's tab bar; their labels and icons come from the categories list
	 * in onCreateView and updateTabStyles.
	 */
	private TextView homeTabButton, clipsTabButton, gamesTabButton, moviesTabButton, moreTabButton;
	/**
	 * Bottom bar with the sort-order buttons. It is shown only while a category page is selected.
	 */
	private View bottomBar;
	/**
	 * Sort-order buttons in the bottom bar; the one matching the current filter is drawn yellow
	 * with the yellow icon and the rest white.
	 */
	private TextView featuredText, newText, topText, forYouText;
	
	// manage the different tasks
	private HomeTask contentTask;
	/**
	 * Each task field keeps the last task started of its kind, so a new one starts only when none
	 * exists yet or the previous one has reached FINISHED.
	 */
	private CategoriesTask trendingTask;
	private TrendingTagsTask tagsTask;
	private ForYouTask forYouTask;
	private CachedListTask channelTask;
	
	// Adapter to populate the pager with sub-views.
	MainPagerAdapter pagerAdapter;
	// Manages the sections in the home tab
	List<MediaDetails> homeSections;
	// Order of the tabs
	public List<Tab> tabs = new ArrayList<Tab>();
	// Maps each non-home tab to a MediaItem category
	public List<ContentCategory> categories = new ArrayList<ContentCategory>();
	// Application context
	private ChillX app;
	
	// Latest app update information
	private String updateUrl;
	private int updateVersionCode;
	private boolean mandatoryUpdate;

	/**
	 * Sort order shared by every category page. It starts as Featured to match the highlight that
	 * onCreateView applies, and setFilter only pushes it to the pages when it really changes.
	 */
	MediaItem.SortOrder filter = MediaItem.SortOrder.Featured;
	
	/**
	 * Load state of the category content, set to LOADING by loadTrending, to FAILED by
	 * updateStatus when offline, and to EMPTY or IDLE when the content result arrives. A FAILED
	 * state lets any later result replace the stored maps, even an empty one.
	 */
	int contentStatus = HostActivity.LoadState.IDLE;
	/**
	 * Load state of the For You content, kept the same way as contentStatus but driven by the For
	 * You task and its result.
	 */
	int forYouStatus = HostActivity.LoadState.IDLE;
	
	// home tab sections waiting to be put into the section list, keyed by position
	private SortedMap<Integer,MediaDetails> pendingUpdates = new TreeMap<Integer, MediaDetails>();
	
	// When true, show the 'More' tab
	private boolean showMoreTab;
	// When true, this is the first time launching the app
	private boolean firstLaunch;
	
	// loaded content for each category
	private Map<MediaItem.ContentCategory,CategoryGroup> contentMap, forYouMap;
	/**
	 * Trending tags per category, split by sort order. onTaskResult and loadCategory hand each
	 * category page only its own inner map.
	 */
	private Map<MediaItem.ContentCategory,Map<MediaItem.SortOrder,List<ContentInfo>>> trendingMap;

	// number of tabs to show
	public int tabCount;
	// When true, category data may be loaded
	public boolean ready;
	
	/**
	 * Created in onCreate on the main thread; onPageSelected uses it to post the delayed adapter
	 * refreshes.
	 */
	private Handler handler;
	/**
	 * Records which tab the user views; onCreate logs Home once and onPageSelected logs every
	 * later page change.
	 */
	private UserActionLogger userActions;
	/** User preferences stored locally */
	private UserPrefs prefs;
	
	/**
	 * Represents each of the tabs for homepage navigation.
	 */
	public enum Tab {
		/**
		 * In the default layout each constant's ordinal is the pager position of its tab, which is
		 * why the tab buttons, onPageSelected and setBottomBarVisible compare against ordinals.
		 */
		Home, Videos, Games, Movies, More
	}
	
	/**
	 * Listens for local broadcasts about comments and channel subscriptions, and patches the
	 * already loaded data and the cached JSON in place instead of reloading from the network.
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For a comment event the changed record comes as a serializable extra under "record".
			if (action.equals("commentAdded") || action.equals("commentDeleted")) {
				MediaItem item = (MediaItem) intent.getSerializableExtra("record");
				
				boolean modified = false;
				// update category adapters
				if (contentMap != null && contentMap.containsKey(item.getContentCategory())) {
					// Category i lives at pager position i + 1, since position 0 is the home page.
					// Every category page gets the record whenever its category has loaded
					// content.
					for (int i = 0; i < categories.size(); i++) {
						CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i + 1);
						if (frag != null)
							frag.onRecordUpdated(item);
					}
				}
				// Copies the record's ageRating into each home item with the same file id.
				// Sections that still lack items, or whose secondary ad is Vserv, are skipped.
				if (homeSections != null && !homeSections.isEmpty()) {
					List<MediaItem> items;
					for (MediaDetails s : homeSections) {
						if (!s.isItemsMissing() && s.secondaryAd != AdType.Vserv) {
							items = s.items;
							// update matching items in home tab
							for (MediaItem i : items) {
								if (i.getFileId() == item.getFileId()) {
									modified = true;
									i.ageRating = item.ageRating;
								}
							}
						}
					}
					// When some item changed, the home adapter is redrawn and every cached home
					// page is rewritten as well, so the change survives a later load from cache.
					if (modified) {
						HomeTabFragment hFrag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
						if (hFrag != null) hFrag.refreshAdapter();
						boolean cont = true;
						int i = 1;
						// Cached home pages are numbered from 1 up; the walk stops at the first
						// number for which getHomeTab returns null. With pages 1 and 2 cached,
						// both are rewritten and the loop ends at 3.
						while (cont) {
							String to = app.getHomeTab(i);
							if (to != null) {
								String updated = new HomeJsonParser().updateCommentCounts(to, item);
								app.saveHomeTab(updated, i, false);
								i++;
							} else cont = false;
						}
					}
				}
			} else if (action.equals("channelSubscribed") || action.equals("channelUnsubscribed")) {
				Channel c = (Channel) intent.getExtras().getSerializable("channelObj");
				boolean modified = false;
				// The activity's categoryIds are 1-based positions of channel sections in
				// homeSections, so id i maps to list index i - 1.
				List<Integer> ids = ((HomeActivity) findActivity(HomeFragment.this)).categoryIds;
				HomeTabFragment home = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
				for (int i : ids) {
					// The loop stops at the first id beyond the sections loaded so far, and any
					// ids after it are skipped as well. With 4 sections and ids 2, 6, 3, only id 2
					// is examined.
					if (i <= homeSections.size()) {
						MediaDetails s = homeSections.get(i-1);
						for (Channel src : s.sources) {
							if (src.id == c.id) {
								src.subscribed = c.subscribed;
								// Section index i - 1 is drawn at adapter position i, one past the
								// row at adapter position 0.
								if (home != null) home.adapter.notifyItemChanged(i-1+1);
								modified = true;
							}
						}
					} else break;
				}
				// The cached top-channels JSON is rewritten with the new subscription state only
				// when a loaded section held that channel, and only when such a cache exists.
				if (modified) {
					String json = app.getTopChannels();
					if (json != null) {
						ContentParser parser = new ContentParser();
						json = parser.applySubscribers(json, c);
						app.setTopChannels(json);
					}
				}
			}
		}
	};
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment's setup order matters: app and prefs must exist before the tab and update
		// logic below runs, and the receiver is registered last.
		super.onCreate(savedInstanceState);
		
		// set up ActionBar and menu
		HomeActivity activity = (HomeActivity) findActivity(this);
		if (activity.fab != null)
			activity.fab.setVisibility(View.INVISIBLE);

		app = getApplication(this);

		// initialize tabs
		// tab types and order correspond to the returned values from configuration
		tabs.add(Tab.Home);
		// Category tabs follow the configured content types in order. With two type ids,
		// categories gets two entries and tabs becomes Home, Videos, Games, plus More when that
		// tab is shown.
		List<Integer> typeIds = app.getTabContentTypes();
		for (int i = 0; i < typeIds.size(); i++) {
			categories.add(ContentCategory.fromId(typeIds.get(i)));
			tabs.add(Tab.values()[i+1]);
		}

		// While the app-wide tab count holds 5, the stored "tabCount" preference replaces it,
		// again defaulting to 5. Any other value is kept as it is.
		if (app.tabCount == 5) {
			app.tabCount = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getInt("tabCount", 5);
		}
		tabCount = app.tabCount;
		// The stored flag is read only while the in-memory flag is false, and it defaults to true.
		// Once the flag is true it is not read again.
		if (!app.showMoreTab) {
			app.showMoreTab = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getBoolean("showMoreTab", true);
		}
		showMoreTab = app.showMoreTab;
		if (showMoreTab) tabs.add(Tab.More);
		
		// UserPrefs holds the pending-update state, the language choice and the login data used
		// below.
		prefs = UserPrefs.getInstance(getApplication(this));
		
		// determine whether this is the first launch ever
		if (getArguments() != null)
			firstLaunch = getArguments().getBoolean("homeLaunchedFirsTime");

        handler = new Handler();

        Settings2 settings = new Settings2(app);

		// handle app updates
		if (prefs.isUpdateMandatory()) {
			// a mandatory app update is still pending, so show the update prompt again
			mandatoryUpdate = true;
			// Restores the APK size saved by onTaskResult, so the repeated mandatory prompt can
			// show it. updateUrl is not restored here, so declining this prompt opens the store
			// page rather than the direct download.
			prefs.apkSize = prefs.prefs.getString("apkSize", null);
			showMandatoryUpdate(prefs.apkSize);
		} else if (settings.isAutoUpdateApp()) {
			// A last-check time of 0 means no stored check, which reads as the epoch and so is
			// always due. Worked case: a check earlier on the same day, month and year is not due,
			// while one from the day before is.
			Calendar lastCheck = Calendar.getInstance();
			if (app.lastUpdateCheckTime == 0L) {
				app.lastUpdateCheckTime = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getLong("chkAppUpdateTime", 0L);
			}
			lastCheck.setTimeInMillis(app.lastUpdateCheckTime);
			Calendar now = Calendar.getInstance();
			// check at most once a day
			boolean dueForCheck = !(lastCheck.get(Calendar.YEAR) >= now.get(Calendar.YEAR)
					&& lastCheck.get(Calendar.MONTH) >= now.get(Calendar.MONTH)
					&& lastCheck.get(Calendar.DAY_OF_MONTH) >= now.get(Calendar.DAY_OF_MONTH));
			// The check runs only when it is due and a network is connected. Its result comes back
			// to onTaskResult as a VersionInfo.
			if (dueForCheck && NetworkUtils.isNetworkConnected(app)) {
				AsyncTaskRunner.executeTask(new UpdateCheckTask(app, this), new Void[0]);
			} else {
				prefs.setUpdateVersionCode(0); // no check now: reset to the default version
			}
		} else {
			// automatic update checks are off
			prefs.setUpdateVersionCode(0);
		}

		// show language selection prompt if no language was selected yet
		if (!prefs.isLanguageSelected())
			AsyncTaskRunner.executeTask(new LanguageTask(findActivity(this), null), new Integer[0]);

		// create the backend user if not logged in, else register the login
		UserPrefs userPrefs = UserPrefs.getInstance(getApplication(this));
		// On a first launch no backend user is created here. Otherwise a missing login creates
		// one, and its result in onTaskResult then registers the mobile number.
		if (!userPrefs.isLoggedIn() && !firstLaunch) {
			AsyncTaskRunner.executeTask(new CreateUserTask(findActivity(this), this, this, false), new Void[0]);
		} else {
			// An existing login registers again only when a mobile number is known.
			if (userPrefs.getMobileNumber() != null && userPrefs.isLoggedIn()) {
				AsyncTaskRunner.executeTask(new RegisterUserTask(getApplication(this), this,
						UserRegistrationRequest.RegistrationType.mobileNumber,
						this, false, null, null, userPrefs.buildQueryParams()), new Void[0]);
			}
		}

		userActions = new UserActionLogger(app);
		userActions.recordHome(Tab.Home.name());
		
		// Registration covers all four actions the receiver handles and is undone in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(findActivity(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("commentAdded");
        filter.addAction("commentDeleted");
        filter.addAction("channelSubscribed");
        filter.addAction("channelUnsubscribed");
        broadcastManager.registerReceiver(eventReceiver, filter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it, as onCreateView requires, since the
		// container adds it itself.
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// The activity title is set to the home tab text, and the tab bar is hidden and then shown
		// again.
		findActivity(this).setTitle(findActivity(this).getResources().getString(R.string.home_fragment_home_tab_text));
		((HomeActivity) findActivity(this)).hideTabBar();
		((HomeActivity) findActivity(this)).showTabBar();
		
		// Registering as page listener is what routes swipes and tab clicks to onPageSelected,
		// which restyles the tabs.
		pager = (ViewPager) rootView.findViewById(R.id.viewPagerHome);
		pager.addOnPageChangeListener(this);
		// Four pages are kept alive on each side of the current one, so with at most five tabs
		// every page stays created once it has been built.
		pager.setOffscreenPageLimit(4);
		
		// These views belong to the activity's layout, so they are looked up through the activity
		// and not through rootView.
		homeTabButton = (TextView) findActivity(this).findViewById(R.id.btnHomeTab);
		homeTabButton.setOnClickListener(this);
		
		clipsTabButton = (TextView) findActivity(this).findViewById(R.id.btnClipsTab);
		clipsTabButton.setOnClickListener(this);
		
		gamesTabButton = (TextView) findActivity(this).findViewById(R.id.btnGamesTab);
		gamesTabButton.setOnClickListener(this);
		
		moviesTabButton = (TextView) findActivity(this).findViewById(R.id.btnMoviesTab);
		moviesTabButton.setOnClickListener(this);
		
		moreTabButton = (TextView) findActivity(this).findViewById(R.id.btnMoreTabs);
		moreTabButton.setOnClickListener(this);
		
		// The bottom bar, the fab and the tab containers come from the activity as well; this
		// fragment only sets their listeners and visibility.
		bottomBar = findActivity(this).findViewById(R.id.includeBottombar);
		
		((HomeActivity) findActivity(this)).fab.setOnClickListener(this);

		featuredText = (TextView) bottomBar.findViewById(R.id.txtvwFeatured);
		featuredText.setOnClickListener(this);
		newText = (TextView) bottomBar.findViewById(R.id.txtvwNew);
		newText.setOnClickListener(this);
		topText = (TextView) bottomBar.findViewById(R.id.txtvwTop);
		topText.setOnClickListener(this);
		forYouText = (TextView) bottomBar.findViewById(R.id.txtvwForYou);
		forYouText.setOnClickListener(this);
		
		homeTabView = findActivity(this).findViewById(R.id.rlHomeTab);
		videoTabView = findActivity(this).findViewById(R.id.rlVideoTab);
		gameTabView = findActivity(this).findViewById(R.id.rlGameTab);
		moviesTabView = findActivity(this).findViewById(R.id.rlMoviesTab);
		moreTabView = findActivity(this).findViewById(R.id.rlMoreTab);
		
		// tabCount decides how many tab buttons are visible. When More is shown it takes the last
		// slot in place of a category. For example, 3 tabs with More shows Home, the first
		// category and More. Each case reads categories only up to the slots it fills, so the
		// count must fit the configured categories.
		switch (tabCount) {
		case 1:
			homeTabView.setVisibility(View.VISIBLE);
			videoTabView.setVisibility(View.GONE);
			gameTabView.setVisibility(View.GONE);
			moviesTabView.setVisibility(View.GONE);
			moreTabView.setVisibility(View.GONE);
			break;
		case 2:
			homeTabView.setVisibility(View.VISIBLE);
			if (showMoreTab) {
				moreTabView.setVisibility(View.VISIBLE);
				videoTabView.setVisibility(View.GONE);
			} else {
				videoTabView.setVisibility(View.VISIBLE);
				moreTabView.setVisibility(View.GONE);
				// In this case the first category's button shows that category's plural title and
				// its unselected icon.
				clipsTabButton.setText(categories.get(0).getPluralTitle(findActivity(this)));
				setTabIcon(clipsTabButton, categories.get(0), false);
			}
			gameTabView.setVisibility(View.GONE);
			moviesTabView.setVisibility(View.GONE);
			break;
		case 3:
			homeTabView.setVisibility(View.VISIBLE);
			videoTabView.setVisibility(View.VISIBLE);
			if (showMoreTab) {
				moreTabView.setVisibility(View.VISIBLE);
				gameTabView.setVisibility(View.GONE);
			} else {
				gameTabView.setVisibility(View.VISIBLE);
				moreTabView.setVisibility(View.GONE);
				gamesTabButton.setText(categories.get(1).getPluralTitle(findActivity(this)));
				setTabIcon(gamesTabButton, categories.get(1), false);
			}
			moviesTabView.setVisibility(View.GONE);
			clipsTabButton.setText(categories.get(0).getPluralTitle(findActivity(this)));
			setTabIcon(clipsTabButton, categories.get(0), false);
			break;
		case 4:
			homeTabView.setVisibility(View.VISIBLE);
			videoTabView.setVisibility(View.VISIBLE);
			gameTabView.setVisibility(View.VISIBLE);
			if (showMoreTab) {
				moreTabView.setVisibility(View.VISIBLE);
				moviesTabView.setVisibility(View.GONE);
			} else {
				moviesTabView.setVisibility(View.VISIBLE);
				moreTabView.setVisibility(View.GONE);
				moviesTabButton.setText(categories.get(2).getPluralTitle(findActivity(this)));
				setTabIcon(moviesTabButton, categories.get(2), false);
			}
			clipsTabButton.setText(categories.get(0).getPluralTitle(findActivity(this)));
			setTabIcon(clipsTabButton, categories.get(0), false);
			gamesTabButton.setText(categories.get(1).getPluralTitle(findActivity(this)));
			setTabIcon(gamesTabButton, categories.get(1), false);
			break;
		default:
			homeTabView.setVisibility(View.VISIBLE);
			videoTabView.setVisibility(View.VISIBLE);
			gameTabView.setVisibility(View.VISIBLE);
			moviesTabView.setVisibility(View.VISIBLE);
			clipsTabButton.setText(categories.get(0).getPluralTitle(findActivity(this)));
			setTabIcon(clipsTabButton, categories.get(0), false);
			gamesTabButton.setText(categories.get(1).getPluralTitle(findActivity(this)));
			setTabIcon(gamesTabButton, categories.get(1), false);
			moviesTabButton.setText(categories.get(2).getPluralTitle(findActivity(this)));
			setTabIcon(moviesTabButton, categories.get(2), false);
			break;
		}
		
		// The home page is shown first, and it has no bottom bar.
		bottomBar.setVisibility(View.GONE);
		highlightFeatured();
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the pager exists before an adapter is attached to it.
		super.onActivityCreated(savedInstanceState);

		// Must be done *after* the views have been created
		if (pagerAdapter == null) {
			// The adapter is made only once per fragment instance. When only the view is
			// recreated, the existing adapter is reattached below and the first loads are not
			// repeated.
			pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), pager, this);
			// ready must be set before loadTrending and loadTags, because both do nothing while it
			// is false.
			ready = true;

			// The first home load passes 0, 1, 0; its first page, reported back with a marker of
			// 0, replaces homeSections.
			loadContent(0, 1, 0);
			loadTrending();
			loadTags();
		}
		// The pager view is new each time onCreateView runs, so the adapter is set on every call.
		pager.setAdapter(pagerAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume refreshes the home page and reloads any category data that is still missing.
		refreshHome();
	}

	/**
	 * Refreshes the home tab and reloads category data that is missing.
	 */
	public void refreshHome() {
		// findFragment returns null for a page that has not been created yet, so every step here
		// checks the fragment first.
		HomeTabFragment frag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
		// refresh sections in home fragment
		if (frag != null) {
			setHomeLoading(View.GONE, false);
			// An empty section list on the home adapter restarts the home load.
			if (frag.adapter != null && frag.adapter.sections.isEmpty()) loadContent(0, 1, 0);
			if (frag.adapter != null) {
				((HomeFragment) frag.getParentFragment()).setHomeLoading(View.GONE, false);
				if (frag.adapter == null || frag.adapter.sections.isEmpty()) {
					((BaseNavigationActivity) findActivity(frag)).showProgress();
				}
				// Clears the offline state on the home page and turns the empty progress row at
				// adapter position 0 back on.
				frag.recyclerView.setBackgroundResource(R.color.new_background_color_black);
				frag.noInternetView.setVisibility(View.GONE);
				frag.adapter.showEmptyProgress = true;
				frag.adapter.notifyItemChanged(0);
				boolean reload = false;
				// With no items on the home page, its own channel load runs and the full redraw is
				// skipped; otherwise the whole adapter is redrawn.
				if (frag.items.isEmpty()) {
					frag.loadChannels();
					reload = true;
				}

				if (!reload) frag.adapter.notifyDataSetChanged();
			}
		}

		// Update the no internet view on the item tabs.
		updateStatus(View.GONE);

		// Each map is reloaded when it is missing or empty: trendingMap through loadTags and
		// contentMap through loadTrending.
		if(trendingMap==null || trendingMap.isEmpty()) loadTags();
		if(contentMap == null || contentMap.isEmpty()) loadTrending();
	}

	/**
	 * Loads the home tab sections.
	 */
	public void loadContent(int reload, int to, int pageSize) {
		// Only one home task runs at a time; calls made while it is running are dropped, along
		// with their arguments.
		if (contentTask == null || contentTask.getStatus() == AsyncTask.Status.FINISHED) {
			// report current connection type and speed
			UserActionLogger logger = new UserActionLogger(app);
            // Before each load, the network operator name, the connection type and the current
            // network speed are logged.
            logger.recordShare(DeviceUtils.getNetworkOperatorName(findActivity(this)), NetworkUtils.getConnectionType(app).name(),
                    "" + app.getNetworkSpeed());
            
			HomeTabFragment frag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
			if (frag != null && (frag.primaryState = HostActivity.LoadState.LOADING) == HostActivity.LoadState.IDLE) {
				frag.showContent();
			}
			
			// The three arguments go straight to the home task, which reports its sections and
			// page marker back to onTaskResult.
			contentTask = new HomeTask(getApplication(this), findActivity(this), this, reload, to, pageSize);
			AsyncTaskRunner.executeTask(contentTask, new Void[0]);
		}
	}
	
	/**
	 * Load trending tags
	 */
	public void loadTags() {
		// ready stays false until onActivityCreated has made the adapter, so a call made earlier
		// does nothing.
		if (ready) 
		{
			if(tagsTask == null || tagsTask.getStatus() == AsyncTask.Status.FINISHED) 
			{
				// The tags result comes back as a Map tagged "TrendingTagApi" and is stored in
				// trendingMap.
				tagsTask = new TrendingTagsTask(getApplication(this), this);
				AsyncTaskRunner.executeTask(tagsTask, new Void[0]);
			}
		}
	}
	
	public void loadTrending() {
		if(ready) {
			if(trendingTask == null || trendingTask.getStatus() == AsyncTask.Status.FINISHED) {
				// The state is set to LOADING before the task starts, and each category page that
				// already exists shows its loading view until the result is pushed to it.
				contentStatus = HostActivity.LoadState.LOADING;
				trendingTask = new CategoriesTask(getApplication(this), this);
				AsyncTaskRunner.executeTask(trendingTask, new Void[0]);
				for (int i = 0; i < categories.size(); i++) {
					CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i + 1);
					if (frag != null) frag.showLoading();
				}
			}
		}
	}
	
	/**
	 * Load the channel sections of the home tab
	 */
	public void loadChannels() {
		// Channel sections come back from the cache task with its simple class name in result[0],
		// and are merged through pendingUpdates.
		if (channelTask == null || channelTask.getStatus() == AsyncTask.Status.FINISHED) {
			channelTask = new CachedListTask(getApplication(this), this);
			AsyncTaskRunner.executeTask(channelTask, new Void[0]);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tab buttons jump to the pager position given by their Tab constant's ordinal. Sort
		// buttons restyle the bottom bar and change the shared filter.
		switch (v.getId()) {
		case R.id.btnHomeTab:
			pager.setCurrentItem(Tab.Home.ordinal());
			break;
		case R.id.btnClipsTab:
			pager.setCurrentItem(Tab.Videos.ordinal());
			break;
		case R.id.btnGamesTab:
			pager.setCurrentItem(Tab.Games.ordinal());
			break;
		case R.id.btnMoviesTab:
			pager.setCurrentItem(Tab.Movies.ordinal());
			break;
		case R.id.btnMoreTabs:
			pager.setCurrentItem(Tab.More.ordinal());
			break;
		case R.id.txtvwFeatured:
			highlightFeatured();
			setFilter(MediaItem.SortOrder.Featured);
			break;
		case R.id.txtvwNew:
			// Each sort button makes itself yellow with top and bottom padding and the yellow
			// icon, and makes the other three white with white icons.
			featuredText.setTextColor(Color.WHITE);
			newText.setTextColor(findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
			newText.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
			topText.setTextColor(Color.WHITE);
			forYouText.setTextColor(Color.WHITE);
			
			featuredText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
			newText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_y, 0, 0);
			topText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
			forYouText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
			
			setFilter(MediaItem.SortOrder.New);
			break;
		case R.id.txtvwTop:
			featuredText.setTextColor(Color.WHITE);
			newText.setTextColor(Color.WHITE);
			topText.setTextColor(findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
			topText.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
			forYouText.setTextColor(Color.WHITE);
			
			featuredText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
			newText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
			topText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_y, 0, 0);
			forYouText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
			
			setFilter(MediaItem.SortOrder.Top);
			break;
		case R.id.txtvwForYou:
			featuredText.setTextColor(Color.WHITE);
			newText.setTextColor(Color.WHITE);
			topText.setTextColor(Color.WHITE);
			forYouText.setTextColor(findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
			forYouText.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
			
			featuredText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
			newText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
			topText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
			forYouText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_y, 0, 0);
			
			setFilter(MediaItem.SortOrder.ForYou);
			
			// A For You load starts the first time, or after a finished load that returned
			// no content. Loading indicators show only while no For You content exists.
			if (forYouTask == null || (forYouTask.getStatus() == AsyncTask.Status.FINISHED && (forYouMap == null || forYouMap.isEmpty()))) {
				forYouStatus = HostActivity.LoadState.LOADING;
				forYouTask = new ForYouTask(getApplication(this), this);
				AsyncTaskRunner.executeTask(forYouTask, new Void[0]);
				if (forYouMap == null || forYouMap.isEmpty()) {
					for (int i = 0; i < categories.size(); i++) {
						CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i+1);
						if (frag != null) frag.showLoading();
					}
				}
			}
			break;
		// Opens the floating menu as a dialog with a transparent style, tagged with the dialog's
		// simple class name.
		case R.id.fab: {
			// show the floating menu dialog
			android.support.v4.app.DialogFragment dialog = FloatingMenuDialog.newInstance();
			dialog.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.TransparentDialog);
			android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			String tag = dialog.getClass().getSimpleName();
			dialog.show(ft, tag);
			break;
		}
		default:
			break;
		}
	}

	private void setFilter(SortOrder newFilter) 
	{
		// Picking the filter that is already active does nothing. Otherwise every created category
		// page redraws its visible content and then switches its trending list to the new order.
		if (filter != newFilter) 
		{
			filter = newFilter;

			for (int i = 0; i < categories.size(); i++) 
			{
				CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i + 1);
				if (frag != null) {
					frag.updateVisibleContent(false);
					frag.updateTrendingList(filter);
				}
			}
		}
	}

	/**
	 * Mark the selected tab and update the icons of the other tabs.
	 * @param selected  position of the selected tab
	 */
	private void updateTabStyles(int selected) 
	{
		// Maps the pager position to its Tab through the tabs list. The chosen tab gets the
		// selector background, yellow text and its selected icon, and every other tab is reset to
		// a transparent background, white text and its white icon.
		Tab tab = tabs.get(selected);
		// handle home styling and extras
		switch (tab) 
		{
		case Home:
			homeTabView.setBackgroundResource(R.drawable.home_tab_selector);
			homeTabButton.setTextColor(Color.YELLOW);
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homenav_r, 0, 0);
			
			videoTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			clipsTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			// Category icons are set only for categories that exist, so a layout with fewer
			// categories skips the missing ones.
			if (categories.size() > 0) setTabIcon(clipsTabButton, categories.get(0), false);
			
			moviesTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moviesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 2) setTabIcon(moviesTabButton, categories.get(2), false);
			
			gameTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			gamesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 1) setTabIcon(gamesTabButton, categories.get(1), false);
			
			moreTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moreTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			moreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_w, 0, 0);
			
			// Only the home page shows the activity's tab bar and hides the sort bar.
			bottomBar.setVisibility(View.GONE);
			((HomeActivity) findActivity(this)).setTabBarVisible(true);
			break;
		case Videos:
			homeTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			homeTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homenav_w, 0, 0);
			
			videoTabView.setBackgroundResource(R.drawable.home_tab_selector);
			clipsTabButton.setTextColor(Color.YELLOW);
			if (categories.size() > 0) setTabIcon(clipsTabButton, categories.get(0), true);
			
			moviesTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moviesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 2) setTabIcon(moviesTabButton, categories.get(2), false);
			
			gameTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			gamesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 1) setTabIcon(gamesTabButton, categories.get(1), false);
			
			moreTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moreTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			moreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_w, 0, 0);
			
			// Entering a category page shows the sort bar and resets every category page to
			// Featured, so the filter never carries over from one page to the next.
			bottomBar.setVisibility(View.VISIBLE);
			setFilter(MediaItem.SortOrder.Featured);
			highlightFeatured();
			((HomeActivity) findActivity(this)).setTabBarVisible(false);
			break;
		case Games:
			homeTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			homeTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homenav_w, 0, 0);
			
			videoTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			clipsTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 0) setTabIcon(clipsTabButton, categories.get(0), false);
			
			moviesTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moviesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 2) setTabIcon(moviesTabButton, categories.get(2), false);
			
			gameTabView.setBackgroundResource(R.drawable.home_tab_selector);
			gamesTabButton.setTextColor(Color.YELLOW);
			if (categories.size() > 1) setTabIcon(gamesTabButton, categories.get(1), true);
			
			moreTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moreTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			moreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_w, 0, 0);
			
			bottomBar.setVisibility(View.VISIBLE);
			setFilter(MediaItem.SortOrder.Featured);
			highlightFeatured();
			((HomeActivity) findActivity(this)).setTabBarVisible(false);
			break;
		case Movies:
			homeTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			homeTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homenav_w, 0, 0);
			
			videoTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			clipsTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 0) setTabIcon(clipsTabButton, categories.get(0), false);
			
			moviesTabView.setBackgroundResource(R.drawable.home_tab_selector);
			moviesTabButton.setTextColor(Color.YELLOW);
			if (categories.size() > 2) setTabIcon(moviesTabButton, categories.get(2), true);
			
			gameTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			gamesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 1) setTabIcon(gamesTabButton, categories.get(1), false);
			
			moreTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moreTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			moreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_w, 0, 0);
			
			bottomBar.setVisibility(View.VISIBLE);
			setFilter(MediaItem.SortOrder.Featured);
			highlightFeatured();
			((HomeActivity) findActivity(this)).setTabBarVisible(false);
			break;
		case More:
			homeTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			homeTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.homenav_w, 0, 0);
			
			videoTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			clipsTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 0) setTabIcon(clipsTabButton, categories.get(0), false);
			
			moviesTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			gamesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 1) setTabIcon(gamesTabButton, categories.get(1), false);
			
			gameTabView.setBackgroundColor(findActivity(this).getResources().getColor(android.R.color.transparent));
			moviesTabButton.setTextColor(findActivity(this).getResources().getColor(R.color.white));
			if (categories.size() > 2) setTabIcon(moviesTabButton, categories.get(2), false);
			
			moreTabView.setBackgroundResource(R.drawable.home_tab_selector);
			moreTabButton.setTextColor(Color.YELLOW);
			moreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_r, 0, 0);
			
			// The More page hides both the sort bar and the activity's tab bar.
			bottomBar.setVisibility(View.GONE);
			((HomeActivity) findActivity(this)).setTabBarVisible(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int selected) 
	{
		// Styles are applied first; then only the selected page is marked active and refreshed,
		// and the other pages are marked inactive.
		updateTabStyles(selected);
		Tab tab = tabs.get(selected);
		final HomeTabFragment hFrag = getHomeFragment();
		
		// A category page is looked up only when that category is configured; otherwise its
		// reference stays null.
		final CategoryFragment vFrag = categories.size() > 0 ? (CategoryFragment) pagerAdapter.findFragment(Tab.Videos.ordinal()) : null;
		final CategoryFragment gFrag = categories.size() > 1 ? (CategoryFragment) pagerAdapter.findFragment(Tab.Games.ordinal()) : null;
		final CategoryFragment mFrag = categories.size() > 2 ? (CategoryFragment) pagerAdapter.findFragment(Tab.Movies.ordinal()) : null;
		
		// handle all fragment resuming
		switch (tab) {
		case Home:
			if (hFrag != null) {
				hFrag.isActive = true;
				// The selected page's adapter is refreshed one second later through the
				// main-thread handler. The fragment is captured as final so the Runnable can use
				// it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hFrag.refreshAdapter();
					}
				}, 1000);
			}
			// contentLoaded is true only on the selected category page; every other category page
			// is reset to false.
			if (vFrag != null) vFrag.contentLoaded = false;
			if (gFrag != null) gFrag.contentLoaded = false;
			if (mFrag != null) mFrag.contentLoaded = false;
			break;
		case Videos:
			if (hFrag != null) hFrag.isActive = false;
			if (vFrag != null) {
				vFrag.contentLoaded = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						vFrag.refreshAdapter();
					}
				}, 1000);
			}
			if (gFrag != null) gFrag.contentLoaded = false;
			if (mFrag != null) mFrag.contentLoaded = false;
			break;
		case Games:
			if (hFrag != null) hFrag.isActive = false;
			if (vFrag != null) vFrag.contentLoaded = false;
			if (gFrag != null) {
				gFrag.contentLoaded = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gFrag.refreshAdapter();
					}
				}, 1000);
			}
			if (mFrag != null) mFrag.contentLoaded = false;
			break;
		case Movies:
			if (hFrag != null) hFrag.isActive = false;
			if (vFrag != null) vFrag.contentLoaded = false;
			if (gFrag != null) gFrag.contentLoaded = false;
			if (mFrag != null) {
				mFrag.contentLoaded = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFrag.refreshAdapter();
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
		
		// Logs the name of the newly selected tab, including More, which gets no refresh above.
		switch (tabs.get(selected)) {
		case Home:
			userActions.recordHome(Tab.Home.name());
			break;
		case Videos:
			userActions.recordHome(Tab.Videos.name());
			break;
		case Games:
			userActions.recordHome(Tab.Games.name());
			break;
		case Movies:
			userActions.recordHome(Tab.Movies.name());
			break;
		case More:
			userActions.recordHome(Tab.More.name());
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	/**
	 * Resets the bottom bar to its Featured look, the state that goes with the default filter,
	 * without changing the filter itself.
	 */
	private void highlightFeatured() {
		featuredText.setTextColor(findActivity(this).getResources().getColor(R.color.bottom_bar_yellow_text));
		featuredText.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
		newText.setTextColor(Color.WHITE);
		topText.setTextColor(Color.WHITE);
		forYouText.setTextColor(Color.WHITE);
		
		featuredText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured, 0, 0);
		newText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
		topText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
		forYouText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
	}

	/**
	 * Processes the results of the different async tasks.
	 */
	@Override
	public void onTaskResult(Object[] result) {
		// Results are routed by shape. A List comes from the home task with its page marker in
		// result[1]. A VersionInfo comes from the update check. A Map comes with a string tag in
		// result[1]. Other results are matched by a task's simple class name, in result[1] or, for
		// the cache task, in result[0].
		if(result[0] instanceof List) {
			HomeTabFragment frag =  (HomeTabFragment) 
					pagerAdapter.findFragment(Tab.Home.ordinal());
			if (frag != null) {
				// A marker of 0 replaces homeSections; any other marker appends the new sections
				// to the existing list, when there is one.
				int to = (Integer) result[1];
				@SuppressWarnings("unchecked")
				List<MediaDetails> list = (List<MediaDetails>)result[0];
				if (homeSections != null && to != 0) {
					homeSections.addAll(list);
				} else {
					homeSections = list;
				}
				// fetch channels if there are channel sections to fill
				boolean hasIds = !((HomeActivity) findActivity(this)).categoryIds.isEmpty();
				// Channels are fetched only when there are channel positions to fill and none are
				// already waiting in pendingUpdates.
				if (hasIds && (pendingUpdates.isEmpty())) loadChannels();
				
				getApplication(this).initialized = false;
				// Pending channel sections are merged before setSections, so the home page
				// receives the merged list.
				applyPendingUpdates();

				frag.setSections(homeSections, to);
			} else if ((Integer) result[1] == 0) {
				// the home tab isn't made yet: it takes these sections when it is
				homeSections = (List<MediaDetails>) result[0];
			}
			((HomeActivity) findActivity(this)).initBanner();
			// the home call's first page named a popup: fetch it, and its result shows the popup dialog
			if ((Integer) result[1] == 0 && Item.getInstance().popupId != 0) AsyncTaskRunner.executeTask(new FetchItemTask(getApplication(this), this), new Void[0]);
		}
		else if( result[0] instanceof VersionParser.VersionInfo ) {
			VersionParser.VersionInfo info = (VersionParser.VersionInfo)result[0];
			
			// fail cases:
			// 1. info == null
			// 2. info.latestVersion <= this version
			if( info != null && (info.latestVersion > getApplication(this).getVersionCode())) {
				updateUrl = info.appUri;
				updateVersionCode = info.latestVersion;
				mandatoryUpdate = info.mandatory;
				
				if (mandatoryUpdate) prefs.setUpdateVersionCode(updateVersionCode);
				String apkSize = prefs.apkSize = info.fileSize;
				SharedPreferences.Editor editor = prefs.prefs.edit();
				editor.putString("apkSize", apkSize);
				editor.commit();
				String msg = null;
				Resources res = findActivity(this).getResources();
				if(mandatoryUpdate) {
					showMandatoryUpdate(info.fileSize);
				} else {	
					AlertDialogFragment.DialogListener listener = this;
					msg = String.format(res.getString(R.string.update_chillx_msg), info.fileSize);
					AlertDialogFragment.newInstance(listener, res.getString(R.string.update_chillx), msg, res.getString(R.string.no), res.getString(R.string.yes), true)
					.show(getFragmentManager(), "updateAppDialog");
				}
			}
		} else if (result[0] instanceof Map) {
			// Tags are compared after trimming. A new map replaces the stored one unless it is
			// empty while a non-empty map is stored and the state is not FAILED. For example, a
			// stored map with three categories and an empty result while IDLE keeps the three
			// categories. Note that this check reads contentStatus.
			if (result[1].toString().trim().equals("TrendingTagApi")) {
				if (trendingMap == null || trendingMap.isEmpty() || (!((Map)result[0]).isEmpty()) || contentStatus == HostActivity.LoadState.FAILED) 
					trendingMap = (Map)result[0];
				for (int i = 0; i < categories.size(); i++) {
					CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i+1);
					if (frag != null) frag.onTagsLoaded(trendingMap.get(categories.get(i)));
				}
			} else if (result[1].toString().trim().equals("GetContentApi")) {
				if ((contentMap == null) || contentMap.isEmpty() || (!((Map)result[0]).isEmpty()) || contentStatus == HostActivity.LoadState.FAILED)
					contentMap = (Map)result[0];
				// A FAILED state is kept as it is. Otherwise the state becomes EMPTY for an empty
				// map and IDLE for a filled one.
				if (contentStatus != HostActivity.LoadState.FAILED)
					contentStatus = (contentMap.isEmpty()) ? HostActivity.LoadState.EMPTY : HostActivity.LoadState.IDLE;
				for (int i = 0; i < categories.size(); i++) {
					CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i+1);
					// Each category page gets only its own group from the map, which is null when
					// the map has no entry for it.
					if (frag != null) frag.onContentLoaded(contentMap.get(categories.get(i)), true);
				}
			} else if (result[1].toString().trim().equals("GetForYouApi")) {
				// For You results follow the same keep-or-replace rule, using forYouStatus, and
				// are pushed to the category pages the same way.
				if (forYouMap == null || forYouMap.isEmpty() || (!((Map)result[0]).isEmpty()) || forYouStatus == HostActivity.LoadState.FAILED)
					forYouMap = (Map)result[0];
				if (forYouStatus != HostActivity.LoadState.FAILED)
					forYouStatus = (forYouMap.isEmpty()) ? HostActivity.LoadState.EMPTY : HostActivity.LoadState.IDLE;
				for (int i = 0; i < categories.size(); i++) {
					CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i+1);
					if (frag != null) frag.onContentLoaded(forYouMap.get(categories.get(i)), true);
				}
			}
		} else if (result[1].equals(CreateUserTask.class.getSimpleName())) {
			// After the backend user is created, the mobile number is registered, but only when
			// the login succeeded and a number is known.
			if (prefs.isLoggedIn() && prefs.getMobileNumber() != null){
				AsyncTaskRunner.executeTask(new RegisterUserTask(getApplication(this), this,
						UserRegistrationRequest.RegistrationType.mobileNumber,
						this, false, null, null, prefs.buildQueryParams()), new Void[0]);
			}
		} else if (result[1].equals(FetchItemTask.class.getSimpleName())) {
			// process deferred action:  show the popup dialog
			Intent intent = new Intent(findActivity(this), PopupDialogActivity.class);
			// The fetched item is not passed along; the popup activity is started with an empty
			// intent.
			startActivity(intent);
		} else if (result[0].equals(CachedListTask.class.getSimpleName())) {
			@SuppressWarnings("unchecked")
			List<MediaDetails> list = (List<MediaDetails>)result[1];
			if( !list.isEmpty() ) {
				// The i-th cached section goes to the i-th channel position, and positions past
				// the end of the list are left out. For example, ids 2, 4, 6 with two sections
				// give pending entries 2 and 4.
				List<Integer> channelIds = ((HomeActivity) findActivity(this)).categoryIds;
				for (int i = 0; i < channelIds.size(); i++) {
					if (i < list.size()) {
						pendingUpdates.put(channelIds.get(i), list.get(i));
					}
				}
				applyPendingUpdates();
			}
		} else if (result[0] != null) {
			// Any other non-null result writes the stored mobile number back through
			// setMobileNumber.
			prefs.setMobileNumber(prefs.getMobileNumber());
		}
	}
	
	/** Puts the {@code pendingUpdates} into the home sections, as far as the sections are already loaded. */
	private void applyPendingUpdates() {
		if (!pendingUpdates.isEmpty()) {
			HomeTabFragment hFrag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
			// The count is taken before the loop, because each placed entry is removed from the
			// map. The TreeMap keeps firstKey at the lowest pending position.
			int size = pendingUpdates.size();
			for (int i = 0; i < size; i++) {
				// stop at the first position beyond the loaded sections
				int idx = pendingUpdates.firstKey();
				// Positions are 1-based. For example, with pending 2 and 5 and three loaded
				// sections, 2 replaces index 1 and redraws adapter position 2, while 5 waits for a
				// later home result to append more sections.
				if (pendingUpdates.firstKey() <= homeSections.size()) {
					MediaDetails section = pendingUpdates.get(pendingUpdates.firstKey());
					homeSections.set(idx-1, section);
					pendingUpdates.remove(pendingUpdates.firstKey());
					if (hFrag != null) hFrag.adapter.notifyItemChanged(idx+1-1);
				} else break;
			}
		}
	}
	
	/**
	 * Gives a category page whatever is already loaded. A missing group is passed with the true
	 * flag and a found one with false. Nothing is passed for content while contentMap is null; the
	 * page then receives it from onTaskResult.
	 */
	public void loadCategory(CategoryFragment frag, MediaItem.ContentCategory category) {
		if (contentMap != null) {
			CategoryGroup cat = contentMap.get(category);
			if (cat == null) {
				frag.onContentLoaded(cat, true);
			} else frag.onContentLoaded(cat, false);
		}
		if (trendingMap != null) frag.onTagsLoaded(trendingMap.get(category));
	}

	@Override
	public void onPositiveClick(String tag, int data) {
		// nothing to do here
	}

	@Override
	public void onPositiveDismiss(String tag) {
		// Both update prompts use this tag. Dismissing through this path closes the prompt, and
		// for a mandatory update it also finishes the activity.
		if(tag.equals("updateAppDialog")) {
			android.support.v4.app.DialogFragment alertdialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("updateAppDialog");
			if( alertdialog != null ) { 
				alertdialog.dismiss();
				// a mandatory update cannot be skipped, so close the app
				if(mandatoryUpdate)
					findActivity(this).finish();
			}
		}
	}

	@Override
	public void onNegativeClick(String tag, int data) {
		// nothing to do here		
	}

	@Override
	public void onNegativeDismiss(String tag) {
		// This path acts on the update. Without a download URL it opens the store listing in the
		// store app, or the store's web page when no activity can handle the store link; otherwise
		// it queues the APK download and stores the download id on the application.
		if(tag.equals("updateAppDialog")) {
			if(updateUrl == null) {
				// no download URL, so launch the market page
				String appPackageName = getApplication(this).getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			} else {
				getApplication(this).setDownloadAppId(DownloadHelper.enqueueDownload(getApplication(this),
						updateUrl,updateVersionCode));
			}
			android.support.v4.app.DialogFragment alertdialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("updateAppDialog");
			// if this is a mandatory update, the dialog stays open
			if(alertdialog != null && !mandatoryUpdate) alertdialog.dismiss();				
		}
	}
	
	// Make it easier for other components to switch tabs without the user interaction code being triggered
	public void showHomeTab() {
		// Setting the page that is already shown fires no onPageSelected, so the tab styles are
		// applied directly here.
		pager.setCurrentItem(Tab.Home.ordinal());
		updateTabStyles(Tab.Home.ordinal());
	}
		
	/**
	 * The parameter name reads inverted: true hides the bar and false shows it.
	 */
	public void setBottomBarVisible(boolean hide) {
		// the bottom bar is never changed on the 'home' and 'more' tabs
		int index = pager.getCurrentItem();
		// The current page is compared against the Home and More ordinals, so the bar keeps its
		// state on those pages.
		if (index == Tab.Home.ordinal() || index == Tab.More.ordinal()) return;
		if (hide) {
			bottomBar.setVisibility(View.GONE);
		} else 
			bottomBar.setVisibility(View.VISIBLE);
		
	}
	
	public void setHomeLoading(int state, boolean onlySection) {
		
		// A state of VISIBLE marks a failure. Without onlySection it fails the primary content;
		// with it, it fails the section content and clears the empty progress row. The offline
		// view appears only once both have failed.
		HomeTabFragment frag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());

		if(frag!=null) {
			if (state == View.VISIBLE) {
				if (frag.noInternetView != null) {
					if(!onlySection) {
						((BaseNavigationActivity) findActivity(frag)).hideProgress();
						frag.primaryState = HostActivity.LoadState.FAILED;
						if (frag.secondaryState == HostActivity.LoadState.FAILED) frag.showOffline();
					} else {
						frag.adapter.showEmptyProgress = false;
						frag.adapter.notifyItemChanged(0);
						frag.secondaryState = HostActivity.LoadState.FAILED;
						if (frag.primaryState == HostActivity.LoadState.FAILED) frag.showOffline();
					}
				} else frag.showContent();
			} else {
				// Any other state resets both load states to IDLE without changing the views.
				frag.primaryState = HostActivity.LoadState.IDLE;
				frag.secondaryState = HostActivity.LoadState.IDLE;
			}
		}
	}
	
	private void showMandatoryUpdate(String filesize) {
		AlertDialogFragment.DialogListener listener = this;
		// The APK size is formatted into the message. The same dialog tag is used so the dismiss
		// handlers can find this prompt.
		String msg = String.format(findActivity(this).getResources().getString(R.string.update_chillx_mandatory_msg), filesize);
		String title = findActivity(this).getResources().getString(R.string.update_chillx);
		String exit = findActivity(this).getResources().getString(R.string.exit);
		String update = findActivity(this).getResources().getString(R.string.update);
		AlertDialogFragment.newInstance(listener, title, msg, exit, update, false).show(getFragmentManager(), "updateAppDialog");
	}
	
	/**
	 *  Updates the no internet status of all the category fragments.
	 */
	public void updateStatus(int visibility) {
		// VISIBLE marks both category states FAILED. Any other value recomputes each state as
		// LOADING while its task is running and IDLE otherwise, then passes the visibility to
		// every created category page.
		if(View.VISIBLE==visibility) {			
			contentStatus = HostActivity.LoadState.FAILED;
			forYouStatus = HostActivity.LoadState.FAILED;
		} else {
			contentStatus = (trendingTask != null && trendingTask.getStatus() == AsyncTask.Status.RUNNING) ? HostActivity.LoadState.LOADING : HostActivity.LoadState.IDLE;
			forYouStatus = (forYouTask != null && forYouTask.getStatus() == AsyncTask.Status.RUNNING) ? HostActivity.LoadState.LOADING : HostActivity.LoadState.IDLE;
		}
		for (int i = 0; i < categories.size(); i++) {
			CategoryFragment frag = (CategoryFragment) pagerAdapter.findFragment(i+1);
			if(frag!=null) frag.setNoInternetVisibility(visibility);
		}
	}
	
	/**
	 * Returns null while the home page has not been created.
	 */
	public HomeTabFragment getHomeFragment() {
		HomeTabFragment frag = (HomeTabFragment) pagerAdapter.findFragment(Tab.Home.ordinal());
		return (frag != null) ? frag : null;
	}
	
	private static void setTabIcon(TextView tabTxtVw, ContentCategory cat, boolean tabSelected) {
		// Each known category has a white and a selected icon; for any other category the button's
		// icon is left unchanged.
		switch (cat) {
		case movie:
			if (tabSelected) {
				tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_r, 0, 0);
			} else tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.movies_nav_w, 0, 0);
			break;
		case video:
			if (tabSelected) {
				tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_r, 0, 0);
			} else tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videos_w, 0, 0);
			break;
		
		case games:
			if (tabSelected) {
				tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_r, 0, 0);
			} else tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gamepad_w, 0, 0);
			break;	
		case shortmovies:
			if (tabSelected) {
				tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortmovies_r, 0, 0);
			} else tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortmovies_w, 0, 0);
			break;	
		case applications:
			if (tabSelected) {
				tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_tab_r, 0, 0);
			} else tabTxtVw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apps_tab_w, 0, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate before the fragment is destroyed.
		broadcastManager.unregisterReceiver(eventReceiver);
		super.onDestroy();
	}
}
