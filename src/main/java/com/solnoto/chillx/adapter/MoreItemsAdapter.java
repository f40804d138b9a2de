/*
 * Shows a list of MediaItem in one of two row layouts, a card or a compact list row, picked by the
 * useCardLayout flag. onCreateViewHolder and onBindViewHolder both branch on the same view type
 * numbers. Binding fills text and visibility from the item's reaction kind, loads an image with a
 * category-based placeholder, draws a badge through applyTag, and wires clicks. These clicks open
 * the details page or, for sponsored items, a web page; they also open comments, toggle likes
 * through one shared UserActionLogger and show a popup menu. After layout, the overflow button's
 * touch area is enlarged through a TouchDelegate on its parent. The SearchFragment host supplies
 * contexts and resources and starts the activities.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.fragment.SearchFragment;
import com.solnoto.chillx.model.MediaCollection;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreItemsAdapter extends BaseRewardsAdapter
{
    /**
     * Common base type so onBindViewHolder can cast any holder before branching on its view type.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the card layout's child views once per inflation, so binding does no repeated
     * findViewById lookups.
     */
    public static final class CardViewHolder extends BaseViewHolder {
        public TextView title;
        private final TextView commentsText;
        private final ImageView overflowButton;
        public TextView subtitle;
        public TextView moreTag;
        public ImageView cardImage;
        public RatingBar ratingBar;
        private final TextView contentLanguage;
        public View likeView;

        public CardViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtGameTitle);
            likeView = itemView.findViewById(R.id.imgvwLike);
            subtitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            cardImage = (ImageView) itemView.findViewById(R.id.imgvwCard);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            moreTag = (TextView) itemView.findViewById(R.id.txtMoreTag);
            commentsText = (TextView) itemView.findViewById(R.id.txtComments);
            overflowButton = (ImageView) itemView.findViewById(R.id.imgvwOverFlow);
            contentLanguage = (TextView) itemView.findViewById(R.id.txtContentLanguage);
        }
    }

    /**
     * Caches the list layout's child views; its ids differ from the card layout (e.g.
     * txtGamesTitle vs txtGameTitle), so the two holders fit only their own layouts.
     */
    public static final class ListViewHolder extends BaseViewHolder {
        public TextView title;
        private final ImageView overflowButton;
        public TextView ownerName;
        public ImageView likeButton;
        public ImageView thumbnail;
        public RatingBar ratingBar;
        public LinearLayout topContainer;
        public TextView moreLikeText;
        public TextView moreTag;
        public TextView commentsText;

        public ListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtGamesTitle);
            ownerName = (TextView) itemView.findViewById(R.id.txtOwnerName);
            likeButton = (ImageView) itemView.findViewById(R.id.ivGameLike);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgvwGame);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBarSearch);
            topContainer = (LinearLayout) itemView.findViewById(R.id.llTopContainer);
            moreLikeText = (TextView) itemView.findViewById(R.id.tvMoreLike);
            moreTag = (TextView) itemView.findViewById(R.id.txtMoreTag);
            overflowButton = (ImageView) itemView.findViewById(R.id.imgvwOverFlow);
            commentsText = (TextView) itemView.findViewById(R.id.txtComments);
        }
    }

    private static final String TAG3 = MoreItemsAdapter.class.getSimpleName();

    private ArrayList<MediaCollection> secondaryItems;
    /**
     * The rows themselves; getItemCount calls size() directly, so this must not be null.
     */
    ArrayList<MediaItem> items;
    /**
     * Used for the application and activity contexts, resources, starting activities and the popup
     * menu.
     */
    SearchFragment host;
    /**
     * Read on every getItemViewType call, and the choice ignores position, so all rows share one
     * layout; a change shows only as rows are rebound.
     */
    public boolean useCardLayout;
    /**
     * A single instance, built once in the constructor, serves like icons and toggles for every
     * row.
     */
    UserActionLogger likeManager;

    @Override
    public int getItemViewType(int position) {
        // 0 means card and 1 means list; onCreateViewHolder and onBindViewHolder switch on these
        // same numbers, so the three places must stay in step.
        return useCardLayout ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1.
        RecyclerView.ViewHolder result = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params while letting RecyclerView add the view itself.
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_more_card_layout, parent, false);
                result = new CardViewHolder(view);
            }
            break;
            case 1:
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_more_list_layout, parent, false);
                result = new ListViewHolder(view);
                break;
        }
        return result;
    }

    public MoreItemsAdapter(SearchFragment host, boolean useCardLayout,
                            ArrayList<MediaCollection> secondaryItems, ArrayList<MediaItem> items)
    {
        super();
        this.host = host;
        this.useCardLayout = useCardLayout;
        this.secondaryItems = secondaryItems;
        this.items = items;
        likeManager = new UserActionLogger(ActivityUtils.getApplication(host));
    }

    @Override
    public int getItemCount() {
        // Unlike a null check, this throws if items is null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The switch below uses the holder's own type, not useCardLayout, so each holder is bound
        // with the views it was created with.
        BaseViewHolder basicHolder = (BaseViewHolder)holder;
        final MediaItem mediaItem = items.get(position);
        // Fetched once per bind; the card uses it as the image URL fallback and the list uses it
        // as the image URL directly.
        final String summary = mediaItem.getSummary();
        // A value above 0 is shown in commentsText; 0 or below clears that text.
        int ageRating = mediaItem.ageRating;
        switch (basicHolder.getItemViewType()) {
            case 0: {
                final CardViewHolder cardHolder = (CardViewHolder) basicHolder;
                // The reaction decides which controls show. Nothing hides like, comments and
                // rating. Rating shows only the rating bar. Any other reaction shows the like
                // count and commentsText and hides the rating bar. Each branch sets all three
                // visibilities because recycled holders keep old state.
                if (mediaItem.getReaction() == MediaItem.Reaction.Nothing) {
                    cardHolder.likeView.setVisibility(View.GONE);
                    cardHolder.commentsText.setVisibility(View.GONE);
                    cardHolder.ratingBar.setVisibility(View.GONE);
                } else if (mediaItem.getReaction() == MediaItem.Reaction.Rating) {
                    cardHolder.likeView.setVisibility(View.GONE);
                    cardHolder.commentsText.setVisibility(View.GONE);
                    cardHolder.ratingBar.setVisibility(View.VISIBLE);
                    cardHolder.ratingBar.setRating(mediaItem.getRating());
                } else {
                    cardHolder.likeView.setVisibility(View.VISIBLE);
                    cardHolder.commentsText.setVisibility(View.VISIBLE);
                    cardHolder.ratingBar.setVisibility(View.GONE);
                    ((TextView) cardHolder.likeView).setText("" + mediaItem.getLikesForUser(ActivityUtils.getApplication(host)));
                    if (ageRating > 0) {
                        cardHolder.commentsText.setText(String.valueOf(ageRating));
                    } else {
                        cardHolder.commentsText.setText(null);
                    }
                }

                String desc = mediaItem.getShortDescription();
                // isEmpty is called directly, so getShortDescription must not return null; an
                // empty value sets GONE, so the subtitle takes no space.
                if (desc.isEmpty()) {
                    cardHolder.subtitle.setVisibility(View.GONE);
                } else {
                    cardHolder.subtitle.setVisibility(View.VISIBLE);
                    cardHolder.subtitle.setText(mediaItem.getShortDescription());
                }

                String cast = mediaItem.getCast();
                // Same rule as the subtitle, applied to getCast and the contentLanguage view.
                if (cast.isEmpty()) {
                    cardHolder.contentLanguage.setVisibility(View.GONE);
                } else {
                    cardHolder.contentLanguage.setVisibility(View.VISIBLE);
                    cardHolder.contentLanguage.setText(mediaItem.getCast());
                }

                cardHolder.title.setText(mediaItem.getDescription());
                // The rating is written even when the bar is hidden, so it is current if the
                // reaction later shows it.
                cardHolder.ratingBar.setRating(mediaItem.getRating());
                // Uses getReleaseDate when it is non-null, else summary. For example, a null
                // release date passes summary on, and loadImage falls back again if that is empty.
                String thumbnailUrl = mediaItem.getReleaseDate() != null ?
                        mediaItem.getReleaseDate() : summary;
                loadImage(mediaItem, cardHolder.cardImage, thumbnailUrl);
                // Non-sponsored items open DetailsActivity with the item serialized under
                // "record"; sponsored items open WebActivity with getLabel() under "url".
                cardHolder.cardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mediaItem.sponsored) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", mediaItem);
                            Intent details = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                            details.putExtras(bundle);
                            host.startActivity(details);
                            // overridePendingTransition must follow startActivity directly to
                            // apply the slide animation to that launch.
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", mediaItem.getLabel());
                            Intent details = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                            details.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(details);
                        }
                    }
                });
                // Sets the starting icon from the item's file id: likeblue1 or likeblack1.
                likeManager.setLikedIcon(mediaItem.getFileId(), cardHolder.likeView, R.drawable.likeblue1, R.drawable.likeblack1);
                cardHolder.likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // After toggling, the count is read again and written back, so the text
                        // matches the new like state.
                        likeManager.toggleLike(mediaItem, view, R.drawable.likeblue1, R.drawable.likeblack1, null);
                        ((TextView)cardHolder.likeView).setText(String.valueOf(mediaItem.getLikesForUser(ActivityUtils.getApplication(host))));
                    }
                });
                // The badge is applied on every bind, so a recycled card without a badge is hidden
                // again.
                applyTag(((CardViewHolder) basicHolder).moreTag, mediaItem);
                cardHolder.commentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens comments for this item, passing it serialized under the same
                        // "record" key as the details page.
                        Intent commentsPage = new Intent(ActivityUtils.findActivity(host), CommentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", mediaItem);
                        commentsPage.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(commentsPage);
                    }
                });
                cardHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The popup menu works on the item's file id, with the host as its owner.
                        ViewUtils.showPopupMenu(mediaItem.getFileId(), v, host);
                    }
                });
                // This runs on every bind; each call replaces the parent's touch delegate with one
                // for this button.
                expandTouchArea(cardHolder.overflowButton);
            }
            break;
            case 1: {
                final ListViewHolder listHolder = (ListViewHolder) basicHolder;
                // The list layout only tells Rating apart from every other reaction; ownerName and
                // ratingBar take turns being visible.
                if (mediaItem.getReaction() == MediaItem.Reaction.Rating) {
                    listHolder.ownerName.setVisibility(View.GONE);
                    listHolder.ratingBar.setVisibility(View.VISIBLE);
                } else {
                    listHolder.ratingBar.setVisibility(View.GONE);
                    listHolder.ownerName.setVisibility(View.VISIBLE);
                }
                listHolder.title.setText(mediaItem.getDescription());
                // ownerName shows the short description, not an owner field.
                listHolder.ownerName.setText(mediaItem.getShortDescription());
                listHolder.moreLikeText.setText("" + mediaItem.getLikesForUser(ActivityUtils.getApplication(host)));
                listHolder.ratingBar.setRating(mediaItem.getRating());
                // Unlike the card, the list passes summary straight through and never looks at
                // getReleaseDate.
                loadImage(mediaItem, listHolder.thumbnail, summary);
                listHolder.topContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item from items at click time, by the position captured at
                        // bind, rather than using mediaItem.
                        if (!items.get(position).sponsored) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", items.get(position));
                            Intent details = new Intent(ActivityUtils.findActivity(host), DetailsActivity.class);
                            details.putExtras(bundle);
                            host.startActivity(details);
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", items.get(position).getLabel());
                            Intent details = new Intent(ActivityUtils.findActivity(host), WebActivity.class);
                            details.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(details);
                        }
                    }
                });
                // Same like-icon rule as the card, applied to the list's likeButton.
                likeManager.setLikedIcon(mediaItem.getFileId(), listHolder.likeButton, R.drawable.likeblue1, R.drawable.likeblack1);
                listHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        likeManager.toggleLike(mediaItem, view, R.drawable.likeblue1, R.drawable.likeblack1, null);
                        // Refreshes the visible count right after the toggle, as the card does.
                        listHolder.moreLikeText.setText("" + mediaItem.getLikesForUser(ActivityUtils.getApplication(host)));
                    }
                });
                applyTag(((ListViewHolder) basicHolder).moreTag, mediaItem);
                listHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ViewUtils.showPopupMenu(mediaItem.getFileId(), v, host);
                    }
                });
                // Same ageRating rule as the card: a value above 0 is shown, otherwise the text is
                // cleared.
                if (ageRating > 0) {
                    listHolder.commentsText.setText(String.valueOf(ageRating));
                } else {
                    listHolder.commentsText.setText(null);
                }
                listHolder.commentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent commentsPage = new Intent(ActivityUtils.findActivity(host), CommentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("record", mediaItem);
                        commentsPage.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(commentsPage);
                    }
                });
                // Every bind replaces the parent's touch delegate, as in the card branch.
                expandTouchArea(listHolder.overflowButton);
            }
            break;
        }
    }

    /**
     * Picks a placeholder by mapping getSortIndex through ContentCategory.fromId: movie, games,
     * applications and video each have their own drawable, and any other category keeps
     * default_scaled. The error image is videos_scalable in every case.
     */
    private void loadImage(MediaItem mediaItem, ImageView imageView, String url) {
        int placeholderId = R.drawable.default_scaled;
        if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.movie) {
            placeholderId = R.drawable.movies_scalable;
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.games) {
            placeholderId = R.drawable.games_scalable;
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.applications) {
            placeholderId = R.drawable.apps_scalable;
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.video) {
            placeholderId = R.drawable.videos_scalable;
        }
        // A null or empty URL skips Picasso entirely and sets videos_scalable at once.
        if (url != null && !url.isEmpty()) {
            Picasso.with(ActivityUtils.getApplication(host)).load(url).placeholder(placeholderId).error(R.drawable.videos_scalable)
                    .into(imageView, null);
        } else {
            imageView.setImageResource(R.drawable.videos_scalable);
        }
    }

    /**
     * Matches item.trailerUrl, ignoring case, against each Badge name in turn. For example,
     * "premium" matches Premium and gives premium_tag_icon, the tag_premium color and
     * item.placeholder as text. trailerUrl must not be null. If nothing matches, the tag is hidden
     * and iconId stays 0, so the styling below is skipped.
     */
    private void applyTag(TextView tag, MediaItem item) {
        int iconId = 0;
        // This default is overwritten by every matching branch, so it only matters if a branch
        // leaves it unchanged.
        int color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_new);
        String title = "";
        if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.New.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.new_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_new);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Premium.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.premium_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_premium);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Exclusive.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.exclusive_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_exclusive);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Subscribe.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.subscribe_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_subscribe);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Gift.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.gift_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_gift);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Offer.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.offer_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_offer);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Trending.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.trending_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_trending);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Advertising.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.advertising_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_advertising);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Discount.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.discount_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_discount);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Free.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.free_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_free);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Special.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.special_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_special);
        } else if (item.trailerUrl.equalsIgnoreCase(MediaItem.Badge.Try.name())) {
            tag.setVisibility(View.VISIBLE);
            iconId = R.drawable.try_tag_icon;
            title = item.placeholder;
            color = ContextCompat.getColor(ActivityUtils.findActivity(host), R.color.tag_try);
        } else {
            tag.setVisibility(View.GONE);
        }
        // Reached only when a badge matched, because every match sets a non-zero icon.
        if (iconId != 0) {
            tag.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            // The badge text is item.placeholder in upper case; an empty placeholder leaves only
            // the icon.
            tag.setText(title.toUpperCase());
            // A non-blank title gets padding from tag_dimens_2dp, tag_dimens_1dp, tag_dimens_8dp
            // and tag_dimens_1dp (left, top, right, bottom); a blank one gets zero padding, so
            // only the icon shows.
            if (!title.toString().trim().equals("")) {
                tag.setPadding((int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_2dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_8dp),
                        (int) ActivityUtils.findActivity(host).getResources().getDimension(R.dimen.tag_dimens_1dp));
            } else {
                tag.setPadding(0, 0, 0, 0);
            }
            tag.setTextColor(color);
        }
    }

    private void expandTouchArea(final ImageView view) {
        // The delegate must sit on the parent, because the parent receives touches in the enlarged
        // area and forwards them to the button.
        final View parent = (View) view.getParent();
        // Posting waits until the parent has been laid out, so getHitRect returns real bounds
        // instead of an empty rectangle.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect touchArea = new Rect();
                view.getHitRect(touchArea);
                Resources resources = ActivityUtils.getApplication(host).getResources();
                // Grows the area by 50 dp to the right and bottom and 30 dp to the left, leaving
                // the top as is. For example, if 50 dp is 100 px and 30 dp is 60 px, a hit rect of
                // (100,10,140,50) becomes (40,10,240,150).
                touchArea.right += CommonUtils.dpToPx(resources, 50);
                touchArea.bottom += CommonUtils.dpToPx(resources, 50);
                touchArea.left -= CommonUtils.dpToPx(resources, 30);
                // A view holds one TouchDelegate, so this replaces any earlier one; only one child
                // per parent gets an enlarged area.
                parent.setTouchDelegate( new TouchDelegate(touchArea , view));
            }
        });
    }
}
