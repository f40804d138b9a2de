/*
 * Feeds a RecyclerView with MediaItem rows shown either as cards or as list entries, followed by
 * one trailing progress row. The public itemCount field, not items.size(), sets the row count, and
 * the last position is always the progress footer. onCreateViewHolder inflates a layout chosen by
 * getItemViewType, and onBindViewHolder fills it from items. It also wires taps to the detail,
 * comments, web, player and store screens, with likes handled through UserActionLogger, badges set
 * by bindTag and, in card mode, native ads. The host fragment supplies the context and the
 * activity that every navigation call uses, and the play button routes its taps to this adapter's
 * own onClick through the item that bindOverflow stores in the view's tag.
 */
package com.solnoto.chillx.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.MoreFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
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

public class MoreAdapter extends BaseRewardsAdapter implements View.OnClickListener {
    private static final String TAG = MoreAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; card and list rows never mix, since cardMode picks one of the first two
     * for every non-footer row.
     */
    private static final int TYPE_ITEM_CARD = 0;
    private static final int TYPE_ITEM_LIST = 1;
    private static final int TYPE_PROGRESS = 2;
    /**
     * Chooses card layouts (true) or list layouts (false) for every item row; it is read on each
     * getItemViewType call, so changing it needs a full rebind to take effect.
     */
    public boolean cardMode;
    /**
     * Row count reported to the RecyclerView, footer included. Because every non-last position is
     * bound with items.get(position), items must hold at least itemCount - 1 entries whenever it
     * is non-empty.
     */
    public int itemCount;
    /**
     * Whether the footer row shows its spinner; it is read only when the last position is bound.
     */
    public boolean showProgress;
    /**
     * Source of the context, resources and activity for every lookup, image load and startActivity
     * call in this adapter.
     */
    MoreFragment host;
    ArrayList<MediaItem> items;
    /**
     * Keeps the per-item like state that sets the like icons and toggles on tap; it also records
     * direct plays of exclusive items.
     */
    UserActionLogger likeManager;

    public MoreAdapter(MoreFragment host, ArrayList<MediaItem> items, boolean cardMode)
    {
        this.host = host;
        this.items = items;
        this.cardMode = cardMode;

        // The logger is built once from the host's context and shared by all rows.
        likeManager = new UserActionLogger(ActivityUtils.getContext(host));
    }

    @Override
    public int getItemCount() {
        // Returns the externally set count rather than items.size(), so the footer row exists even
        // when items is empty.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The same test decides the type in both modes: the last position, or any position while
        // items is empty, is the progress footer. For example, with 5 items and itemCount 6,
        // positions 0 to 4 are item rows and position 5 is the footer.
        if (cardMode) {
            if ((position != itemCount - 1) && (items.size() != 0)) {
                return TYPE_ITEM_CARD;
            } else
                return TYPE_PROGRESS;
        } else {
            if ((position != itemCount - 1) && (items.size() != 0))
                return TYPE_ITEM_LIST;
            else
                return TYPE_PROGRESS;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final BaseViewHolder holder;

        // Each view type inflates its own layout without attaching it, as the RecyclerView
        // contract requires; the default branch is never reached because getItemViewType returns
        // only the three codes above.
        switch(viewType) {
            case TYPE_ITEM_CARD:
                final ViewGroup layoutCard = (ViewGroup)inflater.inflate(R.layout.fragment_more_card_layout, parent, false);
                holder = new CardViewHolder(layoutCard);
                break;

            case TYPE_ITEM_LIST:
                final ViewGroup layoutList = (ViewGroup)inflater.inflate(R.layout.fragment_more_list_layout, parent, false);
                holder = new ListViewHolder(layoutList);
                break;

            case TYPE_PROGRESS:
                final ViewGroup pv = (ViewGroup)inflater.inflate(R.layout.progress_item, parent, false);
                holder = new ProgressViewHolder(pv);
                break;

            default:
                holder = null;
                break;
        }
        return holder;
    }

    private void bindOverflow(MediaItem item, ImageView overflow)
    {
        // The adapter itself handles this click: onClick reads the item back from the tag set on
        // the next line, so each rebind of a recycled holder retargets the button to its new item.
        overflow.setOnClickListener(this);
        overflow.setTag(item);

        // The play button appears only for exclusive items and is removed from layout (GONE) for
        // the rest.
        if(item.exclusive) {
            overflow.setVisibility(View.VISIBLE);
        } else {
            overflow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pageViewHolder, final int position) {

        // Every holder this adapter creates extends BaseViewHolder, so this cast holds for all
        // view types.
        final BaseViewHolder vh = (BaseViewHolder)pageViewHolder;

        final MediaItem item;

        // Mirrors the condition in getItemViewType, so item is null exactly for footer rows, and
        // the item branches below, which dereference it, run only for positions with a real item.
        if ((items.size() > 0) && (position != itemCount - 1)) {
            item = items.get(position);
        } else {
            item = null;
        }

        switch (vh.getItemViewType()) {

            case TYPE_ITEM_LIST:
                final ListViewHolder listViewHolder = (ListViewHolder) vh;
                // List rows show either the rating bar or the owner name in the same place, never
                // both, depending on the item's reaction kind.
                if (item.getReaction() == MediaItem.Reaction.Rating) {
                    listViewHolder.ownerName.setVisibility(View.GONE);
                    listViewHolder.ratingBar.setVisibility(View.VISIBLE);
                } else {
                    listViewHolder.ratingBar.setVisibility(View.GONE);
                    listViewHolder.ownerName.setVisibility(View.VISIBLE);
                }
                listViewHolder.ownerName.setText(item.getShortDescription());
                // Titles are numbered from one, e.g. position 0 with description "Alpha" shows "1.
                // Alpha".
                listViewHolder.txtTitle.setText((position+1) + ". " + item.getDescription());
                listViewHolder.ratingBar.setRating(item.getRating());

                loadImage(listViewHolder.image, item.getSummary());

                // The like count is read from the item for the current user's context and rebuilt
                // on every bind and after every toggle.
                listViewHolder.likeCount.setText(""+item.getLikesForUser(ActivityUtils.getContext(host)));

                listViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int p = position;
                        // Non-sponsored items open a detail screen; sponsored items open
                        // WebActivity with the item's label as the "url" extra.
                        if (!item.sponsored) {
                            // Re-reads the entry at the bound position when the tap happens, so
                            // the detail screen gets what items holds at that position then.
                            MediaItem item = items.get(p);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", item);

                            Intent intent;

                            // ResultGroup entries get the content-pack screen, all other items the
                            // standard detail screen; both receive the item under the "record"
                            // key.
                            if (item instanceof ResultGroup) {
                                intent = new Intent(ActivityUtils.findActivity(host), ContentPackDetailsActivity.class);
                            } else {
                                intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                            }

                            intent.putExtras(bundle);

                            Activity activity = ActivityUtils.findActivity(host);
                            // Pairs the row image and title with their transition names from
                            // resources so the scene transition animates them into the detail
                            // screen.
                            android.support.v4.util.Pair<View, String> p1 = android.support.v4.util.Pair.create(listViewHolder.image, ActivityUtils.getResources(host).getString(R.string.more_item_image_transition));
                            android.support.v4.util.Pair<View, String> p2 = android.support.v4.util.Pair.create(listViewHolder.txtTitle, ActivityUtils.getResources(host).getString(R.string.more_item_text_transition));

                            android.support.v4.app.ActivityOptionsCompat activityOptions = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityUtils.findActivity(host), p1, p2);
                            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
                            // Called right after starting the activity, so this enter and exit
                            // animation pair replaces the default window transition.
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", item.getLabel());

                            Intent intent = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                            intent.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(intent);
                        }
                    }
                });

                // The comment count shown is the item's ageRating value; zero or a negative value
                // clears the text instead of showing "0".
                int numComments = item.ageRating;
                if (numComments > 0) {
                    listViewHolder.comments.setText(String.valueOf(numComments));
                } else {
                    listViewHolder.comments.setText(null);
                }

                // Sets the icon from the stored like state for this file id before the click
                // handler is attached, so a recycled row never keeps the previous item's icon.
                likeManager.setLikedIcon(item.getFileId(), listViewHolder.likeButton, R.drawable.likeblue1, R.drawable.likeblack1);
                listViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the like through the shared logger, then refreshes the count
                        // text from the item.
                        likeManager.toggleLike(item, listViewHolder.likeButton, R.drawable.likeblue1, R.drawable.likeblack1, null);
                        listViewHolder.likeCount.setText(""+item.getLikesForUser(ActivityUtils.getContext(host)));
                    }
                });

                // Sets the badge text and icon from the item's trailerUrl, then shows or hides the
                // play button by the item's exclusive flag.
                bindTag(listViewHolder.moreTag, item);
                bindOverflow(item, vh.playButton);

                listViewHolder.comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityUtils.findActivity(host), CommentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", item);
                        intent.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(intent);
                    }
                });

                listViewHolder.overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup menu is keyed by the item's file id and anchored to the tapped
                        // overflow icon.
                        ViewUtils.showPopupMenu(item.getFileId(), v, host);

                    }
                });

                // The overflow icon is small, so its touch area is widened once layout has run.
                expandTouchArea(listViewHolder.overflow);

                break;

            case TYPE_ITEM_CARD:
                final CardViewHolder cardViewHolder = (CardViewHolder) vh;

                // Card reaction modes: Nothing hides likes, comments and rating; Rating shows only
                // the rating bar; any other reaction shows likes and comments but not the rating
                // bar.
                if (item.getReaction() == MediaItem.Reaction.Nothing) {
                    cardViewHolder.likeButton.setVisibility(View.GONE);
                    cardViewHolder.comments.setVisibility(View.GONE);
                    cardViewHolder.ratingBar.setVisibility(View.GONE);

                } else {
                    if (item.getReaction() == MediaItem.Reaction.Rating) {
                        cardViewHolder.likeButton.setVisibility(View.GONE);
                        cardViewHolder.comments.setVisibility(View.GONE);
                        cardViewHolder.ratingBar.setVisibility(View.VISIBLE);
                        cardViewHolder.ratingBar.setRating(item.getRating());

                    } else {
                        cardViewHolder.likeButton.setVisibility(View.VISIBLE);
                        cardViewHolder.comments.setVisibility(View.VISIBLE);
                        cardViewHolder.ratingBar.setVisibility(View.GONE);

                        ((TextView) cardViewHolder.likeButton).setText(String.valueOf(item.getLikesForUser(ActivityUtils.getContext(host))));

                        // numComments is the variable declared in the list case; all cases of a
                        // switch share one scope, so the card case assigns it here before reading
                        // it.
                        numComments = item.ageRating;
                        if (numComments > 0) {
                            cardViewHolder.comments.setText(String.valueOf(numComments));
                        } else {
                            cardViewHolder.comments.setText(null);
                        }

                    }
                }

                // isEmpty needs a non-null short description; an empty one hides the subtitle
                // instead of leaving a blank line.
                if (item.getShortDescription().isEmpty()) {
                    cardViewHolder.subTitle.setVisibility(View.GONE);
                } else {
                    cardViewHolder.subTitle.setVisibility(View.VISIBLE);
                    cardViewHolder.subTitle.setText(item.getShortDescription());
                }

                // The cast string fills the content-language line and hides it when empty; a null
                // cast would throw here.
                if (item.getCast().isEmpty()) {
                    cardViewHolder.contentLanguage.setVisibility(View.GONE);
                } else {
                    cardViewHolder.contentLanguage.setVisibility(View.VISIBLE);
                    cardViewHolder.contentLanguage.setText(item.getCast());
                }

                cardViewHolder.title.setText(item.getDescription());

                cardViewHolder.ratingBar.setRating(item.getRating());

                // Image priority is release date, then banner, then summary. A non-null but empty
                // release date still wins and loadImage then shows the placeholder.
                if (item.getReleaseDate() != null) {
                    loadImage(cardViewHolder.cardImage, item.getReleaseDate());

                } else if (item.getBanner() != null) {
                    loadImage(cardViewHolder.cardImage, item.getBanner());

                } else {
                    loadImage(cardViewHolder.cardImage, item.getSummary());
                }

                cardViewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Exclusive items play or launch something directly; non-exclusive ones
                        // fall through to the detail or web screens, the same as list rows.
                        if(item.exclusive) {

                            // The direct play is logged before any check on the label, so it is
                            // recorded even when the label is null and nothing else happens.
                            likeManager.recordPlayDirect(item);

                            if (item.getLabel() != null) {
                                // A label not starting with "http" on a VIEW_TYPE_4 item is
                                // treated as an app: the package named by sourceUrl is launched if
                                // installed, otherwise the store is opened with the trimmed label
                                // as the id.
                                if (!item.getLabel().startsWith("http") && item.episode == MediaItem.VIEW_TYPE_4) {

                                    if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), item.sourceUrl)) {
                                        PackageUtils.launchPackage(ActivityUtils.findActivity(host), item.sourceUrl);
                                    } else {
                                        try {
                                            // The market: URI needs a store app to handle it; when
                                            // none is installed ActivityNotFoundException is
                                            // thrown and the web store page is opened instead.
                                            ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getLabel().trim())));
                                        } catch (ActivityNotFoundException anfe) {
                                            ActivityUtils.findActivity(host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getLabel().trim())));
                                        }
                                    }

                                } else {

                                    // For VideoPlay, the episode value picks the player:
                                    // VIEW_TYPE_4 opens the YouTube player, VIEW_TYPE_5 opens
                                    // PlayerActivity under the country rule below, and any other
                                    // value opens the video player.
                                    if (item.playbackMode == MediaItem.PlaybackMode.VideoPlay) {

                                        if (item.episode == MediaItem.VIEW_TYPE_4) {

                                            openYoutubePlayer(item);

                                        } else if (item.episode == MediaItem.VIEW_TYPE_5) {

                                            // VIEW_TYPE_5 playback is allowed only when the
                                            // profile country equals "India", ignoring case.
                                            // Anywhere else a location error toast is shown.
                                            if (UserPrefs.getInstance(ChillX.getInstance()).getGeoLocation().country.equalsIgnoreCase("India")) {
                                                openPlayer(item);

                                            } else {
                                                Toast.makeText(ActivityUtils.getContext(host), ActivityUtils.getResources(host).getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            openVideoPlayer(item);
                                        }

                                    } else if (item.playbackMode == MediaItem.PlaybackMode.Download) {

                                        // For Download, an installed package named by sourceUrl is
                                        // launched; otherwise the detail screen opens with
                                        // playDirectDownload set so it can start the download
                                        // itself. Other playback modes do nothing here.
                                        if (PackageUtils.isPackageInstalled(ActivityUtils.findActivity(host), item.sourceUrl)) {
                                            PackageUtils.launchPackage(ActivityUtils.findActivity(host), item.sourceUrl);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("record", item);
                                            bundle.putBoolean("playDirectDownload", true);

                                            Intent intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                                            intent.putExtras(bundle);
                                            ActivityUtils.findActivity(host).startActivity(intent);
                                        }
                                    }
                                }
                            }

                        } else if (!item.sponsored) {

                            // Same detail navigation as the list container, but using the card
                            // image and title as the shared transition views.
                            int p = position;
                            MediaItem item = items.get(p);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", item);

                            Intent intent;
                            if (item instanceof ResultGroup) {
                                intent = new Intent(ActivityUtils.findActivity(host), ContentPackDetailsActivity.class);
                            } else {
                                intent = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                            }
                            intent.putExtras(bundle);

                            Activity activity = ActivityUtils.findActivity(host);
                            android.support.v4.util.Pair<View, String> p1 = android.support.v4.util.Pair.create(cardViewHolder.cardImage, ActivityUtils.getResources(host).getString(R.string.more_item_image_transition));
                            android.support.v4.util.Pair<View, String> p2 = android.support.v4.util.Pair.create(cardViewHolder.title, ActivityUtils.getResources(host).getString(R.string.more_item_text_transition));
                            android.support.v4.app.ActivityOptionsCompat activityOptions = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityUtils.findActivity(host), p1, p2);
                            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", item.getLabel());

                            Intent intent = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                            intent.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(intent);
                        }
                    }
                });

                bindTag(cardViewHolder.moreTag, item);
                bindOverflow(item, vh.playButton);
                likeManager.setLikedIcon(item.getFileId(), cardViewHolder.likeButton, R.drawable.likeblue1, R.drawable.likeblack1);
                cardViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeManager.toggleLike(item, v, R.drawable.likeblue1, R.drawable.likeblack1, null);
                        ((TextView) cardViewHolder.likeButton).setText(String.valueOf(item.getLikesForUser(ActivityUtils.getContext(host))));
                    }
                });

                // An ad is shown only when the item names an ad provider and has a non-null
                // director value, which is passed to the ad view's constructor. The card info
                // stays visible until the ad reports ready.
                if (item.adProvider != MediaItem.AdType.NoAd && item.director != null) {
                    cardViewHolder.adView.setVisibility(View.GONE);
                    cardViewHolder.cardInfo.setVisibility(View.VISIBLE);
                    final VmaxAdView vmaxAdView = new VmaxAdView(ActivityUtils.findActivity(host), item.director, VmaxAdView.UX_NATIVE);
                    vmaxAdView.setAdListener(new VmaxAdListener() {
                        @Override
                        public void onAdReady(VmaxAdView adView) {
                            // Holders are recycled, and each rebind clears adView with
                            // removeAllViews, so an ad whose view has since been detached no
                            // longer has adView as its parent. Its late callback is ignored rather
                            // than hiding the info of the new item.
                            if (vmaxAdView.getParent() != cardViewHolder.adView) {
                                return;
                            }
                            cardViewHolder.cardInfo.setVisibility(View.GONE);
                            cardViewHolder.adView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdError(VmaxAdError error) {}

                        @Override
                        public void onAdClose() {}

                        @Override
                        public void onAdMediaEnd(boolean b, long l) {}
                    });
                    // Clears any ad view left from an earlier bind of this holder before adding
                    // the new one, so only one ad ever occupies the container.
                    cardViewHolder.adView.removeAllViews();
                    cardViewHolder.adView.addView(vmaxAdView);
                    vmaxAdView.showAd();

                } else {
                    // Without an ad, the old ad view is removed as well, so a recycled card never
                    // shows a previous item's ad.
                    cardViewHolder.adView.removeAllViews();
                    cardViewHolder.adView.setVisibility(View.GONE);
                    cardViewHolder.cardInfo.setVisibility(View.VISIBLE);
                }

                cardViewHolder.comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityUtils.findActivity(host), CommentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", item);
                        intent.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(intent);
                    }
                });

                cardViewHolder.overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showPopupMenu(item.getFileId(), v, host);
                    }
                });

                expandTouchArea(cardViewHolder.overflow);

                break;

            case TYPE_PROGRESS:
                final ProgressViewHolder ph = (ProgressViewHolder) vh;

                // The spinner shows only on the true last row while showProgress is set;
                // footer-typed rows at other positions, which occur when items is empty, stay
                // blank.
                if (position == itemCount - 1) {
                    if (showProgress) {
                        ph.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        ph.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    ph.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private void loadImage(ImageView view, String url) {
        // Null or empty URLs get the placeholder drawable directly. Otherwise Picasso loads the
        // URL and shows the same drawable while loading and on error.
        if (url == null || url.isEmpty()) {
            view.setImageResource(R.drawable.wallpapers_scalable);

        } else {
            com.squareup.picasso.Picasso.with(ActivityUtils.getContext(host)).load(url)
                    .placeholder(R.drawable.wallpapers_scalable)
                    .error(R.drawable.wallpapers_scalable)
                    .into(view, null);
        }
    }

    private void bindTag(TextView txtTag, MediaItem item) {
        // A drawable of 0 means no badge matched, which leaves the view's icon, text, padding and
        // color from any earlier bind untouched and only hides the view.
        int drawable = 0;
        String txtTagBadge = "";
        int tagColor;
        // The "new" color is the default, so tagColor is always initialised even on the hide path,
        // where it is never used.
        tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_new);

        // Badges are matched by comparing trailerUrl to each Badge constant's name, ignoring case,
        // e.g. "premium" matches Badge.Premium and picks the premium icon and color. trailerUrl
        // must be non-null, and the label text always comes from placeholder.
        if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.New.name())) {

            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.new_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_new);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Premium.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.premium_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_premium);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Exclusive.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.exclusive_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_exclusive);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Subscribe.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.subscribe_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_subscribe);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Gift.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.gift_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_gift);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Offer.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.offer_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_offer);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Trending.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.trending_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_trending);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Advertising.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.advertising_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_advertising);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Discount.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.discount_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_discount);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Free.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.free_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_free);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Special.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.special_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_special);

        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Try.name())) {
            txtTag.setVisibility(View.VISIBLE);
            drawable = R.drawable.try_tag_icon;
            txtTagBadge = item.placeholder;
            tagColor = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_try);

        } else {
            txtTag.setVisibility(View.GONE);
        }

        // The label is upper-cased. A label that is blank after trimming gets zero padding so only
        // the icon shows, e.g. placeholder " " gives an icon-only tag.
        if (drawable != 0) {
            txtTag.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            txtTag.setText(txtTagBadge.toUpperCase());

            if (!txtTagBadge.toString().trim().equals("")) {
                txtTag.setPadding((int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_2dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_8dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp));
            } else {
                txtTag.setPadding(0, 0, 0, 0);
            }
            txtTag.setTextColor(tagColor);
        }
    }

    @Override
    public void onClick(View view) {

        // The tag was set by bindOverflow, so this is the item of the row whose play button was
        // tapped.
        MediaItem item = (MediaItem) view.getTag();

        switch (view.getId()) {

            // Only the play button, found by the ivBannerPlay id, is routed here. Playback starts
            // only for VideoPlay items that are unselected or premium, with the same episode-based
            // player choice and India-only VIEW_TYPE_5 rule as the card tap.
            case R.id.ivBannerPlay:
                if (item.playbackMode == MediaItem.PlaybackMode.VideoPlay
                        && (!item.isSelected() || item.isPremium())) {

                    if (item.episode == MediaItem.VIEW_TYPE_4) {

                        openYoutubePlayer(item);

                    } else if (item.episode == MediaItem.VIEW_TYPE_5) {

                        if (UserPrefs.getInstance(ChillX.getInstance()).getGeoLocation().country.equalsIgnoreCase("India")) {
                            openPlayer(item);

                        } else {
                            Toast.makeText(ActivityUtils.getContext(host), ActivityUtils.findActivity(host).getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        openVideoPlayer(item);
                    }
                }
                break;
        }
    }

    /**
     * Starts the video player with the item under "record" and isPlaydirect set to true.
     */
    private void openVideoPlayer(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", item);
        bundle.putBoolean("isPlaydirect", true);

        Intent intent = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
        intent.putExtras(bundle);
        ActivityUtils.findActivity(host).startActivity(intent);
    }

    /**
     * Same extras as openVideoPlayer, but the target is the YouTube player screen.
     */
    final void openYoutubePlayer(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", item);
        bundle.putBoolean("isPlaydirect", true);

        Intent intent = new Intent(ActivityUtils.findActivity(host), YoutubePlayerActivity.class);
        intent.putExtras(bundle);
        ActivityUtils.findActivity(host).startActivity(intent);
    }

    /**
     * Passes only the item; unlike the other two player launchers it sets no isPlaydirect flag.
     */
    final void openPlayer(MediaItem item) {
        Bundle args = new Bundle();
        args.putSerializable("record", item);

        Intent intent = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
        intent.putExtras(args);
        ActivityUtils.findActivity(host).startActivity(intent);
    }

    private void expandTouchArea(final ImageView imageView) {
        final View parent = (View) imageView.getParent();  // button: the view you want to enlarge hit area
        // Posted to the parent so it runs after layout, when getHitRect returns the icon's real
        // bounds; run earlier, the rect would be empty.
        parent.post( new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                imageView.getHitRect(rect);
                final Resources resources = ActivityUtils.getContext(host).getResources();
                // Grows the hit rect 50dp to the right and down and 30dp to the left, leaving the
                // top edge unchanged. If the conversions give 50px and 30px, a rect of
                // (100,100)-(148,148) becomes (70,100)-(198,198).
                rect.right += CommonUtils.dpToPx(resources, 50.0F);
                rect.bottom += CommonUtils.dpToPx(resources, 50.0F);

                rect.left -= CommonUtils.dpToPx(resources, 30.0F);

                // A parent keeps a single TouchDelegate, so each bind replaces the previous one,
                // and only this icon receives the extra touch area.
                parent.setTouchDelegate( new TouchDelegate( rect , imageView));
            }
        });
    }


    /**
     * Holds the ListView cell content in memory
     */
    public static final class ListViewHolder extends BaseViewHolder {
        /**
         * Each field is looked up once in the constructor by id from the list layout; findViewById
         * returns null when the layout lacks that id.
         */
        public TextView txtTitle;
        public TextView ownerName;
        public TextView likeCount;
        public ImageView likeButton;
        public ImageView image;
        public RatingBar ratingBar;
        public LinearLayout container;
        public TextView moreTag;
        /**
         * Looks up the same ivBannerPlay view that BaseViewHolder stores in playButton, which is
         * the field that onBindViewHolder binds.
         */
        public ImageView playButton3;
        /**
         * Private, yet the enclosing adapter reads it directly, since Java lets an outer class
         * reach its nested classes' private members.
         */
        private final ImageView overflow;
        public TextView comments;

        public ListViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtGamesTitle);
            ownerName = (TextView) v.findViewById(R.id.txtOwnerName);
            likeCount = (TextView) v.findViewById(R.id.tvMoreLike);
            likeButton = (ImageView) v.findViewById(R.id.ivGameLike);
            image = (ImageView) v.findViewById(R.id.imgvwGame);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBarSearch);
            container = (LinearLayout) v.findViewById(R.id.llTopContainer);
            moreTag = (TextView) v.findViewById(R.id.txtMoreTag);
            playButton3 = (ImageView) v.findViewById(R.id.ivBannerPlay);
            overflow = (ImageView) v.findViewById(R.id.imgvwOverFlow);
            comments = (TextView) v.findViewById(R.id.txtComments);
        }
    }

    public static final class ProgressViewHolder extends BaseViewHolder {
        /**
         * The only view the footer row uses; onBindViewHolder toggles its visibility from
         * showProgress and position.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     *  Holds the Grid content in memory
     */
    public static final class CardViewHolder extends BaseViewHolder {
        public TextView title;
        /**
         * Kept as a plain View; onBindViewHolder casts it to TextView to write the like count.
         */
        final View likeButton;
        public TextView subTitle;
        public ImageView cardImage;
        public RatingBar ratingBar;
        public TextView moreTag;
        public ImageView playButton2;
        /**
         * cardInfo and adView swap visibility when a native ad becomes ready or when a card is
         * rebound without one.
         */
        private final CardView cardInfo;
        private final CardView adView;
        private final RelativeLayout adContainer;
        private final TextView adTitle;
        private final TextView adCta;
        private final ImageView adImage;
        public RelativeLayout imageContainer;
        private final RelativeLayout adMediaView;
        public TextView comments;
        public ImageView overflow;
        private final TextView contentLanguage;

        /**
         * Looks up every card view by id once so that binding a recycled card does no further
         * lookups.
         */
        public CardViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.txtGameTitle);
            likeButton = v.findViewById(R.id.imgvwLike);
            subTitle = (TextView) v.findViewById(R.id.txtSubTitle);
            cardImage = (ImageView) v.findViewById(R.id.imgvwCard);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            moreTag = (TextView) v.findViewById(R.id.txtMoreTag);
            playButton2 = (ImageView) v.findViewById(R.id.ivBannerPlay);
            cardInfo = (CardView) v.findViewById(R.id.cvCategoryInfo);
            adView = (CardView) v.findViewById(R.id.cvAdView);
            adContainer = (RelativeLayout) v.findViewById(R.id.rlAdView);
            adTitle = (TextView) v.findViewById(R.id.vmax_custom_title);
            adCta = (TextView) v.findViewById(R.id.vmax_custom_cta);
            adImage = (ImageView) v.findViewById(R.id.vmax_custom_otherimg);
            imageContainer = (RelativeLayout) v.findViewById(R.id.rlImageContainer);
            adMediaView = (RelativeLayout) v.findViewById(R.id.rlAdMediaView);
            comments = (TextView) v.findViewById(R.id.txtComments);
            overflow = (ImageView) v.findViewById(R.id.imgvwOverFlow);
            contentLanguage = (TextView) v.findViewById(R.id.txtContentLanguage);
        }
    }

    /**
     *  Holds the ListView / Grid content in memory
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set from the ivBannerPlay id in both layouts; bindOverflow attaches the adapter's click
         * handler and the row's item to it.
         */
        public ImageView playButton;

        public BaseViewHolder(View v) {
            super(v);
            playButton = (ImageView) v.findViewById(R.id.ivBannerPlay);
        }
    }
}
