/*
 * Shows one row per HistoryRecord in a list the caller supplies. Each row displays the record's
 * url, title and priority. Tapping a row from the third on opens RewardsHistoryActivity, passing
 * that record's count, title and url.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.RewardsHistoryActivity;
import com.solnoto.chillx.fragment.RewardsFragment;
import com.solnoto.chillx.model.HistoryRecord;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.List;

public class RewardsPointsAdapter extends BaseRewardsAdapter  {

	private static final String TAG = RewardsPointsAdapter.class.getSimpleName();



	public static final class PointsViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout pointRow;
		public TextView  titleView, descriptionView, actionCountView;


		public PointsViewHolder(View itemView) {
			super(itemView);

			this.pointRow = (LinearLayout) itemView
					.findViewById(R.id.lvPointItem);

			this.titleView = (TextView) itemView
					.findViewById(R.id.tvRewardsTitle);
			this.descriptionView=(TextView) itemView
					.findViewById(R.id.tvRewardsDescription);

			this.actionCountView=(TextView) itemView
					.findViewById(R.id.tvActionCount);



		}

	}


	RewardsFragment host;
	/**
	 * Kept by reference, so the caller's later changes to the list appear once the adapter is
	 * notified.
	 */
	List<HistoryRecord> items ;
	public RewardsPointsAdapter(RewardsFragment f, List<HistoryRecord> items) {
		this.items = items;
		this.host = f;
	}




	@Override
	public  void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
		// The cast holds because onCreateViewHolder builds only PointsViewHolder.
		PointsViewHolder  holder = (PointsViewHolder) viewHolder;
		holder.titleView.setText(this.items.get(position).url);
		holder.descriptionView.setText(this.items.get(position).title);
		holder.actionCountView.setText(String.valueOf(this.items.get(position).priority));


		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rows 0 and 1 ignore taps. For example, a tap on position 2 opens the history
				// screen with that record's count as reward_id.
				if(position>1){
					Intent intent = new Intent(ActivityUtils.getApplication(host),RewardsHistoryActivity.class); 
					Bundle bundle=new Bundle();
					// The extras map count to reward_id, title to reward_points and url to
					// rewardHistoryTitle.
					bundle.putInt("reward_id",items.get(position).count);
					bundle.putString("reward_points", items.get(position).title);
					bundle.putString("rewardHistoryTitle", items.get(position).url);
					intent.putExtras(bundle);
					host.startActivity(intent); 
				}

			}
		};



		holder.pointRow.setOnClickListener(listener);
			}







	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// Inflated with the parent for its layout params but not attached, since RecyclerView
		// attaches the item itself.
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.fragment_rewards_points_include_item,
						viewGroup, false);

		return new PointsViewHolder(itemView);




	}





	@Override
	public int getItemCount() {
		return this.items.size();
	}

}
