/*
 * Lists media items page by page from one of four sources picked by the callType argument, next to
 * a horizontal strip of trending tags. onActivityCreated starts the first page load and the
 * trending request. Every task reports back to onTaskResult, which tells trending tags from item
 * pages by the second result value and appends pages to the items list that MoreAdapter shows.
 * setupLayoutManager toggles between a two-column grid and a vertical list, each with an
 * EndlessScrollListener that advances page and calls startLoadTask while hasMore holds. A local
 * broadcast receiver copies updated ageRating values into listed items.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.adapter.CategoryTrendingAdapter;
import com.solnoto.chillx.adapter.MoreAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.MediaCollection;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ItemLoadTask;
import com.solnoto.chillx.tasks.PackTask;
import com.solnoto.chillx.tasks.PagedFetchTask;
import com.solnoto.chillx.tasks.PagedFetchTask2;
import com.solnoto.chillx.tasks.TrendingTagTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.view.EndlessScrollListener;
import com.solnoto.chillx.view.GridIncludeEdgeDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {
	private static final String TAG = MoreFragment.class.getSimpleName();

	private int contentId;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver commentReceiver;

	private ImageView tagIcon;
	private String tagUrl;
	RecyclerView gameList;

	private ProgressBar progressBar;
	private TextView titleText;

	private ImageView listIcon;

	private RecyclerView trendingList;

	private RelativeLayout trendingContainer;

	private CategoryTrendingAdapter trendingAdapter;
	private ImageView downArrow;
	private LinearLayout noDataLayout;
	/**
	 * Last started load task; refreshContent starts another only when this is null or FINISHED, so
	 * loads from that path don't overlap.
	 */
	private AsyncTask loadTask;
	private String keyword;
	private LinearLayoutManager trendingLayoutManager;
	private GridIncludeEdgeDecoration spacingDecoration;
	private List<ContentInfo> trendingTags;
	boolean atEnd;
	/**
	 * Target position for the down-arrow button. It starts at 5 and is overwritten by the scroll
	 * listeners of both the item list and the trending strip.
	 */
	int lastVisible = 5;
	/**
	 * First visible position, used to bring the list back to the same item after switching between
	 * grid and list.
	 */
	int firstVisible = 0;
	private Button backButton;
	/**
	 * False at first, so the first setupLayoutManager call in onCreateView builds the grid, and
	 * each later call flips the mode.
	 */
	private boolean isGridMode;

	private String subtitle;





	private MediaItem.ContentCategory contentType;
	private int contentTypeId;
	private int categoryId;
	private int offerId;
	/**
	 * Defaults to NoPack; only callType 4 replaces it from the arguments.
	 */
	private MediaItem.PackType packType = MediaItem.PackType.NoPack;
	private int callType;

	private EndlessScrollListener gridScrollListener, listScrollListener;

	MoreAdapter gameAdapter;
	private View rootView;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		subtitle = args.getString("subtitle");
		// callType picks which argument is read here and which task startLoadTask builds: 1 is
		// category, 2 is keyword with a tag icon, 3 is offer and 4 is pack. Any other value reads
		// nothing extra here but still loads by offerId in startLoadTask.
		callType = args.getInt("callType");
		if(callType==1) {
			categoryId = args.getInt("categoryId");

		}else if(callType==3){
			offerId = args.getInt("offerId");
		}else if(callType==4){
			packType = (MediaItem.PackType) args.getSerializable("packType");
		}else if(callType==2) {
			tagUrl = args.getString("tagUrl");
			keyword = args.getString("keyword");
		}

		// contentType is set only when contentTypeId is passed, and callType 1 needs it because
		// startLoadTask reads contentType.id.
		if (args.containsKey("contentTypeId")) {
			contentTypeId = args.getInt("contentTypeId", 0);
			contentType = MediaItem.ContentCategory.fromId(contentTypeId);
		}


		// Created before any view exists, so the receiver, the adapter and onTaskResult all share
		// this one list for the fragment's life.
		this.items = new ArrayList<MediaItem>();
		contentId = args.getInt("contentID");

        /*
		 * Keep the listed items in sync when comments are added or deleted
		 */
		broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
		commentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Matches on file id and stops at the first hit. Only ageRating is copied from the
				// broadcast record, and only that row is redrawn.
				final MediaItem record = (MediaItem) intent.getSerializableExtra("record");
				for (MediaItem item : items) {
					if (item.getFileId() == record.getFileId()) {
						// Update the existing record
						item.ageRating = record.ageRating;
						gameAdapter.notifyItemChanged(items.indexOf(item));
						break;
					}
				}
			}
		};
		IntentFilter player_event_filter = new IntentFilter();
		player_event_filter.addAction("commentAdded");
		player_event_filter.addAction("commentDeleted");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the fragment rather than its view.
		broadcastManager.registerReceiver(commentReceiver, player_event_filter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		gameList = (RecyclerView) rootView.findViewById(R.id.rvGameList);

		trendingContainer = (RelativeLayout) rootView.findViewById(R.id.rlTrendingContaners);

		trendingList = (RecyclerView) rootView.findViewById(R.id.rvTrending);
		trendingList.setHorizontalScrollBarEnabled(false);
		trendingLayoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
		trendingLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		trendingList.setLayoutManager(trendingLayoutManager);

		noDataLayout = (LinearLayout) rootView.findViewById(R.id.linearNoData);
		backButton = (Button) rootView.findViewById(R.id.btnGoBack);
		backButton.setOnClickListener(this);

		noDataLayout.setVisibility(View.GONE);

		titleText = (TextView) rootView.findViewById(R.id.txtGameTitle);
		tagIcon = (ImageView) rootView.findViewById(R.id.tagIcon);

		// tagUrl is set only for callType 2, so the icon stays hidden for other sources, and an
		// empty URL shows the placeholder drawable with no network load.
		if (tagUrl != null) {
			tagIcon.setVisibility(View.VISIBLE);
			if (tagUrl != null && !tagUrl.isEmpty()) {
				com.squareup.picasso.Picasso.with(ActivityUtils.findApplication(this)).load(tagUrl)
						.placeholder(R.drawable.wallpapers_scalable).into(tagIcon, null);
			} else {
				tagIcon.setImageResource(R.drawable.wallpapers_scalable);
			}
		}
		listIcon = (ImageView) rootView.findViewById(R.id.imgvwListIcon);
		listIcon.setImageResource(R.drawable.listing_gray);
		downArrow = (ImageView) rootView.findViewById(R.id.imgvwDownArrow);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarInitial);


		// Optimize the layout
		gameList.setHasFixedSize(true);

		titleText.setText(subtitle);
		listIcon.setOnClickListener(this);
		downArrow.setOnClickListener(this);

		// With isGridMode still false, this call sets up the grid layout and its scroll listener.
		setupLayoutManager();

		trendingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Writes the trending strip's last visible position into the same lastVisible
				// field that the down arrow uses for the item list.
				lastVisible  = layoutManager.findLastVisibleItemPosition();
			}
		});

		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A null adapter marks the first creation. When only the view is rebuilt, the existing
		// adapters and loaded items are reattached without a new load.
		if (gameAdapter == null) {
			startLoadTask();
			// Trending tags are requested by category when one was given, otherwise by keyword.
			if (categoryId != 0) {
				AsyncTaskRunner.executeTask(
						new TrendingTagTask((ChillX) ActivityUtils.findActivity(this).getApplicationContext(), this,contentTypeId, categoryId));
			} else {
				AsyncTaskRunner.executeTask(new TrendingTagTask((ChillX) ActivityUtils.findActivity(this).getApplicationContext(), this,keyword,contentTypeId));
			}

			gameList.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			// Create adapter
			gameAdapter = new MoreAdapter(this, items, isGridMode);
			trendingAdapter = new CategoryTrendingAdapter(this);

		}
		gameList.setAdapter(gameAdapter);
		trendingList.setAdapter(trendingAdapter);

	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshContent();
	}

	public final void refreshContent() {
		if (gameAdapter != null) {
			gameAdapter.notifyDataSetChanged();
		}
		// The list listener exists only after the layout has been toggled once, so no reset
		// happens before that. Afterwards only the listener of the current mode is reset.
		if (gridScrollListener != null && listScrollListener != null) {
			if (isGridMode) {
				gridScrollListener.reset();
			} else {
				listScrollListener.reset();
			}
		}
		// Reloads only when nothing is listed and no load is running, such as after an empty first
		// page, and it reuses the current page value.
		if (items.isEmpty()
				&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
			gameList.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			startLoadTask();
		}
		if (gameAdapter != null) {
			gameAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgvwListIcon: {
				// The icon is picked from the mode before the toggle, so it ends up showing the
				// mode the next tap switches to. When lastVisible is -1 the icon is left
				// unchanged, but the layout still toggles.
				if (lastVisible != -1) {
					if(isGridMode){
						listIcon.setImageResource(R.drawable.grid_gray);
					}else{
						listIcon.setImageResource(R.drawable.listing_gray);
					}
				}
				setupLayoutManager();
				gameList.scrollToPosition(firstVisible);
				break;
			}
			case R.id.imgvwDownArrow:
				if (gameAdapter!=null) {
					// The cast works in both modes because GridLayoutManager extends
					// LinearLayoutManager.
					firstVisible =((LinearLayoutManager)gameList.getLayoutManager()).findFirstVisibleItemPosition();
				}
				// Advances the target while it is within the adapter count, so 5 becomes 10 in
				// grid mode or 8 in list mode. Once it passes the count the arrow is hidden and
				// the scroll goes to the unchanged target.
				if (lastVisible <= gameAdapter.getItemCount()) {
					if (isGridMode) {
						lastVisible = lastVisible + 5;
					} else {
						lastVisible = lastVisible + 3;
					}
				}else{
					downArrow.setVisibility(View.GONE);
				}
				gameList.smoothScrollToPosition(lastVisible);
				break;
			case R.id.btnGoBack:
				ActivityUtils.findActivity(this).onBackPressed();
				break;

		}
	}

	/**
	 * Cleared when a page returns fewer than 10 items or when a pack load starts, and the scroll
	 * listeners stop loading once it is false.
	 */
	boolean hasMore = true;
	/**
	 * 1-based page number, set by the scroll listeners and turned into a start index by
	 * getStartIndex.
	 */
	int page = 1;
	@SuppressWarnings("unchecked")
	@Override
	public final void onTaskResult(Object[] values) {

		if (values[1] instanceof Integer) {
			// The second value is the load status. Status 1 or 4 means the result's items are
			// MediaItems, and any other status means a list of MediaCollection whose first entry
			// holds the items.
			int status = Integer.parseInt(values[1].toString());

			List<MediaItem> newItems = new ArrayList<MediaItem>();

			if(status==1||status==4) {
				PagedResult result = (PagedResult) values[0];
				newItems.addAll(result.items);
				// The trending strip appears only once a loaded page reports more results.
				if(result.hasMore)
					trendingContainer.setVisibility(View.VISIBLE);
			}else{
				PagedResult result = (PagedResult) values[0];
				List<MediaCollection>list = result.items;
				if(list.size()>0){
					MediaCollection media = list.get(0);
					newItems = media.items;
					if(result.hasMore)
						trendingContainer.setVisibility(View.VISIBLE);
				}
			}

			gameAdapter.showProgress = false;
			progressBar.setVisibility(View.GONE);
			gameList.setVisibility(View.VISIBLE);

			if (newItems.size() > 0) {

				items.addAll(newItems);
				// One row beyond the data, which the grid span lookup gives the full width.
				gameAdapter.itemCount = items.size()+1;
				gameAdapter.cardMode = isGridMode;
				gameAdapter.notifyDataSetChanged();
			}

			if (items.isEmpty()) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
			}

			// Turn grid view on if there is data available
			if (NetworkUtils.isNetworkConnected(ActivityUtils.findApplication(this))) {
				if (items.size() > 0) {
					gameList.setVisibility(View.VISIBLE);

				} else {
					gameList.setVisibility(View.GONE);
				}
			}

			// Fewer than 10 new items, including an empty page, ends paging.
			if(newItems.size()<10)
				hasMore = false;
			
		} else if(values.length > 1 && values[1].toString().trim().equals("TrendingTagApi")){
			trendingTags = (List<ContentInfo>) values[0];
			trendingAdapter.setItems(trendingTags);
			trendingAdapter.notifyDataSetChanged();
		}else {
			super.onTaskResult(values);
		}
	}

	private void setupLayoutManager() {
		if (isGridMode) {
			// Currently grid, so this switches to a vertical list, dropping the grid spacing and
			// the grid scroll listener before the list listener is added.
			final LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			gameList.setLayoutManager(layoutManager);
			gameList.removeItemDecoration(spacingDecoration);
			gameList.removeOnScrollListener(gridScrollListener);
			isGridMode = false;
			// Built with the current page so paging carries on from where the other mode stopped.
			listScrollListener = new EndlessScrollListener(layoutManager, page, 5) {

				@Override
				public void onPositionScrolled(int scrollPosition) {
					if (scrollPosition != -1) {
						lastVisible = scrollPosition;
						firstVisible = ((LinearLayoutManager) gameList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
					}
				}

				@Override
				public void onLoadMore(int pagePosition) {
					if (pagePosition != -1) {
						page = pagePosition;
						if(hasMore)
							startLoadTask();
					}
				}

			};
			gameList.addOnScrollListener(listScrollListener);
		} else {
			// The list listener and any earlier spacing decoration are removed first, so repeated
			// toggles don't stack decorations or listeners.
			gameList.removeItemDecoration(spacingDecoration);
			gameList.removeOnScrollListener(listScrollListener);
			// Two columns per row
			final GridLayoutManager gridLayoutManager = new GridLayoutManager(ActivityUtils.findActivity(this), 2);
			spacingDecoration = new GridIncludeEdgeDecoration(
					ActivityUtils.findResources(this).getDimensionPixelSize(
							R.dimen.cvGameInfo_column_spacing_fragment_game));
			gameList.addItemDecoration(spacingDecoration);
			gameList.setLayoutManager(gridLayoutManager);
			// Items take one column; the last item, or any item while the list is empty, spans both
			gridLayoutManager
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With 10 items itemCount is 11, so positions 0 to 9 take one column and
					// position 10, the extra row, takes both.
					if (items != null && items.size() > 0
							&& position != gameAdapter.itemCount - 1) {
						return 1;
					}
					return 2;
				}
			});
			isGridMode = true;
			gridScrollListener = new EndlessScrollListener(gridLayoutManager,page, 5) {

				@Override
				public void onLoadMore(int pagePosition) {
					if (pagePosition != -1) {
						page = pagePosition;
						if(hasMore)
							startLoadTask();
					}
				}

				@Override
				public void onPositionScrolled(int scrollPosition) {
					if (scrollPosition != -1) {
						// atEnd becomes true when the scroll position reaches the adapter's last
						// row.
						if (scrollPosition >= gameAdapter.getItemCount() - 1) {
							atEnd = true;
						} else {
							atEnd = false;
						}
						firstVisible = ((LinearLayoutManager) gameList
								.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
						lastVisible = scrollPosition;
					}
				}

			};
			gameList.addOnScrollListener(gridScrollListener);
		}
		// Modify adapter
		if (gameAdapter != null) {
			gameAdapter.cardMode = isGridMode;
			gameAdapter.notifyDataSetChanged();
		}
	}

	private int getStartIndex() {
		// Pages hold 10 items and are 1-based, so page 1 starts at 1, page 2 at 11 and page 3 at
		// 21.
		return page * 10 - 9;
	}

	private int pageSize = 9;

	ArrayList<MediaItem> items;

	/**
	 * Turns on the adapter's progress row, then builds the task for the current callType, and
	 * every task reports back to this fragment's onTaskResult.
	 */
	final void startLoadTask() {
		if (gameAdapter != null) {
			gameAdapter.showProgress = true;
		}
		if(callType==1){
			loadTask = new PagedFetchTask2(ActivityUtils.findApplication(this),  this,contentType.id,categoryId, getStartIndex(),contentId);
			AsyncTaskRunner.executeTask(loadTask);
		}else if(callType ==2){
			loadTask = new PagedFetchTask(ActivityUtils.findApplication(this),this,keyword, getStartIndex(),contentTypeId,contentId);
			AsyncTaskRunner.executeTask(loadTask);
		}else if(callType==4){
			loadTask = new PackTask(ActivityUtils.findApplication(this), this,packType);
			// Pack lists arrive in one load, so paging is switched off before the task runs.
			hasMore = false;
			AsyncTaskRunner.executeTask(loadTask);
		} else {
			// Covers callType 3 and any value not matched above.
			loadTask = new ItemLoadTask(ActivityUtils.findApplication(this),this, offerId,getStartIndex());
			AsyncTaskRunner.executeTask(loadTask);
		}
	}

	@Override
	public final void onDestroy() {
		// View references are cleared before the receiver registered in onCreate is removed.
		unbindViews(rootView);
		broadcastManager.unregisterReceiver(commentReceiver);
		super.onDestroy();
	}

	/**
	 * Helper method that scans the view hierarchy below the provided view to
	 * "unwind" the resources associated with each view. This is a memory leak
	 * protection method that is called when the fragment's view is destroyed.
	 */
	private void unbindViews(View view) {
		// Clearing the background drawable's callback stops the drawable from holding a reference
		// to the view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView subclasses are skipped because their removeAllViews throws
		// UnsupportedOperationException. RecyclerView is not an AdapterView, so it is emptied too.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}



}
