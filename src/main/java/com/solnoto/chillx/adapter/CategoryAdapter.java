/*
 * Turns the rows list into RecyclerView rows. getItemViewType picks a layout from each row's item
 * count, onCreateViewHolder inflates it and caches its views in CardViewHolder, and
 * onBindViewHolder sizes the cards, fills them through bindCard, swaps in native ads through
 * showNativeAd and attaches the row banner. Banner views built by VmaxAdWrapper are kept in
 * adViews by position and moved into whichever holder binds that position next. Card taps are
 * routed by the item's exclusive, sponsored, playbackMode and episode fields to a player, the
 * store, an installed package, the details screen or a web page; comment, overflow and More taps
 * open their own screens.
 */
package com.solnoto.chillx.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.CategoryFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.PackageUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for category rows, each showing one to four content cards
 * and an optional banner ad below them.
 */
public class CategoryAdapter extends BaseRewardsAdapter
{
    private static final String TAG5 = CategoryAdapter.class.getSimpleName();
    /**
     * Each inner list is one displayed row, in display order. Its size picks the layout, and its
     * first item supplies the row title, the banner fields and the More-screen extras. Callers
     * fill this list directly, so RecyclerView must be notified after they change it.
     */
    public List<List<MediaItem>> rows;
    /**
     * Banner wrappers cached by adapter position. When a position is bound again it reuses its
     * banner view instead of building a new VmaxAdWrapper. Entries are added in onBindViewHolder
     * and are never removed in this class.
     */
    public Map<Integer, VmaxAdWrapper> adViews = new HashMap<>();
    /**
     * Gives access to the activity and to contentLoaded, which gates every ad request, and to
     * startActivity for the details and More screens.
     */
    CategoryFragment host;
    /**
     * Application context used for the typeface, tag colours, like counts, UserPrefs and image
     * loading.
     */
    ChillX app;
    /**
     * Shared by every card: it logs direct plays, sets the initial like icon and toggles likes.
     */
    UserActionLogger tracker;
    /**
     * Three dp converted to pixels. It is the inner gap between the left and right columns of a
     * four-item row.
     */
    private int gapPx;
    /**
     * Base side margin in pixels. Outer card edges get twice this value. Inner edges of two- and
     * three-card rows get it once or not at all.
     */
    private int cardMargin;
    /**
     * Cached once from the host, so the dimension and font sizes below are all read from one
     * Resources object.
     */
    private Resources resources;

    /**
     * The dimensions are read once here, so later binds reuse these pixel values. The
     * UserActionLogger is built on the application, not on the fragment.
     */
    public CategoryAdapter(CategoryFragment host)
    {
        this.host = host;
        rows = new ArrayList<>();
        resources = ActivityUtils.getResources(host);
        cardMargin = resources.getDimensionPixelSize(R.dimen.card_margin_l_r_home_tab);
        gapPx = CommonUtils.dpToPx(resources, 3);
        this.app = ActivityUtils.getApplication(host);
        this.tracker = new UserActionLogger(app);
    }


    /**
     * viewType arrives as getItemViewType's value, which is a ViewType constant minus one, and the
     * loop adds the one back. Example: a four-item row gives viewType 1, the loop matches
     * TYPE_FOUR (2), and the four-card layout is inflated. A value that matches no constant leaves
     * resultViewType at 0, so no case runs and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        CardViewHolder viewHolder = null;
        // map the adapter view type back to its ViewType value
        int resultViewType = 0;
        for (int i : ViewType.getTypes()) {
            if (i - 1 == viewType) {
                resultViewType = i;
                break;
            }
        }
        switch (resultViewType) {
            case ViewType.TYPE_THREE: {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.fragment_category_rv_item_layout, viewGroup, false);
                // The three-card layout gets no touch-area expansion, and onBindViewHolder never
                // sets overflow listeners for it either.
                viewHolder = new CardViewHolder(app, view);
                break;

            }
            case ViewType.TYPE_FOUR: {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.fragment_home_four_item_layout, viewGroup, false);
                viewHolder = new CardViewHolder(app, view);
                // Widens the tap target of every overflow icon in the four-card layout;
                // expandTouchArea gives the sizes.
                expandTouchArea(viewHolder.firstOverflow);
                expandTouchArea(viewHolder.secondOverflow);
                expandTouchArea(viewHolder.thirdOverflow);
                expandTouchArea(viewHolder.fourthOverflow);
                break;
            }
            case ViewType.TYPE_ONE_TWO: {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.fragment_home_two_item_layout, viewGroup, false);
                viewHolder = new CardViewHolder(app, view);
                // The one/two layout has only first and second cards, so only two overflow icons
                // are widened and the third and fourth holder fields stay null.
                expandTouchArea(viewHolder.firstOverflow);
                expandTouchArea(viewHolder.secondOverflow);
                break;
            }
        }

        return viewHolder;
    }


    /**
     * Steps run in order: row title, then card sizes, content and native ads by item count, then
     * the row banner, then click listeners. Every listener reads from the captured list, so a tap
     * acts on the row most recently bound to this holder. Each rebind replaces the listeners.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int i)
    {
        final CardViewHolder holder = (CardViewHolder) holder_;
        // The layout type is recomputed so that listeners are set only on views this layout
        // actually has.
        int viewType = getItemViewType(i);
        final List<MediaItem> list = rows.get(i);
        // Each row needs at least one item: the first one gives the row title here, and below it
        // supplies the banner fields and the More-screen extras.
        final MediaItem item = list.get(0);

        holder.title.setText(item.getCover());

        if (list.size() > 0) {

            // A single item hides the second card. Because of that, the listeners below that read
            // list.get(1) cannot fire on this row. The first card takes the full width, with
            // double margins on both sides.
            if (list.size() == 1) {
                holder.secondCard.setVisibility(View.GONE);
                setTitleSizes(holder, resources.getDimension(R.dimen.txtMovieTitle_fontsize_fragment_category), null);
                // The info card and the ad card of a slot always get the same height and margins,
                // so switching between them in showNativeAd does not shift the row.
                setCardLayout(holder.firstInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), cardMargin * 2, cardMargin * 2);
                setCardLayout(holder.firstAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), cardMargin * 2, cardMargin * 2);
                // With fitTitle false and shouldBindData true, the card shows the full detail set:
                // likes or rating, subtitle, language, and a badge with text, using the blue/black
                // like icons.
                bindCard(list.get(0), holder.firstImage, holder.firstRating, holder.firstTitle, holder.firstSubtitle, holder.firstLike, holder.firstTag, false, R.drawable.likeblue1, R.drawable.likeblack1, true, holder.firstComments,holder.firstLanguage);
                // A card's adProvider decides whether a native ad may replace its info card, and
                // its director field is passed as the ad keyword. The else branch restores the
                // info card, because a recycled holder may still show an ad from an earlier row.
                if (list.get(0).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.firstAdCta, holder.firstAdTitle, holder.firstAdImage, holder.firstAdCard, holder.firstInfoCard, list.get(0).director, holder.firstAdView, holder.firstAdMedia);
                } else {
                    holder.firstAdCard.setVisibility(View.GONE);
                    holder.firstInfoCard.setVisibility(View.VISIBLE);
                }
                // Despite the method name, this shows the card's play icon, and only for exclusive
                // items.
                setLikeVisibility(list.get(0), holder.firstPlay);

            } else if (list.size() == 2) {

                // Set to visible again because a recycled one-item row may have hidden the second
                // card.
                holder.secondCard.setVisibility(View.VISIBLE);
                setTitleSizes(holder, resources.getDimension(R.dimen.txtMovieTitle_fontsize_fragment_category), null);
                // Example: with cardMargin at 8 px, the first card gets 16 px left and 8 px right,
                // and the second gets 0 and 16 px. The outer edges match the one-card row, and the
                // cards sit 8 px apart.
                setCardLayout(holder.firstInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), cardMargin * 2, cardMargin);
                setCardLayout(holder.secondInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), 0, cardMargin * 2);
                setCardLayout(holder.firstAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), cardMargin * 2, cardMargin);
                setCardLayout(holder.secondAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_height_fragment_category), 0, cardMargin * 2);

                bindCard(list.get(0), holder.firstImage, holder.firstRating, holder.firstTitle, holder.firstSubtitle, holder.firstLike, holder.firstTag, false, R.drawable.likeblue1, R.drawable.likeblack1, true, holder.firstComments,holder.firstLanguage);
                bindCard(list.get(1), holder.secondImage, holder.secondRating, holder.secondTitle, holder.secondSubtitle, holder.secondLike, holder.secondTag, false, R.drawable.likeblue1, R.drawable.likeblack1, true, holder.secondComments,holder.secondLanguage);

                if (list.get(0).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.firstAdCta, holder.firstAdTitle, holder.firstAdImage, holder.firstAdCard, holder.firstInfoCard, list.get(0).director, holder.firstAdView, holder.firstAdMedia);
                } else {
                    holder.firstAdCard.setVisibility(View.GONE);
                    holder.firstInfoCard.setVisibility(View.VISIBLE);
                }
                if (list.get(1).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.secondAdCta, holder.secondAdTitle, holder.secondAdImage, holder.secondAdCard, holder.secondInfoCard, list.get(1).director, holder.secondAdView, holder.secondAdMedia);
                } else {
                    holder.secondAdCard.setVisibility(View.GONE);
                    holder.secondInfoCard.setVisibility(View.VISIBLE);
                }
                setLikeVisibility(list.get(0), holder.firstPlay);
                setLikeVisibility(list.get(1), holder.secondPlay);

            } else if (list.size() == 3) {
                // All three cards are forced visible, since the holder's views may still carry
                // state from an earlier bind.
                holder.firstCard.setVisibility(View.VISIBLE);
                holder.secondCard.setVisibility(View.VISIBLE);
                holder.thirdCard.setVisibility(View.VISIBLE);

                // Smaller height for three cards. The margins run 2m/0, m/m, 0/2m, so each of the
                // two gaps equals cardMargin and both outer edges get 2m.
                setCardLayout(holder.firstInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), cardMargin * 2, 0);
                setCardLayout(holder.secondInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), cardMargin, cardMargin);
                setCardLayout(holder.thirdInfoCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), 0, cardMargin * 2);
                setCardLayout(holder.firstAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), cardMargin * 2, 0);
                setCardLayout(holder.secondAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), cardMargin, cardMargin);
                setCardLayout(holder.thirdAdCard, resources.getDimensionPixelSize(R.dimen.cvCategoryInfo_small_height_fragment_category), 0, cardMargin * 2);

                // This is the only call that passes a subtitle size. It relies on the three-card
                // layout having a third subtitle, because setTitleSizes does not null-check it.
                setTitleSizes(holder, resources.getDimension(R.dimen.txtMovieTitle_small_fontsize_fragment_category), resources.getDimension(R.dimen.txtSubTitle_small_fontsize_fragment_category));

                // fitTitle true and shouldBindData false, with null comment and language views:
                // bindCard shows only the rating or subtitle and an icon-only badge, and never
                // reads the null views.
                bindCard(list.get(0), holder.firstImage, holder.firstRating, holder.firstTitle, holder.firstSubtitle, holder.firstLike, holder.firstTag, true, R.drawable.likegreen, R.drawable.likewhite, false, null,null);
                bindCard(list.get(1), holder.secondImage, holder.secondRating, holder.secondTitle, holder.secondSubtitle, holder.secondLike, holder.secondTag, true, R.drawable.likegreen, R.drawable.likewhite, false, null,null);
                bindCard(list.get(2), holder.thirdImage, holder.thirdRating, holder.thirdTitle, holder.thirdSubtitle, holder.thirdLike, holder.thirdTag, true, R.drawable.likegreen, R.drawable.likewhite, false, null,null);

                if (list.get(0).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.firstAdCta, holder.firstAdTitle, holder.firstAdImage, holder.firstAdCard, holder.firstInfoCard, list.get(0).director, holder.firstAdView, holder.firstAdMedia);
                } else {
                    holder.firstAdCard.setVisibility(View.GONE);
                    holder.firstInfoCard.setVisibility(View.VISIBLE);
                }
                if (list.get(1).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.secondAdCta, holder.secondAdTitle, holder.secondAdImage, holder.secondAdCard, holder.secondInfoCard, list.get(1).director, holder.secondAdView, holder.secondAdMedia);
                } else {
                    holder.secondAdCard.setVisibility(View.GONE);
                    holder.secondInfoCard.setVisibility(View.VISIBLE);
                }

                if (list.get(2).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.thirdAdCta, holder.thirdAdTitle, holder.thirdAdImage, holder.thirdAdCard, holder.thirdInfoCard, list.get(2).director, holder.thirdAdView, holder.thirdAdMedia);
                } else {
                    holder.thirdAdCard.setVisibility(View.GONE);
                    holder.thirdInfoCard.setVisibility(View.VISIBLE);
                }
                setLikeVisibility(list.get(0), holder.firstPlay);
                setLikeVisibility(list.get(1), holder.secondPlay);
                setLikeVisibility(list.get(2), holder.thirdPlay);

            } else {

                // Only four-item rows reach this branch with the four-card layout. The first
                // card's visibility is not set here.
                holder.secondCard.setVisibility(View.VISIBLE);
                holder.thirdCard.setVisibility(View.VISIBLE);
                holder.fourthCard.setVisibility(View.VISIBLE);

                setTitleSizes(holder, resources.getDimension(R.dimen.txtMovieTitle_fontsize_fragment_category), null);
                // Two columns. Cards one and three sit on the left with 2m outside and gapPx
                // inside. Cards two and four sit on the right with 0 inside and 2m outside, so the
                // columns are gapPx apart.
                setCardLayout(holder.firstInfoCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), cardMargin * 2, gapPx);
                setCardLayout(holder.secondInfoCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), 0, cardMargin * 2);
                setCardLayout(holder.thirdInfoCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), cardMargin * 2, gapPx);
                setCardLayout(holder.fourthInfoCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), 0, cardMargin * 2);
                setCardLayout(holder.firstAdCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), cardMargin * 2, gapPx);
                setCardLayout(holder.secondAdCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), 0, cardMargin * 2);
                setCardLayout(holder.thirdAdCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), cardMargin * 2, gapPx);
                setCardLayout(holder.fourthAdCard, resources.getDimensionPixelSize(R.dimen.home_new_card_height), 0, cardMargin * 2);


                // Same full binding as the one/two layout, but with the newer like/unlike icons.
                bindCard(list.get(0), holder.firstImage, holder.firstRating, holder.firstTitle, holder.firstSubtitle, holder.firstLike, holder.firstTag, false, R.drawable.likenewblue, R.drawable.unlikenew, true, holder.firstComments,holder.firstLanguage);
                bindCard(list.get(1), holder.secondImage, holder.secondRating, holder.secondTitle, holder.secondSubtitle, holder.secondLike, holder.secondTag, false, R.drawable.likenewblue, R.drawable.unlikenew, true, holder.secondComments,holder.secondLanguage);
                bindCard(list.get(2), holder.thirdImage, holder.thirdRating, holder.thirdTitle, holder.thirdSubtitle, holder.thirdLike, holder.thirdTag, false, R.drawable.likenewblue, R.drawable.unlikenew, true, holder.thirdComments,holder.thirdLanguage);
                bindCard(list.get(3), holder.fourthImage, holder.fourthRating, holder.fourthTitle, holder.fourthSubtitle, holder.fourthLike, holder.fourthTag, false, R.drawable.likenewblue, R.drawable.unlikenew, true, holder.fourthComments,holder.fourthLanguage);

                if (list.get(0).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.firstAdCta, holder.firstAdTitle, holder.firstAdImage, holder.firstAdCard, holder.firstInfoCard, list.get(0).director, holder.firstAdView, holder.firstAdMedia);
                } else {
                    holder.firstAdCard.setVisibility(View.GONE);
                    holder.firstInfoCard.setVisibility(View.VISIBLE);
                }
                if (list.get(1).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.secondAdCta, holder.secondAdTitle, holder.secondAdImage, holder.secondAdCard, holder.secondInfoCard, list.get(1).director, holder.secondAdView, holder.secondAdMedia);
                } else {
                    holder.secondAdCard.setVisibility(View.GONE);
                    holder.secondInfoCard.setVisibility(View.VISIBLE);
                }
                if (list.get(2).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.thirdAdCta, holder.thirdAdTitle, holder.thirdAdImage, holder.thirdAdCard, holder.thirdInfoCard, list.get(2).director, holder.thirdAdView, holder.thirdAdMedia);
                } else {
                    holder.thirdAdCard.setVisibility(View.GONE);
                    holder.thirdInfoCard.setVisibility(View.VISIBLE);
                }
                if (list.get(3).adProvider != MediaItem.AdType.NoAd) {
                    showNativeAd(holder.fourthAdCta, holder.fourthAdTitle, holder.fourthAdImage, holder.fourthAdCard, holder.fourthInfoCard, list.get(3).director, holder.fourthAdView, holder.fourthAdMedia);
                } else {
                    holder.fourthAdCard.setVisibility(View.GONE);
                    holder.fourthInfoCard.setVisibility(View.VISIBLE);
                }

                setLikeVisibility(list.get(0), holder.firstPlay);
                setLikeVisibility(list.get(1), holder.secondPlay);
                setLikeVisibility(list.get(2), holder.thirdPlay);
                setLikeVisibility(list.get(3), holder.fourthPlay);

            }
        }

        // Detaches the banner this holder showed for its previous position before choosing the new
        // one. Without this, a recycled holder could show a banner that belongs to another
        // position, alongside this row's banner.
        holder.adContainer.removeView(holder.adView);


        // A banner is shown only when the first item asks for one and its studio value is
        // non-null. That value is what the ad classes receive.
        if ((item.bannerAd != MediaItem.AdType.NoAd) && item.studio != null) {

            // Google_Banner rows use googleAdContainer through InterstitialAdManager and leave
            // adContainer empty. Nothing is built until the host has loaded its content.
            if (item.bannerAd == MediaItem.AdType.Google_Banner) {

                if (host.contentLoaded) {
                    InterstitialAdManager ad = new InterstitialAdManager(ActivityUtils.findActivity(host), holder.googleAdContainer, item.studio, null);
                }

            } else if (adViews.get(i) != null) {

                // A view can have only one parent, and addView throws IllegalStateException if it
                // already has one. So the cached banner is first taken out of whichever holder
                // last showed it.
                if (adViews.get(i).bannerView.getParent() != null) {
                    ((ViewGroup) adViews.get(i).bannerView.getParent()).removeView(adViews.get(i).bannerView);
                }


                holder.adContainer.addView(adViews.get(i).bannerView);
                // Kept so the next rebind of this holder can remove this exact banner from
                // adContainer.
                holder.adView = adViews.get(i).bannerView;
                // A cached banner is attached even before content loads, but showAd runs only once
                // it has. The first bind after loading calls it.
                if (host.contentLoaded) {
                    holder.adView.showAd();
                }

                // Hidden so only adContainer's banner shows in this row.
                holder.googleAdContainer.setVisibility(View.GONE);


            } else {

                // First bind of this position. A new wrapper is built and stored under i, so later
                // binds of the same position take the cached path above.
                VmaxAdWrapper adWrapper = new VmaxAdWrapper(ActivityUtils.findActivity(host), item.studio);
                holder.adView = adWrapper.bannerView;
                if (host.contentLoaded) {
                    holder.adView.showAd();
                }
                holder.adContainer.addView(holder.adView);
                adViews.put(i, adWrapper);
                holder.googleAdContainer.setVisibility(View.GONE);

            }
        } else {
            // No banner: adContainer was already emptied above. Clearing adView means the next
            // rebind has nothing to remove.
            holder.googleAdContainer.setVisibility(View.GONE);
            holder.adView = null;

        }

        // Routing for a tap on the first card. Exclusive items are logged with recordPlayDirect
        // and then acted on directly. Non-exclusive items open DetailsActivity, or WebActivity
        // with getLabel as the url when sponsored. An exclusive item with a null label does
        // nothing after the logging.
        holder.firstImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                final MediaItem media = list.get(0);

                if (media.exclusive) {
                    tracker.recordPlayDirect(media);

                    if (media.getLabel() != null) {
                        // A label not starting with "http" plus episode VIEW_TYPE_4 takes the
                        // package path. If sourceUrl names an installed package, that package is
                        // launched; otherwise the store page for the trimmed label opens.
                        if (!media.getLabel().startsWith("http") && media.episode == MediaItem.VIEW_TYPE_4) {
                            if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                            } else {
                                try {
                                    ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + media.getLabel().trim())));
                                } catch (ActivityNotFoundException anfe) {

                                    ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + media.getLabel().trim())));
                                }
                            }
                        } else if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                            // VIEW_TYPE_4 plays in YoutubePlayerActivity; VIEW_TYPE_5 and all
                            // other episode values use different players.
                            if (media.episode == MediaItem.VIEW_TYPE_4) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("isPlaydirect", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), YoutubePlayerActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);


                            } else if (media.episode == MediaItem.VIEW_TYPE_5) {

                                // VIEW_TYPE_5 plays only when the profile country equals "India",
                                // ignoring case. Anyone else sees location_error, and no screen
                                // opens.
                                if (UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("record", media);
                                    Intent i = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
                                    i.putExtras(bundle);
                                    ActivityUtils.findActivity(host).startActivity(i);

                                } else {
                                    Toast.makeText(ActivityUtils.getApplication(host),
                                            ActivityUtils.getResources(host).getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("isPlaydirect", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);


                            }

                        } else if (media.playbackMode == MediaItem.PlaybackMode.Download) {
                            // Download mode: if sourceUrl names an installed package, it opens
                            // directly. Otherwise DetailsActivity opens with playDirectDownload
                            // set. Any other playbackMode value does nothing.
                            if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("playDirectDownload", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);
                            }


                        }
                    }
                } else {
                    // The details screen is started through the host fragment, while the player,
                    // store and web screens are started through its activity.
                    if (!media.sponsored) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", media);
                        Intent intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                        intent.putExtras(bundle);
                        host.startActivity(intent);
                        // overridePendingTransition applies only to the activity start made just
                        // before it, so it must stay right after startActivity.
                        ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);

                    } else {
                        Bundle bundle = new Bundle();
                        // Sponsored items hand their label to WebActivity as the url, with no
                        // MediaItem attached.
                        bundle.putString("url", media.getLabel());
                        Intent i = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                        i.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(i);
                    }

                }
            }
        });

        // Same routing as the first card, reading list.get(1). It is set for every layout, and
        // one-item rows hide the second card so it cannot fire there.
        holder.secondImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                final MediaItem media = list.get(1);

                if (media.exclusive) {
                    tracker.recordPlayDirect(media);

                    if (media.getLabel() != null) {
                        if (!media.getLabel().startsWith("http") && media.episode == MediaItem.VIEW_TYPE_4) {
                            if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                            } else {
                                try {
                                    ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + media.getLabel().trim())));
                                } catch (ActivityNotFoundException anfe) {

                                    ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + media.getLabel().trim())));
                                }
                            }
                        } else if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                            if (media.episode == MediaItem.VIEW_TYPE_4) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("isPlaydirect", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), YoutubePlayerActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);


                            } else if (media.episode == MediaItem.VIEW_TYPE_5) {

                                if (UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("record", media);
                                    Intent i = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
                                    i.putExtras(bundle);
                                    ActivityUtils.findActivity(host).startActivity(i);

                                } else {
                                    Toast.makeText(ActivityUtils.getApplication(host),
                                            ActivityUtils.getResources(host).getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("isPlaydirect", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);


                            }

                        } else if (media.playbackMode == MediaItem.PlaybackMode.Download) {
                            if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                bundle.putBoolean("playDirectDownload", true);
                                Intent i = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);
                            }


                        }
                    }
                } else {
                    if (!media.sponsored) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", media);
                        Intent intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                        intent.putExtras(bundle);
                        host.startActivity(intent);
                        ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", media.getLabel());
                        Intent i = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                        i.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(i);
                    }

                }
            }

        });

        // Only the three- and four-card layouts look up a third card. In the one/two layout
        // thirdImage is null, so this listener is set only in those two layouts.
        if ((viewType == ViewType.TYPE_FOUR - 1 || viewType == ViewType.TYPE_THREE - 1)) {
            holder.thirdImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Same routing as the first card, applied to the third item.
                    final MediaItem media = list.get(2);

                    if (media.exclusive) {
                        tracker.recordPlayDirect(media);

                        if (media.getLabel() != null) {
                            if (!media.getLabel().startsWith("http") && media.episode == MediaItem.VIEW_TYPE_4) {
                                if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                    PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                                } else {
                                    try {
                                        ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + media.getLabel().trim())));
                                    } catch (ActivityNotFoundException anfe) {

                                        ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + media.getLabel().trim())));
                                    }
                                }
                            } else if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                if (media.episode == MediaItem.VIEW_TYPE_4) {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("record", media);
                                    bundle.putBoolean("isPlaydirect", true);
                                    Intent i = new Intent(ActivityUtils.findActivity(host), YoutubePlayerActivity.class);
                                    i.putExtras(bundle);
                                    ActivityUtils.findActivity(host).startActivity(i);


                                } else if (media.episode == MediaItem.VIEW_TYPE_5) {

                                    if (UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("record", media);
                                        Intent i = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
                                        i.putExtras(bundle);
                                        ActivityUtils.findActivity(host).startActivity(i);

                                    } else {
                                        Toast.makeText(ActivityUtils.getApplication(host),
                                                ActivityUtils.getResources(host).getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                                    }


                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("record", media);
                                    bundle.putBoolean("isPlaydirect", true);
                                    Intent i = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
                                    i.putExtras(bundle);
                                    ActivityUtils.findActivity(host).startActivity(i);


                                }

                            } else if (media.playbackMode == MediaItem.PlaybackMode.Download) {
                                if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                    PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                                } else {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("record", media);
                                    bundle.putBoolean("playDirectDownload", true);
                                    Intent i = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                    i.putExtras(bundle);
                                    ActivityUtils.findActivity(host).startActivity(i);
                                }


                            }
                        }
                    } else {
                        if (!media.sponsored) {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", media);
                            Intent intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                            intent.putExtras(bundle);
                            host.startActivity(intent);
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", media.getLabel());
                            Intent i = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                            i.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(i);
                        }

                    }
                }
            });
            // The fourth card exists only in four-item rows, matching the fourth-card fields the
            // holder fills there.
            if (viewType == ViewType.TYPE_FOUR - 1) {
                holder.fourthImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same routing as the first card, applied to the fourth item.
                        final MediaItem media = list.get(3);

                        if (media.exclusive) {
                            tracker.recordPlayDirect(media);

                            if (media.getLabel() != null) {
                                if (!media.getLabel().startsWith("http") && media.episode == MediaItem.VIEW_TYPE_4) {
                                    if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                        PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                                    } else {
                                        try {
                                            ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + media.getLabel().trim())));
                                        } catch (ActivityNotFoundException anfe) {

                                            ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + media.getLabel().trim())));
                                        }
                                    }
                                } else if (media.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                    if (media.episode == MediaItem.VIEW_TYPE_4) {

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("record", media);
                                        bundle.putBoolean("isPlaydirect", true);
                                        Intent i = new Intent(ActivityUtils.findActivity(host), YoutubePlayerActivity.class);
                                        i.putExtras(bundle);
                                        ActivityUtils.findActivity(host).startActivity(i);


                                    } else if (media.episode == MediaItem.VIEW_TYPE_5) {

                                        if (UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("record", media);
                                            Intent i = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
                                            i.putExtras(bundle);
                                            ActivityUtils.findActivity(host).startActivity(i);

                                        } else {
                                            Toast.makeText(ActivityUtils.getApplication(host),
                                                    ActivityUtils.getResources(host).getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                                        }


                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("record", media);
                                        bundle.putBoolean("isPlaydirect", true);
                                        Intent i = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
                                        i.putExtras(bundle);
                                        ActivityUtils.findActivity(host).startActivity(i);


                                    }

                                } else if (media.playbackMode == MediaItem.PlaybackMode.Download) {
                                    if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), media.sourceUrl)) {
                                        PackageUtils.launchPackage(ActivityUtils.findActivity(host), media.sourceUrl);
                                    } else {

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("record", media);
                                        bundle.putBoolean("playDirectDownload", true);
                                        Intent i = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                        i.putExtras(bundle);
                                        ActivityUtils.findActivity(host).startActivity(i);
                                    }


                                }
                            }
                        } else {
                            if (!media.sponsored) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("record", media);
                                Intent intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                intent.putExtras(bundle);
                                host.startActivity(intent);
                                ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", media.getLabel());
                                Intent i = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                                i.putExtras(bundle);
                                ActivityUtils.findActivity(host).startActivity(i);
                            }

                        }
                    }
                });
            }
        }
        // Comment and overflow taps are wired only for the one/two and four-card layouts. The
        // three-card layout gets neither, matching the null comment views passed to bindCard
        // there.
        if ((viewType == ViewType.TYPE_ONE_TWO - 1) || (viewType == ViewType.TYPE_FOUR - 1)) {
            holder.firstComments.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens CommentsActivity for the item bound to this card when the listener was
                    // set.
                    openCommentsScreen(list.get(0));
                }
            });
            holder.secondComments.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openCommentsScreen(list.get(1));
                }
            });
            holder.firstOverflow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The overflow popup is keyed by the item's file id and anchored on the tapped
                    // icon, with the host fragment passed along.
                    ViewUtils.showPopupMenu(list.get(0).getFileId(), v, host);
                }
            });
            holder.secondOverflow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ViewUtils.showPopupMenu(list.get(1).getFileId(), v, host);
                }
            });
            // The third and fourth comment and overflow views are wired only in four-item rows.
            if (viewType == ViewType.TYPE_FOUR - 1) {
                holder.thirdComments.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCommentsScreen(list.get(2));
                    }
                });
                holder.fourthComments.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCommentsScreen(list.get(3));
                    }
                });
                holder.thirdOverflow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showPopupMenu(list.get(2).getFileId(), v, host);
                    }
                });
                holder.fourthOverflow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showPopupMenu(list.get(3).getFileId(), v, host);
                    }
                });

            }
        }
        // The More tab logs an Answers custom event, then opens MoreActivity describing the whole
        // row through its first item.
        holder.tabMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("See More Clicked"));

                MediaItem itemSequence = list.get(0);

                Bundle bundle = new Bundle();

                // subtitle repeats the row title (getCover). categoryId comes from getSequence.
                // contentTypeId and the plural toolbar title both come from getSortIndex's
                // category. callType is fixed at 1, and contentID is the first item's file id.
                bundle.putString("subtitle", itemSequence.getCover());
                bundle.putInt("categoryId", itemSequence.getSequence());
                bundle.putInt("contentTypeId", itemSequence.getSortIndex());
                bundle.putString("toolbarName", MediaItem.ContentCategory.fromId(itemSequence.getSortIndex()).getPluralTitle(ActivityUtils.getApplication(host)));
                bundle.putInt("callType", 1);
                bundle.putInt("contentID", itemSequence.getFileId());
                Intent intent = new Intent(ActivityUtils.findActivity(host), MoreActivity.class);
                intent.putExtras(bundle);
                // Started through the fragment, like the details screen, with no custom
                // transition.
                host.startActivity(intent);

            }
        });

    }

    /**
     * Passes the whole MediaItem as the serializable "record" extra, the same key the details and
     * player screens receive.
     */
    private void openCommentsScreen(MediaItem media)
    {
        Intent intent = new Intent(ActivityUtils.findActivity(host), CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", media);
        intent.putExtras(bundle);
        ActivityUtils.findActivity(host).startActivity(intent);
    }

    /**
     * Four items map to TYPE_FOUR - 1 (1), three to TYPE_THREE - 1 (0), and any other count, one
     * and two included, to TYPE_ONE_TWO - 1 (2). onCreateViewHolder reverses the minus one.
     */
    @Override
    public int getItemViewType(int position)
    {
        List<MediaItem> items = rows.get(position);

        if (items.size() == 4)
            return ViewType.TYPE_FOUR - 1;
        else {
            if (items.size() == 3)
                return ViewType.TYPE_THREE - 1;
            else
                return ViewType.TYPE_ONE_TWO - 1;
        }


    }

    /**
     * One adapter position per row, not per item; each position shows up to four items.
     */
    @Override
    public int getItemCount()
    {
        return rows.size();
    }

    /**
     * Binds the card to its data
     *
     * @param media MediaItem to bind to
     */

    private void bindCard(final MediaItem media, ImageView thumbnail, RatingBar ratingBar, TextView title, TextView subtitle,
                          View like, TextView tag,
                          boolean fitTitle, int likedDrawable, int hollowDrawable, boolean shouldBindData, TextView comment, TextView language)
    {


        // Sets the title from getDescription. Then it fills either the full detail set
        // (shouldBindData) or the compact one, picks a fallback image by content category, wires
        // the like toggle, loads the thumbnail, and finally sets the badge. When shouldBindData is
        // true, like must be a TextView and comment and language must be non-null.
        String imageUrl = media.getBanner();
        String titleString = media.getDescription();

        title.setText(titleString);


        // Reaction decides the footer. Nothing hides the like, comment and rating views. Rating
        // shows only the bar with getRating. Any other reaction shows the like count and the
        // comment count instead of the bar.
        if (shouldBindData) {

            if (media.getReaction() == MediaItem.Reaction.Nothing) {

                like.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);


            } else {
                if (media.getReaction() == MediaItem.Reaction.Rating) {

                    like.setVisibility(View.GONE);
                    comment.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(media.getRating());

                } else {
                    like.setVisibility(View.VISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    ((TextView) like).setText(String.valueOf(media.getLikesForUser(app)));
                    // ageRating fills the comment counter. Zero or a negative value clears the
                    // text, so no "0" is shown.
                    int num = media.ageRating;
                    if (num > 0) {
                        comment.setText(String.valueOf(num));
                    } else {
                        comment.setText(null);
                    }
                }
            }
            // Empty short description or cast hides its view. Both getters must return non-null
            // strings, since isEmpty is called on them.
            if (media.getShortDescription().isEmpty()) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(media.getShortDescription());
            }
            if (media.getCast().isEmpty()) {
                language.setVisibility(View.GONE);
            } else {
                language.setVisibility(View.VISIBLE);
                language.setText(media.getCast());
            }

        } else {

            // Compact cards let the rating replace the subtitle. The subtitle becomes INVISIBLE
            // rather than GONE, so it keeps its space and the card height does not change.
            if (media.getReaction() == MediaItem.Reaction.Rating) {

                subtitle.setVisibility(View.INVISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(media.getRating());


            } else {
                ratingBar.setVisibility(View.GONE);
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(media.getShortDescription());

            }
        }
        // Fallback image by content category. It serves as both the placeholder and the error
        // image, and is set directly when there is no URL.
        int defaultDrawable = 0;
        if (MediaItem.ContentCategory.fromId(media.getSortIndex()) == MediaItem.ContentCategory.movie) {
            defaultDrawable = R.drawable.movies_scalable;
        } else if (MediaItem.ContentCategory.fromId(media.getSortIndex()) == MediaItem.ContentCategory.games) {
            defaultDrawable = R.drawable.games_scalable;
        } else if (MediaItem.ContentCategory.fromId(media.getSortIndex()) == MediaItem.ContentCategory.applications) {
            defaultDrawable = R.drawable.apps_scalable;
        } else if (MediaItem.ContentCategory.fromId(media.getSortIndex()) == MediaItem.ContentCategory.video) {
            defaultDrawable = R.drawable.videos_scalable;
        } else {
            defaultDrawable = R.drawable.default_scaled;
        }

        // Sets the like icon from the tracker's current state first, so a recycled view does not
        // keep the previous item's icon.
        tracker.setLikedIcon(media.getFileId(), like, likedDrawable, hollowDrawable);
        like.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Toggles the like through the tracker with this card's icon pair, then refreshes
                // the count text from the item.
                tracker.toggleLike(media, v, likedDrawable, hollowDrawable, null);
                ((TextView) like).setText(String.valueOf(media.getLikesForUser(app)));
            }
        });


        // A null or empty URL skips Picasso and shows the fallback directly. A failed load ends on
        // the same image.
        if(imageUrl != null && !imageUrl.isEmpty()){
            com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(host))
                    .load(imageUrl)
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .into(thumbnail,null);
        }else{
            thumbnail.setImageResource(defaultDrawable);
        }


        // img stays 0 when no badge matches, which skips the styling block below. color starts as
        // the tag_new colour.
        int img = 0;
        String text = "";
        int color = ContextCompat.getColor(app, R.color.tag_new);
        // trailerUrl is compared to the Badge enum names ignoring case, so "premium" matches
        // Premium. trailerUrl must be non-null. Each badge has its own icon, and fitTitle only
        // blanks the text and sets colour 0, which is fully transparent.
        if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.New.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.new_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_new);
            } else {
                img = R.drawable.new_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Premium.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.premium_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_premium);
            } else {
                img = R.drawable.premium_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Exclusive.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.exclusive_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_exclusive);
            } else {
                img = R.drawable.exclusive_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Subscribe.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.subscribe_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_subscribe);
            } else {
                img = R.drawable.subscribe_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Gift.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.gift_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_gift);
            } else {
                img = R.drawable.gift_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Offer.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.offer_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_offer);
            } else {
                img = R.drawable.offer_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Trending.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.trending_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_trending);
            } else {
                img = R.drawable.trending_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Advertising.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.advertising_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_advertising);
            } else {
                img = R.drawable.advertising_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Discount.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.discount_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_discount);
            } else {
                img = R.drawable.discount_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Free.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.free_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_free);
            } else {
                img = R.drawable.free_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Special.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.special_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_special);
            } else {
                img = R.drawable.special_tag_icon;
                text = "";
                color = 0;
            }
        } else if (media.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Try.name())) {
            tag.setVisibility(View.VISIBLE);
            if (!fitTitle) {
                img = R.drawable.try_tag_icon;
                text = media.placeholder;
                color = ContextCompat.getColor(app, R.color.tag_try);
            } else {
                img = R.drawable.try_tag_icon;
                text = "";
                color = 0;
            }
        } else {
            // No badge matched: the tag is hidden. img stays 0, so the old icon and text are left
            // in place but unseen.
            tag.setVisibility(View.GONE);

        }

        // The icon goes on the text's left and the text is upper-cased. Non-blank text gets the
        // 2/1/8/1 dp padding resources. An icon-only badge gets zero padding so the icon sits
        // flush.
        if (img != 0) {
            tag.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            tag.setText(text.toUpperCase());
            if(!text.toString().trim().equals("")) {
                tag.setPadding((int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_2dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_8dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp));
            }else{
                tag.setPadding(0,0,0,0);
            }
            tag.setTextColor(color);
        }

    }

    /**
     * Builds new LinearLayout params, so any weight or top/bottom margin from the layout file is
     * reset to 0. The width always matches the parent.
     */
    private static void setCardLayout(CardView card, int height, int left, int right)
    {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.leftMargin = left;
        lp.rightMargin = right;
        card.setLayoutParams(lp);
    }


    /**
     * getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the text from being scaled a
     * second time. Third and fourth titles are null in the one/two layout, hence the checks. The
     * subtitle branch has no check, so callers pass a subtitle size only for three-card rows.
     * title is unboxed and must be non-null.
     */
    private static void setTitleSizes(CardViewHolder holder, Float title, Float subtitle)
    {

        holder.firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
        holder.secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
        if (holder.thirdTitle != null)
            holder.thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
        if (holder.fourthTitle != null)
            holder.fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);

        if (subtitle != null) {
            holder.thirdSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitle);
            holder.firstSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitle);
            holder.secondSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitle);
        }
    }

    /**
     * Each call resets the slot to its info card, and, once content has loaded and a keyword is
     * given, starts a fresh VmaxAdView in native UX inside the ad card. The ad card is shown only
     * after the ad reports ready.
     */
    private void showNativeAd(TextView cta, TextView call_to_action_button, ImageView image, final CardView aCard, final CardView iCard, String keyword, RelativeLayout adVIew, RelativeLayout mediaView)
    {

        // The info card is shown and the ad card hidden and cleared first, so a recycled card
        // keeps nothing from an earlier row. No request is made before content loads or without
        // a keyword.
        iCard.setVisibility(View.VISIBLE);
        aCard.setVisibility(View.GONE);
        aCard.removeAllViews();
        if (host.contentLoaded && keyword != null) {
            final VmaxAdView nativeAd = new VmaxAdView(ActivityUtils.findActivity(host), keyword, VmaxAdView.UX_NATIVE);
            nativeAd.setAdListener(new VmaxAdListener()
            {
                @Override
                public void onAdReady(VmaxAdView vmaxAdView)
                {

                    // Stale-ad guard. Example: row A starts ad X in this card, the holder is
                    // rebound to row B, and removeAllViews drops X before Y is added. When X later
                    // reports ready, its parent is no longer aCard, so it changes nothing.
                    if (nativeAd.getParent() != aCard) {
                        return;
                    }
                    // The ad replaces the info card only once it is ready. On an error the info
                    // card simply stays.
                    iCard.setVisibility(View.GONE);
                    aCard.setVisibility(View.VISIBLE);
                }


                @Override
                public void onAdClose()
                {

                }

                @Override
                public void onAdMediaEnd(boolean b, final long l)
                {

                }

                @Override
                public void onAdError(VmaxAdError vmaxAdError)
                {

                }
            });
            // The ad becomes the card's only child before showAd, which the readiness check above
            // depends on.
            aCard.removeAllViews();
            aCard.addView(nativeAd);
            nativeAd.showAd();

        }

    }

    /**
     * Shows the given image only for exclusive items. Every caller passes a card's play icon.
     */
    private static void setLikeVisibility(MediaItem item, ImageView like)
    {
        if (item.exclusive) {
            like.setVisibility(View.VISIBLE);

        } else {
            like.setVisibility(View.GONE);
        }
    }

    /**
     * Posting defers the hit-rect read to a queued runnable, after the freshly inflated row has
     * had a chance to be laid out. Read immediately, the rect would come from an unmeasured view.
     */
    private void expandTouchArea(final ImageView imageView)
    {
        final View parent = (View) imageView.getParent();
        parent.post(new Runnable()
        {
            @Override
            public void run()
            {
                Rect bounds = new Rect();

                imageView.getHitRect(bounds);
                Resources res = app.getResources();

                // The rect grows 50 dp right, 50 dp down and 30 dp left, with the top unchanged. A
                // 24 dp icon becomes about 104 dp wide and 74 dp tall.
                bounds.right += CommonUtils.dpToPx(res, 50);
                bounds.bottom += CommonUtils.dpToPx(res, 50);
                bounds.left -= CommonUtils.dpToPx(res, 30);

                // A view holds a single TouchDelegate, so a later call on the same parent replaces
                // the earlier delegate.
                parent.setTouchDelegate(new TouchDelegate(bounds, imageView));
            }
        });
    }

    /**
     * Row layouts; getItemViewType returns these values minus one.
     */
    public static final class ViewType
    {

        /**
         * These are one higher than the RecyclerView view types, so the types actually used are 0,
         * 1 and 2.
         */
        public static final int TYPE_THREE = 1;
        public static final int TYPE_FOUR = 2;
        public static final int TYPE_ONE_TWO = 3;

        static {
            // Assigning a blank static final from a static block placed before its declaration is
            // legal. The array order is the order onCreateViewHolder searches.
            types = (new int[]{TYPE_THREE, TYPE_FOUR, TYPE_ONE_TWO});
        }

        private static final int[] types;

        public static int[] getTypes()
        {
            // Returns a copy, so callers cannot reorder or change the shared array.
            return types.clone();
        }

        protected ViewType()
        {
        }
    }

    /**
     * Holds the views of any of the three layouts. Fields for cards the inflated layout lacks stay
     * null, which the null checks in setTitleSizes and the layout-type checks in onBindViewHolder
     * depend on.
     */
    public static final class CardViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView tabMore;
        public View firstCard;
        public CardView firstInfoCard;
        public ImageView firstImage;
        public TextView firstTitle;
        public TextView firstSubtitle;
        public TextView firstTag;
        public View firstLike;
        public RatingBar firstRating;
        public View secondCard;
        public CardView secondInfoCard;
        public ImageView secondImage;
        public TextView secondTitle;
        public TextView secondSubtitle;
        public TextView secondTag;
        public View secondLike;
        public RatingBar secondRating;
        public View thirdCard;
        public CardView thirdInfoCard;
        public ImageView thirdImage;
        public TextView thirdTitle;
        public TextView thirdSubtitle;
        public TextView thirdTag;
        public View thirdLike;
        public RatingBar thirdRating;
        public View fourthCard;
        public CardView fourthInfoCard;
        public ImageView fourthImage;
        public TextView fourthTitle;
        public TextView fourthSubtitle;
        public TextView fourthTag;
        public View fourthLike;
        public RatingBar fourthRating;
        public TextView firstComments;
        public ImageView firstOverflow;
        public TextView secondComments;
        public ImageView secondOverflow;
        public TextView thirdComments;
        public ImageView thirdOverflow;
        public TextView fourthComments;
        public ImageView fourthOverflow;
        private LinearLayout adContainer;
        private LinearLayout googleAdContainer;
        private CardView firstAdCard, secondAdCard, thirdAdCard, fourthAdCard;
        private ImageView firstAdImage, secondAdImage, thirdAdImage, fourthAdImage;
        private TextView firstAdTitle, secondAdTitle, thirdAdTitle, fourthAdTitle;
        private TextView firstAdCta, secondAdCta, thirdAdCta, fourthAdCta;
        public VmaxAdView adView;
        private RelativeLayout firstAdMedia, secondAdMedia, thirdAdMedia, fourthAdMedia;
        private RelativeLayout firstAdView, secondAdView, thirdAdView, fourthAdView;
        public ImageView firstPlay, secondPlay, thirdPlay, fourthPlay;
        private TextView firstLanguage,secondLanguage,thirdLanguage,fourthLanguage;


        /**
         * The first and second cards are looked up without checks, so every layout must include
         * both. Each included card reuses the same child ids, so every lookup starts from its own
         * card to get that card's child.
         */
        public CardViewHolder(ChillX app, View view)
        {
            super(view);

            tabMore = (TextView) view.findViewById(R.id.tvMore);
            title = (TextView) view.findViewById(R.id.txtCategoryTitle);
            // The row title font is loaded for each new holder, and only when the layout has a
            // title view.
            if (title != null)
                title.setTypeface(ViewUtils.loadTypeface(app, "helveticabq_light.otf"));

            firstCard = view.findViewById(R.id.includeCardView1);
            firstImage = (ImageView) firstCard.findViewById(R.id.imgvwCategoryCard);
            firstLike = firstCard.findViewById(R.id.imgvwLike);
            firstRating = (RatingBar) firstCard.findViewById(R.id.ratingBars);
            firstTitle = (TextView) firstCard.findViewById(R.id.txtTitle);
            firstSubtitle = (TextView) firstCard.findViewById(R.id.txtSubTitle);
            firstInfoCard = (CardView) firstCard.findViewById(R.id.cvCategoryInfo);
            firstTag = (TextView) firstCard.findViewById(R.id.txtHomeTag);
            // The banner containers belong to the whole row, so they are found from itemView
            // rather than from a card.
            adContainer = (LinearLayout) itemView.findViewById(R.id.llBannerAdVIew);
            googleAdContainer = (LinearLayout) itemView.findViewById(R.id.llGoogleBannerAdView);
            firstAdCard = (CardView) firstCard.findViewById(R.id.cvAdView);
            firstAdMedia = (RelativeLayout) firstCard.findViewById(R.id.rlAdMediaView);
            firstAdView = (RelativeLayout) firstCard.findViewById(R.id.rlAdView);
            firstAdTitle = (TextView) firstCard.findViewById(R.id.vmax_custom_title);
            firstAdCta = (TextView) firstCard.findViewById(R.id.vmax_custom_cta);
            firstAdImage = (ImageView) firstCard.findViewById(R.id.vmax_custom_otherimg);
            firstPlay = (ImageView) firstCard.findViewById(R.id.ivBannerPlay);
            firstComments = (TextView) firstCard.findViewById(R.id.txtComments);
            firstOverflow = (ImageView) firstCard.findViewById(R.id.imgvwOverFlow);
            firstLanguage = (TextView) firstCard.findViewById(R.id.txtContentLanguage);

            secondCard = view.findViewById(R.id.includeCardView2);
            secondInfoCard = (CardView) secondCard.findViewById(R.id.cvCategoryInfo);
            secondLike = secondCard.findViewById(R.id.imgvwLike);
            secondImage = (ImageView) secondCard.findViewById(R.id.imgvwCategoryCard);
            secondRating = (RatingBar) secondCard.findViewById(R.id.ratingBars);
            secondSubtitle = (TextView) secondCard.findViewById(R.id.txtSubTitle);
            secondTitle = (TextView) secondCard.findViewById(R.id.txtTitle);
            secondTag = (TextView) secondCard.findViewById(R.id.txtHomeTag);
            secondAdCard = (CardView) secondCard.findViewById(R.id.cvAdView);
            secondAdMedia = (RelativeLayout) secondCard.findViewById(R.id.rlAdMediaView);
            secondAdView = (RelativeLayout) secondCard.findViewById(R.id.rlAdView);
            secondAdTitle = (TextView) secondCard.findViewById(R.id.vmax_custom_title);
            secondAdCta = (TextView) secondCard.findViewById(R.id.vmax_custom_cta);
            secondAdImage = (ImageView) secondCard.findViewById(R.id.vmax_custom_otherimg);
            secondPlay = (ImageView) secondCard.findViewById(R.id.ivBannerPlay);
            secondComments = (TextView) secondCard.findViewById(R.id.txtComments);
            secondOverflow = (ImageView) secondCard.findViewById(R.id.imgvwOverFlow);
            secondLanguage = (TextView) secondCard.findViewById(R.id.txtContentLanguage);

            thirdCard = view.findViewById(R.id.includeCardView3);
            // Only the three- and four-card layouts include a third card; otherwise all third-card
            // fields stay null.
            if (thirdCard != null) {
                thirdInfoCard = (CardView) thirdCard.findViewById(R.id.cvCategoryInfo);
                thirdLike = thirdCard.findViewById(R.id.imgvwLike);
                thirdImage = (ImageView) thirdCard.findViewById(R.id.imgvwCategoryCard);
                thirdRating = (RatingBar) thirdCard.findViewById(R.id.ratingBars);
                thirdSubtitle = (TextView) thirdCard.findViewById(R.id.txtSubTitle);
                thirdTitle = (TextView) thirdCard.findViewById(R.id.txtTitle);
                thirdTag = (TextView) thirdCard.findViewById(R.id.txtHomeTag);
                thirdAdCard = (CardView) thirdCard.findViewById(R.id.cvAdView);
                thirdAdMedia = (RelativeLayout) thirdCard.findViewById(R.id.rlAdMediaView);
                thirdAdView = (RelativeLayout) thirdCard.findViewById(R.id.rlAdView);
                thirdAdTitle = (TextView) thirdCard.findViewById(R.id.vmax_custom_title);
                thirdAdCta = (TextView) thirdCard.findViewById(R.id.vmax_custom_cta);
                thirdAdImage = (ImageView) thirdCard.findViewById(R.id.vmax_custom_otherimg);
                thirdPlay = (ImageView) thirdCard.findViewById(R.id.ivBannerPlay);
                thirdComments = (TextView) thirdCard.findViewById(R.id.txtComments);
                thirdOverflow = (ImageView) thirdCard.findViewById(R.id.imgvwOverFlow);
                thirdLanguage = (TextView) thirdCard.findViewById(R.id.txtContentLanguage);
            }

            fourthCard = view.findViewById(R.id.includeCardView4);
            // Only the four-card layout includes a fourth card.
            if (fourthCard != null) {
                fourthInfoCard = (CardView) fourthCard.findViewById(R.id.cvCategoryInfo);
                fourthImage = (ImageView) fourthCard.findViewById(R.id.imgvwCategoryCard);
                fourthLike = fourthCard.findViewById(R.id.imgvwLike);
                fourthPlay = (ImageView) fourthCard.findViewById(R.id.ivBannerPlay);
                fourthTitle = (TextView) fourthCard.findViewById(R.id.txtTitle);
                fourthSubtitle = (TextView) fourthCard.findViewById(R.id.txtSubTitle);
                fourthRating = (RatingBar) fourthCard.findViewById(R.id.ratingBars);
                fourthTag = (TextView) fourthCard.findViewById(R.id.txtHomeTag);
                fourthAdCard = (CardView) fourthCard.findViewById(R.id.cvAdView);
                fourthAdMedia = (RelativeLayout) fourthCard.findViewById(R.id.rlAdMediaView);
                fourthAdView = (RelativeLayout) fourthCard.findViewById(R.id.rlAdView);
                fourthAdTitle = (TextView) fourthCard.findViewById(R.id.vmax_custom_title);
                fourthAdCta = (TextView) fourthCard.findViewById(R.id.vmax_custom_cta);
                fourthAdImage = (ImageView) fourthCard.findViewById(R.id.vmax_custom_otherimg);
                fourthComments = (TextView) fourthCard.findViewById(R.id.txtComments);
                fourthOverflow = (ImageView) fourthCard.findViewById(R.id.imgvwOverFlow);
                fourthLanguage = (TextView) fourthCard.findViewById(R.id.txtContentLanguage);
            }

        }
    }
}
