/*
 * Builds each page of a banner carousel from a list of Banner records: a promo image, a like
 * counter, a badge tag, an optional play button and, where the record asks for one, a Vmax
 * billboard ad shown in place of the banner. Taps on the image and the play button send a
 * MediaItem made from the record to a player, an installed app, the Play Store, DetailsActivity or
 * WebActivity. The target depends on isFree, playUrlOut, label, episode and playbackMode. One
 * UserActionLogger handles likes and direct-play logging for every page. The HomeTabFragment
 * passed in supplies cached ad views by position, plus the activity, application and resources for
 * several launches and toasts.
 */
package com.solnoto.chillx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.HomeTabFragment;
import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.PackageUtils;
import com.squareup.picasso.Picasso;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private static final String TAG = BannerPagerAdapter.class.getSimpleName();
	Activity activity;
	private LayoutInflater inflater;
	List<Banner> items;
	ChillX app;
	/**
	 * Used by the like button and both tap handlers: it draws the liked icon, toggles likes and
	 * records direct plays.
	 */
	UserActionLogger likeManager;


	/**
	 * This fragment plays two parts. It caches ready ad views by page position in adViews, and it
	 * is the source of activity, application and resources for the toast, WebActivity launches and
	 * new ad views.
	 */
	final HomeTabFragment adCache;

	/**
	 * The list is kept by reference, not copied. The cast to ChillX needs the activity's
	 * Application to be that class.
	 */
	public BannerPagerAdapter(final Activity activity, final List<Banner> items,final HomeTabFragment adcache) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
		this.app = (ChillX) activity.getApplication();
		this.likeManager = new UserActionLogger(this.app);
		this.adCache=adcache;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check matches a page to its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Inflated with no parent, so it is not attached yet; it is added to the container at the
		// end of this method.
		View view = this.inflater.inflate(
				R.layout.fragment_game_bannerviewpager_layout, null);

		final RelativeLayout bannerLayout=(RelativeLayout)view.findViewById(R.id.rlBannerLayout);

		final ImageView promoBanner = (ImageView) view
				.findViewById(R.id.imgvwPromoBanner);
		ImageView playButton = (ImageView) view.findViewById(R.id.ivBannerPlay);
		final ImageView likeButton = (ImageView) view.findViewById(R.id.imgLike);
		final TextView likeCounter = (TextView) view.findViewById(R.id.txtLikeCounter);
		final TextView tagView = (TextView) view.findViewById(R.id.txtBannerTag);
		View tagLayout = view
				.findViewById(R.id.rlBannerContentTag);

		// Built once per page; the like, banner and play-button listeners all capture this same
		// object.
		final MediaItem media = this.items.get(position).toContentItem();


		// Display and like button
		likeCounter.setText(media.getLikesForUser((ChillX)activity.getApplication()) + "");
		// The icon reflects whether this file id is stored as liked: green when liked, white when
		// not.
		this.likeManager.setLikedIcon(media.getFileId(), likeButton,
				R.drawable.likegreen, R.drawable.likewhite);
		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggleLike flips the icon, then the counter is read again from the item rather
				// than changed locally here.
				likeManager.toggleLike(media, likeButton,
						R.drawable.likegreen, R.drawable.likewhite, null);
				likeCounter.setText(media.getLikesForUser((ChillX)activity.getApplication())+ "");
			}
		});


		final RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.rlAdView);

		final View  vmaxAdTitle=view.findViewById(R.id.vmax_custom_title);
		final   View  vmaxAdCta=view.findViewById(R.id.vmax_custom_cta);
		final View   vmaxAdImageView=view.findViewById(R.id.vmax_custom_otherimg);

		promoBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			
			public void onClick(View v) {
				// Logged on every tap, before the isFree (play direct) check, so taps that only open
				// details still count.
				Answers.getInstance().logCustom(new CustomEvent("Banner Content Clicked"));
				// Free items go straight to playback or to an app. Other items open details or a
				// web page in the else branch.
				if (items.get(position).isFree == true) {
					likeManager.recordPlayDirect(media);
					// A null label ends the tap here, after recordPlayDirect has already logged a
					// play.
					if (media.getLabel() != null) {
						// Only a label that does not start with "http" on a VIEW_TYPE_4 item skips
						// this branch. For example, label "com.x.y" with episode VIEW_TYPE_4 goes
						// to the store branch below.
						if (media.getLabel().startsWith("http")
								|| media.episode != MediaItem.VIEW_TYPE_4) {
							// A playbackMode other than VideoPlay or Download matches neither
							// branch, so the tap does nothing more.
							if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay){
								// To get here with VIEW_TYPE_4, the label must start with "http",
								// so such items open in the YouTube player.
								if (media.episode == MediaItem.VIEW_TYPE_4) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("record", media);
									bundle.putBoolean("isPlaydirect", true);
									Intent intent = new Intent(activity,
											YoutubePlayerActivity.class);
									intent.putExtras(bundle);
									activity.startActivity(intent);

								}
								else if (media.episode == MediaItem.VIEW_TYPE_5) {

									// VIEW_TYPE_5 items open only when the saved user country
									// equals "India", ignoring case. Every other country gets the
									// location_error toast.
									if(UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")){
										Bundle bundle = new Bundle();
										bundle.putSerializable("record", media);
										Intent intent = new Intent(activity,
												PlayerActivity.class);
										intent.putExtras(bundle);
										activity.startActivity(intent);
									}
									else {
										// The toast takes its context and string from the
										// fragment's application and resources, not from the
										// activity field.
										Toast.makeText(ActivityUtils.getApplication(adCache),ActivityUtils.getResources(adCache).getString(R.string.location_error) , Toast.LENGTH_SHORT).show();
									}

								}
								else{
									// Any other episode type plays in VideoPlayerActivity with the
									// isPlaydirect flag set.
									Bundle bundle = new Bundle();
									bundle.putSerializable("record", media);
									bundle.putBoolean("isPlaydirect", true);
									Intent intent = new Intent(activity,
											VideoPlayerActivity.class);
									intent.putExtras(bundle);
									activity.startActivity(intent);

								}
							}

							else if(media.playbackMode == MediaItem.PlaybackMode.Download) {
								// sourceUrl is used as a package name. An installed app is
								// launched; otherwise details open with playDirectDownload set.
								if (PackageUtils.isPackageInstalled(activity,
										media.sourceUrl))
									PackageUtils.launchPackage(activity,
											media.sourceUrl);
								else {
									Bundle bundle = new Bundle();
									bundle.putSerializable("record", media);
									bundle.putBoolean("playDirectDownload",
											true);
									Intent i = new Intent(activity,
											DetailsActivity.class);
									i.putExtras(bundle);
									activity.startActivity(i);
								}

							}

						}
						else {
							// Here the item is VIEW_TYPE_4 with a label that does not start with
							// "http". sourceUrl is checked as an installed package, and the
							// trimmed label is used as the store package id.
							if (PackageUtils.isPackageInstalled(activity,
									media.sourceUrl)) {
								PackageUtils.launchPackage(activity,
										media.sourceUrl);
							} else {
								try {

									activity.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ media.getLabel()
													.trim())));

								} catch (android.content.ActivityNotFoundException anfe) {

									// Used when no app handles the market: scheme, so the same
									// package id opens as a web store page.
									activity.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ media.getLabel()
													.trim())));

								}
							}
						}
					}

				} else {

					// With playUrlOut false, details opens with a shared-element transition from
					// the banner image. With it true, WebActivity opens with the label as the url.
					if (items.get(position).playUrlOut == false) {

						Bundle bundle = new Bundle();

						bundle.putSerializable("record", items.get(position)
								.toContentItem());
						Intent intent = new Intent(activity,
								DetailsActivity.class);
						intent.putExtras(bundle);
						// The same transition name must be set on the target view in
						// DetailsActivity for the banner image to animate into it.
						String transitionName = activity.getResources().getString(R.string.shared_element_transition_name);

						ActivityOptionsCompat options = ActivityOptionsCompat
								.makeSceneTransitionAnimation(activity,
										promoBanner,transitionName);


						ActivityCompat.startActivity(activity, intent, options.toBundle());
						// Sets the enter and exit animations for the activity just started.
						activity.overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
					}

					else {
						Bundle bundle = new Bundle();
						// The raw label, not trimmed, is passed as the page url.
						bundle.putString("url", media.getLabel());
						// Started from the fragment's activity rather than the activity field.
						Intent intent = new Intent(ActivityUtils.findActivity(adCache), WebActivity.class);
						intent.putExtras(bundle);
						ActivityUtils.findActivity(adCache).startActivity(intent);
					}

				}
			}
		});

		// A null or empty imageUrl shows the placeholder drawable at once. A URL shows the same
		// drawable while it loads and if the load fails.
		if (this.items.get(position).imageUrl != null
				&& !this.items.get(position).imageUrl.isEmpty())
			Picasso.with(this.activity)
			.load(this.items.get(position).imageUrl)
			.placeholder(R.drawable.wallpapers_scalable)
			.error(R.drawable.wallpapers_scalable)
			.into(promoBanner, null);
		else
			promoBanner.setImageResource(R.drawable.wallpapers_scalable);



		//////////////////////  Tag    //////////////////////////

		Banner gd=items.get(position);

		// drawableTag 0 means no badge name matched. The badge branches set it to a drawable, and
		// the block after them uses it.
		int drawableTag = 0, color = ContextCompat.getColor(app, R.color.tag_new);
		String strTag = "";
		// The cast field holds the badge name, matched against Badge names ignoring case. For
		// example, "premium" matches Premium and gives premium_tag_icon in tag_premium color.
		String tagType=gd.cast;

		if(tagType.equalsIgnoreCase(MediaItem.Badge.New.name()))
		{  drawableTag = R.drawable.new_tag_icon;
		strTag = gd.tagText;
		tagView.setVisibility(View.VISIBLE);
		color = ContextCompat.getColor(app, R.color.tag_new);
		}
		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Premium.name()))

		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.premium_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_premium);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Exclusive.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.exclusive_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_exclusive);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Subscribe.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.subscribe_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_subscribe);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Gift.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag =  R.drawable.gift_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_gift);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Offer.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.offer_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_offer);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Trending.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag =  R.drawable.trending_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_trending);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Advertising.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.advertising_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_advertising);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Discount.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.discount_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_discount);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Free.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.free_tag_icon;
			strTag=gd.tagText;
			color = ContextCompat.getColor(app, R.color.tag_free);
		}

		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Special.name()))
		{  tagView.setVisibility(View.VISIBLE);

		drawableTag =  R.drawable.special_tag_icon ;
		strTag=gd.tagText;
		color = ContextCompat.getColor(app, R.color.tag_special);
		}
		else if(tagType.equalsIgnoreCase(MediaItem.Badge.Try.name()))
		{
			tagView.setVisibility(View.VISIBLE);

			drawableTag = R.drawable.try_tag_icon;
			strTag=gd.tagText;
			color =ContextCompat.getColor(app, R.color.tag_try);
		}

		else
		{
			// No badge matched, so the tag is hidden. drawableTag stays 0, so the block below
			// leaves the drawable, text and color alone.
			tagView.setVisibility(View.GONE);
		}


		if(drawableTag!=0){
			tagView.setCompoundDrawablesWithIntrinsicBounds(drawableTag, 0, 0, 0);
			tagView.setText(strTag.toUpperCase());
			// Padding is set only for non-blank text: left, top and bottom from tag_dimens_2dp,
			// right from tag_dimens_8dp. An icon-only tag keeps its layout padding.
			if (!strTag.toString().trim().equals(""))
			{
				int top = (int) this.activity.getResources().getDimension(R.dimen.tag_dimens_2dp);
				int right = (int)this. activity.getResources().getDimension(R.dimen.tag_dimens_8dp);
				int bottom = (int) this.activity.getResources().getDimension(R.dimen.tag_dimens_2dp);
				int left = (int) this.activity.getResources().getDimension(R.dimen.tag_dimens_2dp);
				tagView.setPadding(left, top, right, bottom);

			}
			tagView.setTextColor(color);

		}


		///////////////////PlayButton//////////////////////////////////////////////////
		if (this.items.get(position).isFree == true) {
			playButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.GONE);
		}

		// Shares the banner tap's playback routing. Here recordPlayDirect runs on every tap, since the
		// button is visible only when showPlayButton is set.
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Answers.getInstance().logCustom(new CustomEvent("Banner Content Clicked"));
				likeManager.recordPlayDirect(media);
				// This routing repeats the promo banner handler branch for branch, so a change to
				// one must be made in the other.
				if (media.getLabel() != null) {
					if (media.getLabel().startsWith("http")
							|| media.episode != MediaItem.VIEW_TYPE_4) {
						if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay){
							if (media.episode == MediaItem.VIEW_TYPE_4) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("record", media);
								bundle.putBoolean("isPlaydirect", true);
								Intent intent = new Intent(activity,
										YoutubePlayerActivity.class);
								intent.putExtras(bundle);
								activity.startActivity(intent);

							}
							else if (media.episode == MediaItem.VIEW_TYPE_5) {

								if(UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")){
									Bundle bundle = new Bundle();
									bundle.putSerializable("record", media);
									Intent intent = new Intent(activity,
											PlayerActivity.class);
									intent.putExtras(bundle);
									activity.startActivity(intent);
								}
								else {
									Toast.makeText(ActivityUtils.getApplication(adCache),ActivityUtils.getResources(adCache).getString(R.string.location_error) , Toast.LENGTH_SHORT).show();
								}

							}
							else{
								Bundle bundle = new Bundle();
								bundle.putSerializable("record", media);
								bundle.putBoolean("isPlaydirect", true);
								Intent intent = new Intent(activity,
										VideoPlayerActivity.class);
								intent.putExtras(bundle);
								activity.startActivity(intent);

							}
						}

						else if(media.playbackMode == MediaItem.PlaybackMode.Download) {
							if (PackageUtils.isPackageInstalled(activity,
									media.sourceUrl))
								PackageUtils.launchPackage(activity,
										media.sourceUrl);
							else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("record", media);
								bundle.putBoolean("playDirectDownload",
										true);
								Intent i = new Intent(activity,
										DetailsActivity.class);
								i.putExtras(bundle);
								activity.startActivity(i);
							}

						}

					}

					else {
						if (PackageUtils.isPackageInstalled(activity,
								media.sourceUrl)) {
							PackageUtils.launchPackage(activity,
									media.sourceUrl);
						} else {
							try {

								activity.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ media.getLabel()
												.trim())));

							} catch (android.content.ActivityNotFoundException anfe) {

								activity.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ media.getLabel()
												.trim())));

							}
						}
					}
				}

			}
		});



		/////////////////////Ad Logic///////////////////////////////////

		if ((this.items.get(position).description != null) && (this.items.get(position).adType != MediaItem.AdType.NoAd)){

			// Ads are shown only when the record has a description, which is used as the ad unit
			// id, and its adType is not NoAd.
			String adUnit;

			// A cached ad view for this position is reused instead of making a new one. The banner
			// is hidden and the ad is shown at once.
			if (this.adCache.adViews.get(position)!= null)
			{
				final VmaxAdView cachedAd = this.adCache.adViews.get(position);
				bannerLayout.setVisibility(View.GONE);
				adContainer.setVisibility(View.VISIBLE);

				adContainer.removeAllViews();
				adContainer.addView(cachedAd);
				cachedAd.showAd();
			}

			else
			{    adUnit = this.items.get(position).description;
			// A new billboard ad view is created on the fragment's activity for this record's ad
			// unit.
			VmaxAdView dfpNativeAdView = new VmaxAdView(ActivityUtils.findActivity(this.adCache), adUnit, VmaxAdView.UX_BILLBOARD);

			// Only an error or a close puts the banner back in place of the ad. The ready and
			// media-end callbacks do nothing.
			dfpNativeAdView.setAdListener(new VmaxAdListener() {

				@Override
				public void onAdReady(VmaxAdView arg0) {

				}

				@Override
				public void onAdMediaEnd(boolean arg0, long arg1) {

				}

				@Override
				public void onAdError(VmaxAdError arg0) {

					adContainer.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdClose() {
					adContainer.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.VISIBLE);


				}
			});
			// Clears whatever the layout put in the ad container, so it holds only this ad view.
			adContainer.removeAllViews();
			adContainer.addView(dfpNativeAdView);


			// The ad is requested and its container shown right away, before any ready callback.
			// An error or close later swaps the banner back in.
			dfpNativeAdView.showAd();

			adContainer.setVisibility(View.VISIBLE);
			bannerLayout.setVisibility(View.GONE);

			}

		}
		// PagerAdapter expects the page to be added to the container before its key object is
		// returned.
		container.addView(view);


		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, final int position, Object object) {

		// Only detaches the page view; nothing else is released here.
		container.removeView((View) object);
	}
}
