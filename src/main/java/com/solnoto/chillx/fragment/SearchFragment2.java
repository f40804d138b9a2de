/*
 * Fetches the full list of content items once, keeps it in allItems, and shows only the items of
 * the selected category tab through filteredItems and a RecyclerView adapter. onCreateView binds
 * the views and styles the video tab, and onActivityCreated creates the lists and the adapter
 * once. onResume starts the fetch when nothing is loaded and no fetch is running, and onTaskResult
 * appends the results and filters again. Tab changes call filterByCategory, which rebuilds
 * filteredItems in place from allItems. A scroll listener and the scroll-up image give a quick way
 * back to the top.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;
import static com.solnoto.chillx.util.FragmentUtils.getApplication;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.SearchResultsAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem.ContentCategory;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchListTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

// Search fragment that filters the fetched items by category tab

public class SearchFragment2 extends BaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ItemsCallback {

	private static final String TAG = SearchFragment2.class.getSimpleName();

	/**
	 * Package-private so that ScrollListener can read the layout manager and show or hide
	 * scrollUpButton.
	 */
	RecyclerView recyclerView;
	ImageView scrollUpButton;

	private SearchResultsAdapter adapter;

	private RadioGroup radioGroup;
	private RadioButton gameButton, appsButton, movieButton, videoButton,
			channelsButton;
	private ProgressBar progressBar;
	private TextView noContentView;

	private ArrayList<ContentInfo> allItems;
	/**
	 * The adapter holds this same list, so filterByCategory clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<ContentInfo> filteredItems;
	/**
	 * Kept so that onResume does not start a second fetch while this one is still pending or
	 * running.
	 */
	private FetchListTask fetchTask;
	/** Category last passed to filterByCategory; new results are filtered by it. */
	private int currentCategory = ContentCategory.video.id;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_first_search_layout, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSearch1);

		radioGroup = (RadioGroup) rootView.findViewById(R.id.includeBottom1);

		videoButton = (RadioButton) rootView.findViewById(R.id.rbtnvwVideo);
		videoButton.setTypeface(ViewUtils.loadTypeface(findActivity(this),
				"helvetica_bold.ttf"));

		gameButton = (RadioButton) rootView.findViewById(R.id.rbtnvwGame);
		gameButton.setTypeface(ViewUtils.loadTypeface(findActivity(this),
				"helvetica_bold.ttf"));

		channelsButton = (RadioButton) rootView
				.findViewById(R.id.rbtnvwChannels);
		channelsButton.setTypeface(ViewUtils.loadTypeface(findActivity(this),
				"helvetica_bold.ttf"));

		movieButton = (RadioButton) rootView.findViewById(R.id.rbtnvwMovies);
		movieButton.setTypeface(ViewUtils.loadTypeface(findActivity(this),
				"helvetica_bold.ttf"));

		appsButton = (RadioButton) rootView.findViewById(R.id.rbtnvwApps);
		appsButton.setTypeface(ViewUtils.loadTypeface(findActivity(this),
				"helvetica_bold.ttf"));

		scrollUpButton = (ImageView) rootView.findViewById(R.id.imgScrollUp);

		noContentView = (TextView) rootView
				.findViewById(R.id.txtFirsSerachNoContent);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		scrollUpButton.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(
				findActivity(this)));
		recyclerView.addOnScrollListener(new ScrollListener(SearchFragment2.this));
		// Only restyles the tabs; no filtering here, because the item lists are not created until
		// onActivityCreated(Bundle).
		selectVideoTab();
		
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter and the lists are created only while the adapter is null, so they outlive
		// view recreation; each new RecyclerView is attached to the existing adapter.
		if (adapter == null) {
			allItems = new ArrayList<ContentInfo>();
			filteredItems = new ArrayList<ContentInfo>();

			adapter = new SearchResultsAdapter(SearchFragment2.this,	filteredItems);
		}
		recyclerView.setAdapter(adapter);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Example: on the first resume allItems is empty and fetchTask is null, so a fetch starts;
		// a later resume skips the fetch when items are loaded or when the task is not yet
		// FINISHED.
		if ((allItems == null || allItems.isEmpty())
				&& (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED)) {
			progressBar.setVisibility(View.VISIBLE);
			noContentView.setVisibility(View.GONE);

			// fetch all items that are available
			fetchTask = new FetchListTask(getApplication(this), this);
			// Results arrive in onTaskResult, because this fragment is passed as the
			// ItemsCallback.
			AsyncTaskRunner.executeTask(fetchTask, new Void[0]);
		}
		((HostActivity) getActivity())
				.updateLeftNavSelection();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The channels button has no case here, so checking it leaves the list and the tab colors
		// unchanged.
		switch (checkedId) {
		case R.id.rbtnvwApps:
			filterByCategory(ContentCategory.applications.id);

			// Each tab case colors the checked tab yellow with its _r icon and every other tab
			// white with its _w icon; the video case reuses selectVideoTab to do the same.
			videoButton.setTextColor(Color.WHITE);
			gameButton.setTextColor(Color.WHITE);
			movieButton.setTextColor(Color.WHITE);
			appsButton.setTextColor(Color.YELLOW);
			channelsButton.setTextColor(Color.WHITE);

			videoButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.videos_w, 0, 0);
			gameButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.gamepad_w, 0, 0);
			movieButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.movies_nav_w, 0, 0);
			appsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.apps_nav_r, 0, 0);
			channelsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.channel_w, 0, 0);
			break;

		case R.id.rbtnvwGame:
			filterByCategory(ContentCategory.games.id);

			videoButton.setTextColor(Color.WHITE);
			gameButton.setTextColor(Color.YELLOW);
			movieButton.setTextColor(Color.WHITE);
			appsButton.setTextColor(Color.WHITE);
			channelsButton.setTextColor(Color.WHITE);

			videoButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.videos_w, 0, 0);
			gameButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.gamepad_r, 0, 0);
			movieButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.movies_nav_w, 0, 0);
			appsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.apps_nav_w, 0, 0);
			channelsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.channel_w, 0, 0);
			break;

		case R.id.rbtnvwMovies:
			filterByCategory(ContentCategory.movie.id);

			videoButton.setTextColor(Color.WHITE);
			gameButton.setTextColor(Color.WHITE);
			movieButton.setTextColor(Color.YELLOW);
			appsButton.setTextColor(Color.WHITE);
			channelsButton.setTextColor(Color.WHITE);

			videoButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.videos_w, 0, 0);
			gameButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.gamepad_w, 0, 0);
			movieButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.movies_nav_r, 0, 0);
			appsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.apps_nav_w, 0, 0);
			channelsButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.channel_w, 0, 0);
			break;

		case R.id.rbtnvwVideo:
			filterByCategory(ContentCategory.video.id);

			selectVideoTab();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgScrollUp:
			recyclerView.scrollToPosition(0);
			break;
		}
	}

	@Override
	public final void onTaskResult(Object[] result) {
		// If the first result is not a List, allItems and the shown list stay unchanged and only
		// the progress bar is hidden.
		if (result[0] instanceof List<?>) {
			ArrayList<ContentInfo> items = (ArrayList<ContentInfo>) result[0];
			// Results are appended rather than replacing the old ones, so a second fetch adds to
			// what is already loaded.
			allItems.addAll(items);
			// New items are appended to allItems, then shown filtered to the category last
			// selected.
			filterByCategory(currentCategory);
		}

		// Hidden whether or not the result held items, so the loading state ends in either case.
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the text colors and top icons; the RadioGroup's checked state and the list are
	 * left as they are.
	 */
	private void selectVideoTab() {
		videoButton.setTextColor(Color.YELLOW);
		gameButton.setTextColor(Color.WHITE);
		movieButton.setTextColor(Color.WHITE);
		appsButton.setTextColor(Color.WHITE);
		channelsButton.setTextColor(Color.WHITE);

		videoButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.videos_r, 0, 0);
		gameButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.gamepad_w, 0, 0);
		movieButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.movies_nav_w, 0, 0);
		appsButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.apps_nav_w, 0, 0);
		channelsButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.channel_w, 0, 0);
	}

	private void filterByCategory(int category) {
		// Recorded first so that results arriving later in onTaskResult are filtered by the same
		// category.
		currentCategory = category;
		filteredItems.clear();

		for (int i = 0; i < allItems.size(); i++) {
			// Each item's title must hold an integer category id, or Integer.parseInt throws
			// NumberFormatException. Example: with titles "3", "5", "3" and category 3, the first
			// and third items go into filteredItems.
			int itemCategory = Integer.parseInt(allItems.get(i).title);
			if (itemCategory == category)
				filteredItems.add(allItems.get(i));
		}

		// An empty result, including one before any fetch has finished, replaces the list with the
		// no-content text.
		if (filteredItems.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			noContentView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			noContentView.setVisibility(View.GONE);
		}
		// The adapter reads filteredItems directly, so one full notify after the rebuild redraws
		// it.
		adapter.notifyDataSetChanged();
	}
}
