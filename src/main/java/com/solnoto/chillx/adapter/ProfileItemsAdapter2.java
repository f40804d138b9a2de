/*
 * Shows a user's profile history (resume, liked, saved or purchased actions) as RecyclerView cards
 * and sends taps on them to dialogs or other screens. onCreateViewHolder inflates a card and
 * widens the touch area of its close button; onBindViewHolder fills the card from the UserAction
 * at that position, following the adapter's mode. Click listeners created during binding keep the
 * item and its position, store the item in host.selectedItem and pass the position to
 * AlertDialogFragment, so the host can act on the choice later. removeItem rebinds the rows after
 * a removal so those kept positions stay current.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.fragment.ProfileFragment;
import com.solnoto.chillx.fragment.ProfileItemsFragment;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileItemsAdapter2 extends BaseRewardsAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = ProfileItemsAdapter2.class.getSimpleName();
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.profile_items_rv_card_layout, viewGroup, false);
        // create ViewHolder
        final ViewHolder viewHolder = new ViewHolder(itemView);
        // Find the parent of the close button
            final View parent = (View) viewHolder.closeButton.getParent();
            // The hit rect is read inside post() because before layout getHitRect gives an empty
            // rect. Running after layout uses the button's real bounds.
            parent.post(new Runnable() {
            @Override
                final public void run() {
                /* Set the hit area for this card with reasonable padding around the given button */
                Rect rect = new Rect();
                // getHitRect gives the button's bounds in the parent's coordinates, and
                // TouchDelegate expects bounds in those same coordinates.
                viewHolder.closeButton.getHitRect(rect);
                final Resources resources = app.getResources();
                // Each edge moves outward by CommonUtils.dpToPx(resources, 15). If that returns
                // 30, a 48x48 button gets a 108x108 touch area. A parent holds only one
                // TouchDelegate, so this card's parent serves only the close button.
                rect.right += CommonUtils.dpToPx(resources, 15.0F);
                rect.bottom += CommonUtils.dpToPx(resources, 15.0F);
                rect.left -= CommonUtils.dpToPx(resources, 15.0F);
                rect.top -= CommonUtils.dpToPx(resources, 15.0F);
                /* Set the TouchDelegate on the parent view. */
                parent.setTouchDelegate( new TouchDelegate( rect, viewHolder.closeButton) );
                }
            });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        // track UserAction record for this item
        final UserAction item = items.get(position);
        final Resources resources = app.getResources();
        // thumbnailId and thumbnailScalable are final and have no initial value, so each case of
        // the switch below, default included, must assign both or the code does not compile.
        final int thumbnailId;
        SpannableStringBuilder actionMessage;

        // format the time ago
        String timeAgo  = CommonUtils.formatTimeAgo(app, item.date, ActivityUtils.findActivity(host).getResources());
        // actionStr keeps this empty default in any mode not handled below, so the action-type
        // label is blank for such items.
        String actionStr = "";
        // Only the resume tab shows the continue button in place of the count label. actionMessage
        // becomes the localized "watched" word, a space, then the time-ago text.
        if (mode == ProfileFragment.Tab.resume)
        {
            // set text for the message, plus hide/show count/continue button
            actionStr = resources.getString(R.string.tv_continue_watching);
            int ofs = actionStr.indexOf(" ");
            String postfix = resources.getString(R.string.watched);
            actionMessage = new SpannableStringBuilder(postfix + " " + timeAgo);

            viewHolder.countLabel.setVisibility(View.GONE);
            viewHolder.continueButton.setVisibility(View.VISIBLE);
        }
        else if (mode == ProfileFragment.Tab.liked)
        {
            // The liked, saved and purchased branches follow the same pattern: a heading string, a
            // message of a postfix word plus time ago, and a visible count from
            // item.getCount(true) with its own icon.
            actionStr = resources.getString(R.string.tv_you_liked);
            int ofs = actionStr.indexOf(" ");
            int ofs2 = actionStr.length();
            String postfix = resources.getString(R.string.liked);
            actionMessage = new SpannableStringBuilder(postfix + " " + timeAgo);

            viewHolder.countLabel.setVisibility(View.VISIBLE);
            viewHolder.countLabel.setText(String.valueOf(item.getCount(true)));
            Drawable leftDrawable = ActivityUtils.getResources(host).getDrawable(R.drawable.profile_item_like);
            // The third argument of setCompoundDrawablesWithIntrinsicBounds is the end (right)
            // slot, so the icon is drawn after the count text.
            viewHolder.countLabel.setCompoundDrawablesWithIntrinsicBounds(null,null, leftDrawable, null);
        }
        else if (mode == ProfileFragment.Tab.saved)
        {
            actionStr = resources.getString(R.string.tv_you_saved);
            int ofs = actionStr.indexOf(" ");
            int ofs2 = actionStr.length();
            String postfix = resources.getString(R.string.saved);
            actionMessage = new SpannableStringBuilder(postfix + " " + timeAgo);

            viewHolder.countLabel.setVisibility(View.VISIBLE);
            viewHolder.countLabel.setText(String.valueOf(item.getCount(true)));
            Drawable leftDrawable = ActivityUtils.getResources(host).getDrawable(R.drawable.profile_item_saved);
            viewHolder.countLabel.setCompoundDrawablesWithIntrinsicBounds(null,null, leftDrawable, null);
        }
        else if (mode == ProfileFragment.Tab.purchased)
        {
            actionStr = resources.getString(R.string.tv_you_purchased);
            int ofs = actionStr.indexOf(" ");
            int ofs2 = actionStr.length();
            String postfix = resources.getString(R.string.purchased);
            actionMessage = new SpannableStringBuilder(postfix + " " + timeAgo);

            viewHolder.countLabel.setVisibility(View.VISIBLE);
            viewHolder.countLabel.setText(String.valueOf(item.getCount(true)));
            Drawable leftDrawable = ActivityUtils.getResources(host).getDrawable(R.drawable.profile_item_purchase);
            viewHolder.countLabel.setCompoundDrawablesWithIntrinsicBounds(null,null, leftDrawable, null);

            // The purchased branch is the only one that sets the expiry label visible. Its text
            // comes from formatTimeUntil on the item's purchaseDate. The cast below throws
            // ClassCastException unless purchased-mode items are PurchasedItem instances.
            viewHolder.expiry.setVisibility(View.VISIBLE);
            //set expiry date
            viewHolder.expiry.setText(CommonUtils.formatTimeUntil(app, ((PurchasedItem)item).purchaseDate, ActivityUtils.getResources(host)));
        }
        else
        {
            // Without a known mode the message is only the time-ago text. Its first character
            // still receives the thumbnail ImageSpan further down.
            actionMessage = new SpannableStringBuilder(timeAgo);
        }

        final int thumbnailScalable;
        // The content type chooses two drawables: a large scalable one for the card thumbnail and
        // its Picasso fallback, and a small one shown inline in the message. Unknown types use the
        // video pair.
        switch (item.contentType) {
            case movie:
                thumbnailScalable = R.drawable.movies_scalable;
                thumbnailId = R.drawable.small_movie_r;
                break;
            case video:
                thumbnailScalable = R.drawable.videos_scalable;
                thumbnailId = R.drawable.small_video_r;
                break;
            case applications:
                thumbnailScalable = R.drawable.apps_scalable;
                thumbnailId = R.drawable.small_apps;
                break;
            case games:
                thumbnailScalable = R.drawable.games_scalable;
                thumbnailId = R.drawable.small_game_r;
                break;
            case shortmovies:
                thumbnailScalable = R.drawable.shortfilms_scalable;
                thumbnailId = R.drawable.small_shortfilms;
                break;
            default:
                thumbnailScalable = R.drawable.videos_scalable;
                thumbnailId = R.drawable.small_video_r;
            break;
        }
        viewHolder.actionType.setText(actionStr);
        Spannable word = new SpannableString(item.contentTitle);
        // A bold StyleSpan over the whole title, from 0 to its length, makes the card's name line
        // bold.
        word.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(),
                0);
        viewHolder.actionName.setText(word );

        // The small drawable is decoded and scaled to a square whose side is
        // profile_item_option_row_action_icon_width_height in pixels. Passing false turns off
        // bilinear filtering. This happens on every bind.
        Bitmap bmp = BitmapFactory.decodeResource(resources, thumbnailId);
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp,
                resources.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_width_height),
                resources.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_width_height), false);
        ImageSpan thumbnailImageSpan = new ImageSpan(app, scaledBmp);

        // color the time ago
        // set text color, etc., for the 'time ago' section of the message
        actionMessage.setSpan(
                new ForegroundColorSpan(Color.RED),
                actionMessage.toString().indexOf(timeAgo),
                actionMessage.toString().length() - resources.getString(R.string.ago).length(), 0);

        // The red span above starts where timeAgo appears in the message and stops before the
        // length of R.string.ago. For "Watched 5 min ago" it starts at 8 and ends at 17 minus 3,
        // which is 14. This ImageSpan covers character 0 to 1, so the thumbnail is drawn in place
        // of the message's first character.
        actionMessage.setSpan(thumbnailImageSpan, 0, 1 ,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        viewHolder.actionTime.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.actionTime.setText(actionMessage);

        /** View close button click **/
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Writing selectedItem before the dialog opens lets the host's dialog handling
                // know which UserAction the removal targets. The position passed to newInstance
                // gives the row index.
                host.selectedItem = item;
                // This check reads host.tabType, not this adapter's mode. Saved movies, videos and
                // short films get a message naming quality and size with yes/no buttons.
                // Everything else gets a generic message with ok/cancel.
                if (host.tabType == ProfileFragment.Tab.saved &&
                        (host.selectedItem.contentType == MediaItem.ContentCategory.movie
                        || host.selectedItem.contentType == MediaItem.ContentCategory.video
                        || host.selectedItem.contentType == MediaItem.ContentCategory.shortmovies)) {
                    // This cast relies on host.tabType being saved, which the surrounding
                    // condition checks. The message fills in the content title, a quality label
                    // taken from savedItem.title, and savedItem.path.
                    SavedItem savedItem = (SavedItem)item;
                    String title = host.resources.getString(R.string.dialog_delete_confirmation_title);
                    String body = String.format(host.resources.getString(R.string.dialog_delete_confirmation_msg_video),
                            host.selectedItem.contentTitle, CommonUtils.getVideoQualityLabel(host.resources, savedItem.title), savedItem.path);
                    AlertDialogFragment.newInstance(host, title,
                            body, host.resources.getString(R.string.yes), host.resources.getString(R.string.no), position)
                            .show(host.getFragmentManager(), "deleteItemConfirmationDialog");
                } else {
                    String title = host.resources.getString(R.string.dialog_delete_confirmation_title);
                    String body = host.resources.getString(R.string.dialog_delete_confirmation_msg);
                    AlertDialogFragment.newInstance(host, title,
                            body, host.resources.getString(R.string.ok), host.resources.getString(R.string.cancel), position)
                            .show(host.getFragmentManager(), "deleteItemConfirmationDialog");
                }
            }
        });

        // set onclick handler for this item.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // In saved mode with no connection, for VideoPlay records, the card opens playback
                // directly, or an expiry dialog if a matching purchase has expired. Every other
                // case opens DetailsActivity with the record.
                final MediaItem record = item.toContentItem();
                PurchasedItem purchasedItem;
                if (mode == ProfileFragment.Tab.saved) {
                        // The connection type is read at tap time, not at bind time, so going
                        // online or offline after binding still takes effect.
                        final NetworkUtils.ConnectionType connectionType = NetworkUtils.getConnectionType(host.getContext());
                        SavedItem savedItem = (SavedItem)item;
                        if (connectionType == NetworkUtils.ConnectionType.NOT_CONNECTED &&
                                record.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                            // the user is offline
                            if (savedItem.getSavedKind() == SavedItem.SavedKind.BY_INTEGER_ID) {
                                // The episode field is overwritten on this copy from toContentItem
                                // according to the saved kind. The player opened below receives
                                // the changed value.
                                record.episode = MediaItem.VIEW_TYPE_1;
                            } else {
                                record.episode = MediaItem.VIEW_TYPE_0;
                            }
                             // The purchase record is found by file id. With no record, or one
                             // that has not expired, the code skips the dialog and plays the saved
                             // file.
                             purchasedItem = (PurchasedItem) contentRepo.getAction(record.getFileId(), UserAction.ActionType.Purchased);
                            if (purchasedItem != null && purchasedItem.isExpired(app)) {
                                // show a message asking if user wishes to purchase the expired media
                                host.selectedItem = item;
                                MediaItem.ContentCategory categoryThis = host.selectedItem.contentType;


                                // The dialog text depends on host.tabType. If it is neither saved
                                // nor resume, no dialog opens and the tap does nothing.
                                if (host.tabType == ProfileFragment.Tab.saved) {
                                    AlertDialogFragment.newInstance(host,
                                            String.format(ActivityUtils.findActivity(host).getResources().getString(R.string.profile_content_expired_title),
                                                    categoryThis.getSingularTitle(ActivityUtils.getApplication(host))),
                                            String.format(ActivityUtils.findActivity(host).getResources().getString(R.string.profile_content_expired_saved),
                                                    categoryThis.getSingularTitle(ActivityUtils.getApplication(host)),
                                                    host.selectedItem.contentTitle), host.getResources().getString(R.string.yes),
                                            host.getResources().getString(R.string.no), position).show(host.getFragmentManager(), "expiredItemPurchaseConfirmationDialog");
                                } else if (host.tabType == ProfileFragment.Tab.resume) {
                                    AlertDialogFragment.newInstance(host,
                                            String.format(ActivityUtils.findActivity(host).getResources().getString(R.string.profile_content_expired_title),
                                                    categoryThis.getSingularTitle(ActivityUtils.getApplication(host))),
                                            String.format(ActivityUtils.findActivity(host).getResources().getString(R.string.profile_content_expired_resume),
                                                    categoryThis.getSingularTitle(ActivityUtils.getApplication(host)),
                                                    host.selectedItem.contentTitle), host.getResources().getString(R.string.yes),
                                            host.getResources().getString(R.string.no), position).show(host.getFragmentManager(), "expiredItemPurchaseConfirmationDialog");
                                }



                            } else {
                                // Each screen opened from this adapter receives the MediaItem as a
                                // Serializable under the bundle key "record".
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("record", record);
                                Intent videoPlayerIntent = new Intent(ActivityUtils.findActivity(host), VideoPlayerActivity.class);
                                videoPlayerIntent.putExtras(bundle);
                                host.startActivity(videoPlayerIntent);
                            }
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable("record", record);
                            Intent detailsIntent = new Intent(app, DetailsActivity.class);
                            detailsIntent.putExtras(bundle);
                            ActivityUtils.findActivity(host).startActivity(detailsIntent);
                            // overridePendingTransition has to come right after startActivity, as
                            // done here, to change the animation of that transition.
                            ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                        }
                } else {
                        // Every mode other than saved opens the details screen with the same slide
                        // animations.
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("record", record);
                        Intent detailsIntent = new Intent(app, DetailsActivity.class);
                        detailsIntent.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(detailsIntent);
                        ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                }
            }
        });

        viewHolder.continueButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // check if item has expired
                final MediaItem record = item.toContentItem();
                // An expired purchase is checked first and wins over every playback branch, so
                // expired items always go to DetailsActivity and not to a player.
                PurchasedItem purchasedItem = (PurchasedItem) contentRepo.getAction(record.getFileId(), UserAction.ActionType.Purchased);
                if (purchasedItem != null && purchasedItem.isExpired(app)) {
                   Bundle detailsBundle = new Bundle();
                   detailsBundle.putSerializable("record", record);
                    Intent detailsIntent = new Intent(app,DetailsActivity.class);
                    detailsIntent.putExtras(detailsBundle);
                    ActivityUtils.findActivity(host).startActivity(detailsIntent);
                    ActivityUtils.findActivity(host).overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
                } else if (record.episode == MediaItem.VIEW_TYPE_4) {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("record", record);
                    Intent youtubeVideoPlayerIntent = new Intent(app, YoutubePlayerActivity.class);
                    youtubeVideoPlayerIntent.putExtras(bundle);
                    host.startActivity(youtubeVideoPlayerIntent);
                }
                else if(record.episode == MediaItem.VIEW_TYPE_5)
                {
                    UserPrefs userPrefs = UserPrefs.getInstance(app);
                    // PlayerActivity opens only when the stored geolocation country equals
                    // "India", case ignored. Otherwise a short location_error toast appears and
                    // nothing opens.
                    if (userPrefs.getGeoLocation().country.equalsIgnoreCase("India")) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("record", record);
                        Intent playingIntent = new Intent(ActivityUtils.findActivity(host), PlayerActivity.class);
                        playingIntent.putExtras(bundle);
                        ActivityUtils.findActivity(host).startActivity(playingIntent);

                    } else {
                        Toast.makeText(ActivityUtils.getApplication(host), ActivityUtils.findActivity(host).getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("record", record);
                    Intent videoPlayerIntent = new Intent(app, VideoPlayerActivity.class);
                    videoPlayerIntent.putExtras(bundle);
                    host.startActivity(videoPlayerIntent);
                }

            }
        });

        // Picasso shows the scalable drawable while loading and again if loading fails. With a
        // null or empty URL it is set straight away, so a recycled card never keeps the last
        // image.
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(host)).load(item.imageUrl).placeholder(thumbnailScalable).error(thumbnailScalable).into(viewHolder.thumbnail, null);
        } else {
            viewHolder.thumbnail.setImageResource(thumbnailScalable);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the items list, which setItems replaces and removeItem shortens.
        return items.size();
    }

    // ViewHolder for each card
    public final static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view lookups run once per inflated card, and binding then reuses these fields.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // get views from itemView
            container = (RelativeLayout) itemView.findViewById(R.id.rlProfileItemCard);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgvwProfileCard);
            closeButton = (ImageView) itemView.findViewById(R.id.imgvwClose);
            actionType = (TextView) itemView.findViewById(R.id.txtActionTypeSpannable);
            actionName = (TextView) itemView.findViewById(R.id.txtActionNameSpannable);
            actionTime = (TextView) itemView.findViewById(R.id.txtActionTimeSpannable);
            countLabel = (TextView) itemView.findViewById(R.id.tvCountProfile);
            expiry = (TextView) itemView.findViewById(R.id.txtExpiry);
            continueButton = (Button) itemView.findViewById(R.id.btProfileContinue);

        }

        // Member Variables For each view.
        public RelativeLayout container;
        public ImageView thumbnail;
        public TextView actionType;
        public TextView actionName;
        public TextView actionTime;
        public ImageView closeButton;
        public TextView countLabel;
        public TextView expiry;
        public Button continueButton;

    }

    /**
     * app and contentRepo are set once in the constructor. The click handlers use contentRepo to
     * find purchase records at tap time.
     */
    ChillX app;
    ActionManager contentRepo;
    private List<UserAction> items;
    /**
     * mode drives binding and the container click, while the close-button and expiry-dialog checks
     * read host.tabType. A host should give both the same tab for the two to agree.
     */
    public ProfileFragment.Tab mode;
    public  ProfileItemsFragment host;

    /**
     * The items list starts empty, so getItemCount returns 0 until setItems is called.
     */
    public ProfileItemsAdapter2(ProfileItemsFragment host, ProfileFragment.Tab mode) {
        this.app = ActivityUtils.getApplication(host);
        this.host = host;
        this.mode = mode;
        items = new ArrayList<>();
        contentRepo = UserPrefs.getInstance(app).getActionManager();
    }

    public void setItems(List<UserAction> items) {
        // A null list becomes a new empty list, so getItemCount and onBindViewHolder never see
        // null. This method sends no change notification, so the caller must call a notify method
        // for the RecyclerView to redraw.
        this.items = items != null ? items : new ArrayList<UserAction>();
    }


    public void removeItem(int itemIndex) {
        // An index outside the list makes List.remove throw IndexOutOfBoundsException before any
        // notification is sent.
        items.remove(itemIndex);

        notifyItemRemoved(itemIndex);
        // Rebinding the rows from the removed index onward updates the position each click
        // listener captured, so later dialogs report the right row. Removing index 1 from five
        // items leaves four and calls notifyItemRangeChanged(1, 4).
        notifyItemRangeChanged(itemIndex, items.size());

    }

}
