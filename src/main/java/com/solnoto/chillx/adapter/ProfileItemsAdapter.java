/*
 * Binds the profile history list, where each card shows one UserAction: what was done, the content
 * title, how long ago it happened and a thumbnail. onBindViewHolder first chooses texts,
 * visibilities and the count icon from the action type. It then chooses a small inline icon and a
 * fallback thumbnail from the content category. Finally it builds a spanned time line and attaches
 * new delete, continue and details listeners that capture the item. onCreateViewHolder posts an
 * ExpandTouchAreaRunnable once per created holder, and the listener classes reach the host
 * fragment and the app through package-private fields.
 */
package com.solnoto.chillx.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.HistoryFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileItemsAdapter extends BaseRewardsAdapter {

    private static final String TAG = ProfileItemsAdapter.class.getSimpleName();
    /**
     * Public and replaceable; rows index into it directly, so changes must be followed by an
     * adapter notification.
     */
    public List<UserAction> items;
    /**
     * Read by the listener classes in this package to reach the fragment and its activity.
     */
    HistoryFragment host;
    ChillX app;

    public ProfileItemsAdapter(ChillX app, HistoryFragment host) {

        this.host = host;
        this.app = app;
        items = new ArrayList<>();


    }

    /**
     * A null list becomes an empty one so getItemCount never dereferences null; this method does
     * not call notifyDataSetChanged itself.
     */
    public final void setItems(List<UserAction> items) {
        this.items = items == null ? new ArrayList<UserAction>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {



        ProfileViewHolder h = (ProfileViewHolder) v;

        final UserAction item = items.get(position);

        UserAction.ActionType actionType= item.actionType;

        Resources resources = app.getResources();


        // Relative time of the action, reused in every branch below and as the colored part of the
        // time line.
        String actionTimeAgo= CommonUtils.formatTimeAgo(app, item.date , ActivityUtils.findActivity(host).getResources());


        // Stays equal to the bare relative time if the action type matches none of the branches
        // below.
        String actionTime = actionTimeAgo;

        String actionSpan="";
        // Each branch sets the label, the "<verb> <time ago>" line and the visibility of expiry,
        // count and continue button; all three visibilities are set in every branch because
        // holders are recycled.
        if(actionType == UserAction.ActionType.Resume){

            actionSpan= resources.getString(R.string.tv_continue_watching);

            int clipEndIndex= actionSpan.indexOf(" ");

            actionTime= resources.getString(R.string.watched) + " "+ actionTimeAgo;


            h.expiry.setVisibility(View.GONE);
            h.countView.setVisibility(View.GONE);
            h.continueButton.setVisibility(View.VISIBLE);
            h.countView.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.resumed_b) , null);

        }
        else if(actionType== UserAction.ActionType.Liked){

            actionSpan= resources.getString(R.string.tv_you_liked);

            int clipEndIndex= actionSpan.indexOf(" ");

            actionSpan= actionSpan.substring(0, actionSpan.length());

            actionTime= resources.getString(R.string.liked) + " "+ actionTimeAgo;

            h.countView.setVisibility(View.VISIBLE);
            h.countView.setText(String.valueOf(item.getCount(true)));
            h.expiry.setVisibility(View.GONE);
            h.continueButton.setVisibility(View.GONE);
            h.countView.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.likegreen), null);


        }else if(actionType== UserAction.ActionType.Saved){

            actionSpan= resources.getString(R.string.tv_you_saved);

            int clipEndIndex= actionSpan.indexOf(" ");

            actionSpan= actionSpan.substring(0, actionSpan.length());

            actionTime= resources.getString(R.string.saved) + " "+ actionTimeAgo;

            h.countView.setVisibility(View.VISIBLE);
            h.countView.setText(String.valueOf(item.getCount(true)));
            h.expiry.setVisibility(View.GONE);
            h.continueButton.setVisibility(View.GONE);
            h.countView.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.savedicon), null);

        }else if(actionType== UserAction.ActionType.Purchased){


            actionSpan= resources.getString(R.string.tv_you_purchased);
            int clipEndIndex= actionSpan.indexOf(" ");
            actionSpan= actionSpan.substring(0,actionSpan.length());
            actionTime= resources.getString(R.string.purchased) + " "+ actionTimeAgo;

            h.expiry.setVisibility(View.VISIBLE);
            h.continueButton.setVisibility(View.GONE);
            h.countView.setVisibility(View.VISIBLE);
            // Purchased actions are cast to PurchasedItem, so a Purchased action of any other
            // class throws ClassCastException here. The expiry shows the time until purchaseDate,
            // not the time since the action.
            String purchasedUntilTime=CommonUtils.formatTimeUntil(app, ((PurchasedItem) item).purchaseDate, ActivityUtils.getResources(host));

            h.expiry.setText(purchasedUntilTime);
            h.countView.setText(String.valueOf(item.getCount(true)));
            h.countView.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.purchasedicon), null);

        } else if(actionType== UserAction.ActionType.Viewed){



            String purchasedUntilTime=CommonUtils.formatTimeUntil(app, item.date, ActivityUtils.getResources(host));
            h.expiry.setText(purchasedUntilTime);


            actionSpan= resources.getString(R.string.tv_you_viewed);

            int clipEndIndex= actionSpan.indexOf(" ");

            actionSpan= actionSpan.substring(0, actionSpan.length());

            actionTime= resources.getString(R.string.viewed) + " "+ actionTimeAgo;

            h.countView.setVisibility(View.VISIBLE);
            h.countView.setText(String.valueOf(item.getCount(true)));
            h.expiry.setVisibility(View.GONE);
            h.continueButton.setVisibility(View.GONE);
            h.countView.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.likegreen), null);


        }


        // replaceIndex is 0 in every case, so the action icon always takes the place of the first
        // character of the time line.
        int replaceIndex = 0;
        int actionIconId = 0;
        int iconId = 0;

        MediaItem.ContentCategory contentType= item.contentType;

        // Categories without a case fall back to the video icons; a null contentType throws
        // NullPointerException here, as switching on a null enum does.
        switch(contentType){
            case movie:
                replaceIndex=0;
                actionIconId = R.drawable.small_movie_r;

                iconId = R.drawable.movies_scalable;
                break;
            case games:
                replaceIndex=0;
                actionIconId = R.drawable.small_game_r;

                iconId = R.drawable.games_scalable;
                break;
            case applications:
                replaceIndex=0;
                actionIconId = R.drawable.apps_r;

                iconId = R.drawable.apps_scalable;
                break;
            case video:
                replaceIndex=0;
                actionIconId = R.drawable.small_video_r;

                iconId = R.drawable.videos_scalable;
                break;
            case shortmovies:
                replaceIndex=0;
                actionIconId = R.drawable.small_shortfilms;

                iconId = R.drawable.shortfilms_scalable;
                break;

            default:
                actionIconId = R.drawable.small_video_r;

                iconId = R.drawable.videos_scalable;
                break;

        }


        h.actionType.setText(actionSpan);
        SpannableString str = new SpannableString(item.contentTitle);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
        h.actionName.setText(str);


        // Decoded and scaled on every bind; one dimension is used for both width and height, and
        // filter false means nearest-neighbour scaling.
        Bitmap immutable = BitmapFactory.decodeResource(resources, actionIconId);

        Bitmap imgBitmap= Bitmap.createScaledBitmap(immutable, resources.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_width_height),
                resources.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_width_height), false);

        ImageSpan imgSpan = new ImageSpan(app, imgBitmap);

        SpannableStringBuilder actionTimeBuilder = new SpannableStringBuilder(actionTime);
        // Colors from the start of the relative time up to just before the trailing "ago" text,
        // which assumes formatTimeAgo ends with R.string.ago. Example: "Liked 3 hours ago" with
        // actionTimeAgo "3 hours ago" and "ago" of length 3 colors indices 6 to 14, that is "3
        // hours ".
        actionTimeBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), actionTime.indexOf(actionTimeAgo), actionTime.length()-resources.getString(R.string.ago).length(), 0);
        // The image span draws the scaled icon in place of the character at replaceIndex, here the
        // first letter of the verb.
        actionTimeBuilder.setSpan(imgSpan, replaceIndex, replaceIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        h.actionTime.setMovementMethod(LinkMovementMethod.getInstance());
        h.actionTime.setText(actionTimeBuilder);




        // The delete listener keeps this bind-time position; listeners are recreated on every bind
        // so a recycled holder never keeps an older row's item.
        h.closeButton.setOnClickListener(new DeleteClickListener(this, position, item));

        h.continueButton.setOnClickListener(new WatchClickListener(this,  item));

        h.container.setOnClickListener(new DetailsClickListener(this,  item));


        // A missing or empty URL shows the category icon directly; otherwise Picasso loads the
        // image with that icon as both placeholder and error image.
        if (item.imageUrl == null || item.imageUrl.isEmpty()) {
            h.thumbnail.setImageResource(iconId);
        } else {
            com.squareup.picasso.Picasso.with(ActivityUtils.findActivity(host).getApplicationContext())
                    .load(item.imageUrl)
                    .placeholder(iconId)
                    .error(iconId)
                    .into(h.thumbnail, null);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_items_rv_card_layout, parent, false);
        final ProfileViewHolder h = new ProfileViewHolder(view);

        // The close button's parent receives the touch delegate, so the enlarged area only catches
        // taps that fall inside that parent.
        final View parentView = (View) h.closeButton.getParent();
        // Posted rather than run now because the new view has not been measured or laid out yet;
        // this happens once per holder, not per bind.
        parentView.post(new ExpandTouchAreaRunnable(this, h, parentView));


        return h;


    }


    /**
     * Caches the card's subviews once per holder so binding does no findViewById lookups.
     */
    public static final class ProfileViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView thumbnail;
        public ImageView closeButton;
        public TextView actionType;
        public TextView actionName;
        public TextView actionTime;
        public TextView expiry;
        public TextView countView;
        public Button continueButton;

        public ProfileViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.rlProfileItemCard);
            thumbnail = (ImageView) v.findViewById(R.id.imgvwProfileCard);
            closeButton = (ImageView) v.findViewById(R.id.imgvwClose);
            actionType = (TextView) v.findViewById(R.id.txtActionTypeSpannable);
            actionName = (TextView) v.findViewById(R.id.txtActionNameSpannable);
            actionTime = (TextView) v.findViewById(R.id.txtActionTimeSpannable);
            expiry = (TextView) v.findViewById(R.id.txtExpiry);
            countView = (TextView) v.findViewById(R.id.tvCountProfile);
            continueButton = (Button) v.findViewById(R.id.btProfileContinue);


        }
    }




}
