/*
 * Binds a list of offers to cards showing name, description, discount and image, and opens
 * MoreActivity with the offer's details when a card is tapped. Images load through Picasso from
 * the offer's URL. A wallpaper drawable is used when the URL is null or empty, or when loading
 * fails. The list is stored as passed, so changes the owner makes to it appear once the adapter is
 * notified.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.fragment.OffersFragment;
import com.solnoto.chillx.model.Offer;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List of offers; tapping an offer opens its details in {@link MoreActivity}.
 */
public class OffersAdapter extends BaseRewardsAdapter {

	private static final String TAG = OffersAdapter.class.getSimpleName();

	private int accentColor;

	private List<Offer> offers;

	OffersFragment fragment;

	public OffersAdapter(OffersFragment fragment, List<Offer> offers) {
		this.fragment = fragment;
		this.offers = offers;
		// Resolved through the fragment's activity, so the adapter must be created while the
		// fragment is attached.
		this.accentColor = ActivityUtils.findActivity(fragment).getResources().getColor(R.color.new_design_red);
	}

	@Override
	public int getItemCount() {
		return offers.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_offers_tab_include_item, viewGroup, false);
		return new OfferViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
		final Offer offer = offers.get(position);

		offerViewHolder.name.setText(offer.name);
		offerViewHolder.description.setText(offer.description);
		// The discount number gets a percent sign appended, so a discount of 15 displays as 15%.
		offerViewHolder.discount.setText(offer.discount + "%");

		if (offer.imageUrl != null && !offer.imageUrl.isEmpty()) {
			// Only an error drawable is given here; unlike the interest adapters, no placeholder
			// is set for the time the image is loading.
			Picasso.with(ActivityUtils.getApplication(fragment)).load(offer.imageUrl).error(R.drawable.wallpapers_scalable).into(offerViewHolder.image, null);
		} else {
			offerViewHolder.image.setImageResource(R.drawable.wallpapers_scalable);
		}

		offerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {

				// The offer is captured by the listener, so a tap opens the offer bound to this
				// holder at its most recent bind.
				Intent intent = new Intent(ActivityUtils.findActivity(fragment), MoreActivity.class);

				Bundle bundle = new Bundle();
				// Both subtitle and toolbarName carry the offer name, and offerId tells
				// MoreActivity which offer to show; callType is passed as 3.
				bundle.putString("subtitle", offer.name);
				bundle.putInt("offerId", offer.id);
				bundle.putString("toolbarName", offer.name);
				bundle.putInt("callType", 3);
				intent.putExtras(bundle);
				fragment.startActivity(intent);
			}
		});
	}

	public static final class OfferViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView description;
		public TextView discount;

		public OfferViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.ivOfferImage);
			name = (TextView) itemView.findViewById(R.id.tvOfferName);
			description = (TextView) itemView.findViewById(R.id.tvOfferDescription);
			discount = (TextView) itemView.findViewById(R.id.tvOfferDiscount);
		}
	}

}
