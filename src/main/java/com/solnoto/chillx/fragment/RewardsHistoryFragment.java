/*
 * Lists the user actions for one reward. The reward id and title come from the fragment arguments.
 * On first activity creation, the locally stored Liked or Saved actions are loaded, depending on
 * the id, and then UserHistorySyncTask is started. onResume starts the task again when the list is
 * still empty and no task is running. onTaskResult hides the host progress and appends the task's
 * list, or shows the no-data view if nothing is loaded at all.
 */
package com.solnoto.chillx.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.RewardsHistoryAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.UserHistorySyncTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Shows rewards history.
 */
public class RewardsHistoryFragment extends BaseFragment implements
		View.OnClickListener, ItemsCallback {

	private static final String TAG27 = RewardsHistoryFragment.class
			.getSimpleName();

	private RecyclerView historyList;
	private RewardsHistoryAdapter adapter = null;
	/**
	 * This same list instance is assigned to adapter.items, so appending here and notifying
	 * updates the rows.
	 */
	private List<UserAction> historyItems = new ArrayList<UserAction>();

	public String rewardPoints;
	/**
	 * Stays 0 when the arguments lack "reward_id", which selects no local items and still passes 0
	 * to the sync task.
	 */
	private int rewardId;
	private Button backButton;
	private UserHistorySyncTask loadTask;
	private String title;
	private LinearLayout noDataView;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// The points and title are read only when the id key is present. Otherwise the title
			// stays null.
			if (getArguments().containsKey("reward_id")) {
				rewardId = getArguments().getInt("reward_id");
				rewardPoints = getArguments().getString("reward_points");
				title = getArguments().getString("rewardHistoryTitle");
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_rewards_history, container,
				false);

		historyList = (RecyclerView) rootView.findViewById(R.id.rvRewardsMovies);
		noDataView = (LinearLayout) rootView.findViewById(R.id.linearNoData);

		backButton = (Button) rootView.findViewById(R.id.btnGoBack);
		backButton.setOnClickListener(this);

		historyList.setLayoutManager(new LinearLayoutManager(ActivityUtils.getActivity(this)));
		historyList.setItemAnimator(new DefaultItemAnimator());

		// set title text
		titleText = (TextView) rootView.findViewById(R.id.txtTitle);
		titleText.setText(title);

		int horizontalSpacing = ActivityUtils.getActivity(this).getResources()
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_side);
		int topSpacing = ActivityUtils.getActivity(this).getResources()
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_up);
		int downSpacing = ActivityUtils.getActivity(this).getResources()
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_down);
		// The fifth argument is 0 here, where ProfileItemsFragment passes its top spacing.
		ListSpacingDecoration spacing = new ListSpacingDecoration(
				horizontalSpacing,topSpacing,horizontalSpacing,downSpacing,0,downSpacing);
		historyList.addItemDecoration(spacing);


		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (adapter == null) {
			adapter = new RewardsHistoryAdapter(ActivityUtils.getApplication(this), this);

			// 7 = Liked, 8 = Saved
			if (rewardId == 7) {
				UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
				Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> items = prefs.getActionManager()
						.getActionsByType(UserAction.ActionType.Liked);

				if (items != null) {
					// Copies the "all" set, so this list covers every category of liked actions.
					historyItems.addAll(items.get(ProfileItemsFragment.ProfileCategory.all));
				}

			} else if (rewardId == 8) {
				UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
				Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> items = prefs.getActionManager()
						.getActionsByType(UserAction.ActionType.Saved);

				if (items != null) {
					historyItems.addAll(items.get(ProfileItemsFragment.ProfileCategory.all));
				}
			} else {
				historyItems = new ArrayList<>();
			}

			// adapter.items is assigned directly rather than through a setter, so it shares
			// historyItems.
			adapter.items = historyItems == null ? new ArrayList<UserAction>() : historyItems;
			adapter.notifyDataSetChanged();

			// load more items:
			startLoadTask();
		}

		// Runs on each view creation because the adapter outlives the recreated RecyclerView.
		historyList.setAdapter(adapter);
	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		loadIfEmpty();
	}

	/**
	 * Start to load more results if the view is still empty and there is no
	 * task running...
	 */
	public void loadIfEmpty() {
		// Loads again only when the list is empty and no earlier task is pending or running.
		boolean needsLoad = adapter.items.isEmpty() && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED );
		if (needsLoad) {
			// Start new async task:
			startLoadTask();
		}
	}

	/**
	 * Shows the host progress and hides the no-data view until the result arrives. The task
	 * receives the reward id.
	 */
	private void startLoadTask() {
		HostActivity hostActivity = (HostActivity) ActivityUtils.getActivity(this);
		hostActivity.showProgress();
		noDataView.setVisibility(View.GONE);
		loadTask = new UserHistorySyncTask(ActivityUtils.getApplication(this),
				this, rewardId);
		AsyncTaskRunner.executeTask(loadTask, new Void[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnGoBack:
				ActivityUtils.getActivity(this).onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * Callback to notify fragment on completion of background tasks.
	 * Loads history items.
	 */
	@Override
	public void onTaskResult(Object[] obj) {
		HostActivity hostActivity = (HostActivity) ActivityUtils.getActivity(this);
		hostActivity.hideProgress();
		// The list is read from the second result slot, not the first.
		List<UserAction> result = (List<UserAction>) obj[1];

		boolean hasData = (result != null && result.size() > 0);
		if (hasData) {
			// show list
			noDataView.setVisibility(View.GONE);

			// merge into existing list
			historyItems.addAll(result);
			adapter.notifyDataSetChanged();
        } else {
			// show top-level message
			if (historyItems.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}
}
