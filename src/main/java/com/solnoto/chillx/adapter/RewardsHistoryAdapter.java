/*
 * Lists the user's reward history as cards. Each UserAction in items is turned into a MediaItem
 * whose description, short description, rating and summary fill a card, with the summary used as
 * the image URL. Tapping a card opens DetailsActivity for that item. items starts empty and is
 * filled from outside through the public field. The points label comes from the hosting fragment's
 * rewardPoints each time a row binds.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.RewardsHistoryFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class RewardsHistoryAdapter extends BaseRewardsAdapter {

	private static final String TAG2 = RewardsPointsAdapter.class.getSimpleName();


	ChillX app;
	/**
	 * Public and changeable from outside. getItemCount follows its size, and nothing here notifies
	 * the adapter when it changes.
	 */
	public List<UserAction> items;



	RewardsHistoryFragment fragment;
	public RewardsHistoryAdapter(ChillX app, RewardsHistoryFragment fragment) {

		this.app = app;
		this.fragment=fragment;
		this.items = new ArrayList<UserAction>();

	}


	/**
	 * Holds the card's views, looked up once when the card is inflated so binding does no lookups.
	 */
	public static final class RewardsViewHolder extends RecyclerView.ViewHolder {
		public CardView cardView;
		public ImageView thumbnail;
		public TextView titleView, subtitleView, pointsView;
		public RatingBar ratingBar;



		public RewardsViewHolder(View cardItem) {
			super(cardItem);

			this.cardView = (CardView) cardItem
					.findViewById(R.id.cvRewardsMovieItemCard);

			this.thumbnail = (ImageView) cardItem
					.findViewById(R.id.imgvwRewardsMovieCard);

			this.titleView = (TextView) cardItem
					.findViewById(R.id.txtRewardsMovieTitle);


			this.subtitleView = (TextView) cardItem
					.findViewById(R.id.txtRewardsMovieSubtitle);

			this.pointsView = (TextView) cardItem
					.findViewById(R.id.tvRewardsPoint);

			this.ratingBar = (RatingBar) cardItem
					.findViewById(R.id.ratingBar);


		}


	}


	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.fragment_rewards_history_rv_item, viewGroup, false);


		return new RewardsViewHolder(itemView);


	}

	@Override
	public final int getItemCount() {
		return this.items.size();

	}


	@Override
	public final void  onBindViewHolder(RecyclerView.ViewHolder k, final  int position) {

		// The cast holds because onCreateViewHolder returns a RewardsViewHolder for every view
		// type.
		RewardsViewHolder  holder = (RewardsViewHolder) k;


		// Converted again on each bind; the click listener captures this object, not the position.
		final MediaItem media = this.items.get(position).toContentItem();

		holder.titleView.setText(media.getDescription());
		holder.subtitleView.setText(media.getShortDescription());
		holder.ratingBar.setRating(media.getRating());

		// Every row shows the same fragment-wide rewardPoints value, followed by the
		// reward_points_text string, for example "50 " plus that text.
		holder.pointsView.setText(this.fragment.rewardPoints +" " + ActivityUtils.getResources(fragment).getString(R.string.reward_points_text));


		// The summary is used as the image URL. If it is null or empty the placeholder is shown,
		// and a failed load falls back to the same drawable.
		if (media.getSummary() != null && media.getSummary().isEmpty() == false) {
			Picasso.with(ActivityUtils.getApplication(fragment))
			.load(media.getSummary())
			.placeholder(R.drawable.wallpapers_scalable)
			.error(R.drawable.wallpapers_scalable)
			.into(holder.thumbnail, null);
		} else {
			holder.thumbnail.setImageResource(R.drawable.wallpapers_scalable);
		}

		holder.cardView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("record", media);

				// The intent is built with the application context but started from the fragment.
				// The transition is then applied to the fragment's activity.
				Intent intent = new Intent(app,
						DetailsActivity.class);
				intent.putExtras(bundle);
				fragment.startActivity(intent);
				ActivityUtils.findActivity(fragment).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);


			}
		});		
	}

}
