/*
 * Shows the user's reward point totals and a three-column grid of history records.
 * onActivityCreated creates the adapter over items and, if PeriodicTasksService isn't running,
 * shows host progress and schedules it as a job. Between onStart and onStop a local receiver waits
 * for "syncCompleteAction". When that broadcast arrives, FetchInfoTask starts if no records are
 * loaded and no task is running. onTaskResult then fills the point texts, the red progress bar and
 * the grid, and hides the host's progress indicator.
 */
package com.solnoto.chillx.fragment;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.RewardsPointsAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.HistoryRecord;
import com.solnoto.chillx.model.Info;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.PeriodicTasksService;
import com.solnoto.chillx.tasks.FetchInfoTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends BaseFragment implements
    View.OnClickListener, ItemsCallback {

	private static final String TAG26 = RewardsFragment.class
			.getSimpleName();

    private RecyclerView rewardsList;
    private RewardsPointsAdapter adapter;
	/**
	 * Handed to the adapter at creation. onTaskResult appends to it and then notifies the adapter.
	 */
	public List<HistoryRecord> items;
	/**
	 * Its status is checked before another load starts, so a pending or running fetch is never
	 * doubled.
	 */
	public FetchInfoTask loadTask;
	private TextView pointRatioText, redeemedAmountText, pointsText,
					redeemedPointsText, earnedPointsText;
	private View topView;
	private LinearLayout referralContainer;
	private TextView instructionText;
	private ProgressBar progressBar;

	/**
	 * All three fields are set up in onStart. onStop unregisters the receiver and nulls the filter
	 * and receiver, so the next start builds new ones.
	 */
	private LocalBroadcastManager broadcastManager;
	private IntentFilter syncIntentFilter;
	private SyncCompleteReceiver syncReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_rewards, container,
				false);

		topView = rootView.findViewById(R.id.rewardsTopView);

		rewardsList = (RecyclerView) rootView.findViewById(R.id.rvRewardsPointsList);
        referralContainer = (LinearLayout) rootView.findViewById(R.id.llReferralContainer);
        // Hidden at start, but it is still wired to onClick, which shows a toast.
        referralContainer.setVisibility(View.GONE);
		referralContainer.setOnClickListener(this);


		// Three columns per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(ActivityUtils.getActivity(this), 3);
		rewardsList.setLayoutManager(gridLayoutManager);

		pointRatioText = (TextView) rootView.findViewById(R.id.txtPointRatio);
		pointsText = (TextView) rootView.findViewById(R.id.txtRewardsPoints);
		instructionText = (TextView) rootView.findViewById(R.id.tvRewardsInstruction);
		redeemedAmountText = (TextView) rootView.findViewById(R.id.tvRedeemedAmount);
		earnedPointsText = (TextView) rootView.findViewById(R.id.txtEarnedPoints);
		redeemedPointsText = (TextView) rootView.findViewById(R.id.txtRedeemedRewardsPoints);
		progressBar =(ProgressBar) rootView.findViewById(R.id.rewardsProgressbar);

		ProgressBar mProgress = progressBar;

		// Set progressbar progress color
		float[] roundedCorners = new float[]{5,5,5,5,5,5,5,5};
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null,null));
		pgDrawable.getPaint().setColor(Color.RED);
		// Clipped horizontally from the left, so ProgressBar's level shows as a red fill
		// proportional to progress.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		mProgress.setProgressDrawable(progress);
		mProgress.setBackground(ContextCompat.getDrawable(ActivityUtils.getActivity(this), R.drawable.progressbar_background));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (adapter == null) {
			items = new ArrayList<>();
			adapter = new RewardsPointsAdapter(this, items);
		}

		rewardsList.setAdapter(adapter);

		// Runs on every activity creation. It schedules work only when the service is not already
		// running.
		startSyncService();
	}

	@Override
	public void onStart() {

		super.onStart();

		// Broadcast receiver for when sync of user history is complete:
		broadcastManager = LocalBroadcastManager.getInstance(
			ActivityUtils.getActivity(this));

		if (syncIntentFilter == null) {
			syncIntentFilter = new IntentFilter("syncCompleteAction");
		}
		if (syncReceiver == null) {
			syncReceiver = new SyncCompleteReceiver();
		}

		// Registered on every start and paired with the unregister in onStop.
		broadcastManager.registerReceiver(syncReceiver, syncIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only unregisters if onStart registered, which avoids unregistering an unknown receiver.
		if (syncIntentFilter != null && syncReceiver != null) {
			broadcastManager.unregisterReceiver(syncReceiver);
			syncIntentFilter = null;
			syncReceiver = null;
		}
	}

	@Override
	public void onTaskResult(Object[] obj) {
		HostActivity hostActivity = (HostActivity) ActivityUtils.getActivity(this);
		hostActivity.hideProgress();
        // Expects the Info result in the first slot. A null result leaves the sections hidden.
        Info result = (Info) obj[0];

		if (result != null) {
			setSectionVisibility(View.VISIBLE);
			double pointRatio = result.ratio;
			int rewardedPoints = result.position;

			int TotalPoints = result.count;

			// Current points are total points minus redeemed points, with 0 as the floor. For
			// example, a count of 500 and a position of 200 gives 300, while a position of 600
			// gives 0.
			int currentPoints = (rewardedPoints <= TotalPoints ) ? (TotalPoints -rewardedPoints) : 0;

			earnedPointsText.setText(String.valueOf(TotalPoints));
			// Appends to existing records without clearing them first.
			items.addAll(result.items);

			String rewardsTotalscore = ActivityUtils.getActivity(this).getResources()
					.getString(R.string.rewards_fragment_total_score);
			String rewardsPointsRatio = ActivityUtils.getActivity(this).getResources()
					.getString(R.string.rewards_fragment_points_ratio);
			// Converts current points at ratio per 100 points. For example, 300 × 0.5 / 100 gives
			// "1.5" through double-to-string concatenation.
			String redeemed_amount = "" + (currentPoints * pointRatio) / 100.0;
			String updatedTill = ActivityUtils.getActivity(this).getResources()
					.getString(R.string.rewards_updated_till);
			// With no history records this is empty. Otherwise the first record's code is
			// shown as the "updated till" value.
			String updated_date = items.isEmpty() ? "" : items.get(0).code;

			redeemedPointsText
					.setText(String.valueOf(result.position));

			pointsText.setText(String
					.valueOf(currentPoints));

			redeemedAmountText
					.setText(ActivityUtils.getResources(this).getString(
							R.string.rewards_can_be_redeemed_for)
							+ redeemed_amount);

			// The ratio is inserted into the resource's format string as text.
			pointRatioText.setText(String.format(
					rewardsPointsRatio, String.valueOf(pointRatio)));

			instructionText.setText(updatedTill + " " + updated_date);

			// The percentage is truncated to int. For example, 66.7 becomes 66.
			progressBar.setProgress((int) computeProgress());

			adapter.notifyDataSetChanged();
		}
	}

	private void setSectionVisibility(int visibility) {
		topView.setVisibility(visibility);
		rewardsList.setVisibility(visibility);
		instructionText.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Only the referral container is given this listener in onCreateView.
		switch (v.getId()) {
			case R.id.btnGoBack:
					ActivityUtils.getActivity((BaseFragment) this).onBackPressed();
					break;
			case R.id.llReferralContainer:
					Toast.makeText(ActivityUtils.getApplication(this), "Referrals are not yet active", Toast.LENGTH_SHORT).show();
					break;
			default:
					break;
		}
    }

	// percentage of history records with a positive priority
	private double computeProgress() {

		// For example, 4 records with 3 positive priorities give 75.0. With no records the result
		// is 0/0, which is NaN, and (int) NaN is 0.
		double totalProgress= items.size();
		double currentProgress = 0;

		for (int index = 0; index < items.size(); index++) {
				currentProgress = (items.get(index).priority > 0 ) ? (currentProgress + 1) : currentProgress;
		}

		double progress = currentProgress/totalProgress * 100;

		return progress;

	}

	/**
	 * Starts loading the reward points and records; the sections stay hidden until the result.
	 */
	public void loadRewards() {
		// Sections stay hidden until onTaskResult receives a non-null Info.
		loadTask = new FetchInfoTask(ActivityUtils.getApplication(this), this);
		AsyncTaskRunner.executeTask(loadTask, new String[0]);
		setSectionVisibility(View.INVISIBLE);
	}

	public void startSyncService() {
		// Host progress is shown only on this path. It is hidden later by onTaskResult or by the
		// receiver.
		if (!PackageUtils.isServiceRunning(ActivityUtils.getApplication(this), PeriodicTasksService.class)) {
			HostActivity hostActivity = (HostActivity) ActivityUtils.getActivity(this);
			hostActivity.showProgress();
			// The job uses id 1 and any network. JobScheduler.schedule replaces a pending job that
			// has the same id.
			JobInfo.Builder job = new JobInfo.Builder(1, new ComponentName(ActivityUtils.getActivity(this), PeriodicTasksService.class));
			PersistableBundle bundle = new PersistableBundle();
			// This flag in the extras presumably asks the service to send the sync-complete
			// broadcast back.
			bundle.putBoolean("isSendSyncCompleteActionToRewardsScreen", true);
			job.setExtras(bundle).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
			// A job service runs only when scheduled; the same job id as the app's periodic sync.
			((JobScheduler) ActivityUtils.getActivity(this).getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job.build());
		}
	}

	/**
	 * Listen for completed sync of user action history.
	 */
	public final class SyncCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A fetch starts only when nothing is loaded and no fetch is pending or running. In
			// every other case the receiver just hides the host progress.
			boolean needsLoad = items.isEmpty() && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED );

			if (needsLoad) {
				// Start new async task:
				loadTask = new FetchInfoTask(ActivityUtils.getApplication(RewardsFragment.this), RewardsFragment.this);
				AsyncTaskRunner.executeTask(loadTask, new String[0]);
				setSectionVisibility(View.INVISIBLE);
			}
			else {
				HostActivity hostActivity = (HostActivity) ActivityUtils.getActivity(RewardsFragment.this);
				hostActivity.hideProgress();
			}

		}
	}
}
