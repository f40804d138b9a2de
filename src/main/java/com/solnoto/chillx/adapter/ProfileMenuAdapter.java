/*
 * Drives the left drawer list: position 0 is a profile box built from UserPrefs, and positions 1
 * to n show the DrawerItems, so item indexes are offset by one. RowViewType constants are 1-based
 * and view types are the constant minus one. onCreateViewHolder maps back by searching VALUES and
 * wraps either layout in the shared ProfileRowHolder. The profile box sets the name, a picture
 * from a local uri, a photo URL or an age/gender placeholder, and login controls by login state;
 * the option row at selectedPosition gets white bold text. Taps go to small listener classes that
 * reach HostActivity or LoginActivity through the package-private host field.
 */
package com.solnoto.chillx.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.fragment.DrawerFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;

import java.util.List;

public final class ProfileMenuAdapter extends BaseRewardsAdapter<RecyclerView.ViewHolder> {

    /**
     * PROFILE_BOX (1) becomes view type 0 and OPTION_ROW (2) becomes view type 1.
     */
    public static final class RowViewType {
        public static final int PROFILE_BOX = 1;
        public static final int OPTION_ROW = 2;

        private static final int VALUES[] = {
                PROFILE_BOX,
                OPTION_ROW,
        };

        public static int[] values() {
            return VALUES.clone();
        }

        protected RowViewType() {
        }
    }

    /**
     * 15 dp turned into pixels once, in the constructor; it widens the touch area of the social
     * login icons.
     */
    private int rowPadding;

    private Resources resources;

    private List<DrawerFragment.DrawerItem> items;
    /**
     * Adapter position of the highlighted option row. It counts the profile box, so the first
     * drawer item is 1. It is only read while binding, so a new value shows once the rows are
     * bound again.
     */
    public int selectedPosition;
    /**
     * Reloaded at the start of every onBindViewHolder; getPlaceholderIcon reads it, so it is only
     * called after that load.
     */
    private UserPrefs profile;
    /**
     * Package-private so the listener classes in this package can reach the host activity.
     */
    DrawerFragment host;

    public ProfileMenuAdapter(List<DrawerFragment.DrawerItem> items, DrawerFragment host) {
        this.items = items;
        this.host = host;
        // Resources are fetched once, here, from the host's activity and kept for the adapter's
        // life.
        this.resources = ActivityUtils.findActivity(host).getResources();
        this.rowPadding = CommonUtils.dpToPx(resources, 15.0F);
    }

    @Override
    public int getItemCount() {
        // One extra row for the profile box. Example: 5 drawer items give 6 rows, the box at 0 and
        // the items at 1–5.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the profile box; every other position is an option row.
        if (position == (RowViewType.PROFILE_BOX - 1))
            return RowViewType.PROFILE_BOX - 1;
        else
            return RowViewType.OPTION_ROW - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int rowType = 0;
        // Example: view type 1 matches OPTION_ROW (2 - 1 = 1), so rowType becomes 2 and the option
        // row layout is inflated.
        for (int v : RowViewType.VALUES) {
            if (v - 1 == viewType) {
                rowType = v;
                break;
            }
        }

        View view = null;
        switch (rowType) {
            case RowViewType.PROFILE_BOX:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_profile_box, parent, false);
                break;
            case RowViewType.OPTION_ROW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_option_row, parent, false);
                break;
            default:
                break;
        }
        ProfileRowHolder holder = new ProfileRowHolder(view);
        // Only the profile box layout holds the social icons, so their touch areas are widened
        // just for that row type.
        if (rowType == RowViewType.PROFILE_BOX) {
            addTouchArea(holder.facebookLoginIcon, rowPadding);
            addTouchArea(holder.gplusLoginCircle, rowPadding);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ProfileRowHolder profileHolder = (ProfileRowHolder) holder;
        // Fetched on every bind, so name, picture and login state follow the current preferences.
        profile = UserPrefs.getInstance(ActivityUtils.getApplication(host));

        if (position == RowViewType.PROFILE_BOX - 1) {
            if (profile.getUsername() != null) {
                profileHolder.nameText.setText(profile.getUsername());
            } else if (profile.getUsername() != null) {
                profileHolder.nameText.setText(profile.getUsername());
            } else if (profile.getUsername() != null) {
                profileHolder.nameText.setText(profile.getUsername());
            }
            //loading user profile picture
            if (profile.getUri() != null) {
                // A local uri takes priority over the photo URL. If decoding gives null, the
                // age/gender placeholder is shown instead.
                Bitmap userImage = CommonUtils.decodeSampledBitmap(profile.getUri());
                if (userImage != null) {
                    profileHolder.circleView.setImageBitmap(userImage);
                } else {
                    profileHolder.circleView.setImageResource(getPlaceholderIcon());
                }
                //load from server
            } else if (profile.getPhotoUrl() != null && !profile.getPhotoUrl().isEmpty()) {
                // The same placeholder serves while Picasso loads the remote photo and if the load
                // fails.
                int placeHolderId = getPlaceholderIcon();
                com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(host))
                        .load(profile.getPhotoUrl())
                        .placeholder(placeHolderId)
                        .error(placeHolderId)
                        .into(profileHolder.circleView, null);

            } else {
                // No local uri and no non-empty photo URL, so only the placeholder is shown.
                profileHolder.circleView.setImageResource(getPlaceholderIcon());
            }

            // A user who is not logged in is a guest: both social icons are hidden and only the login button
            // is offered.
            if (profile.isLoggedIn()) {
                //user is looged in
                profileHolder.loginButton.setVisibility(View.GONE);
                profileHolder.facebookLoginIcon.setVisibility(View.VISIBLE);
                profileHolder.gplusLoginCircle.setVisibility(View.VISIBLE);
            } else {
                //user is a guest
                profileHolder.loginButton.setVisibility(View.VISIBLE);
                profileHolder.facebookLoginIcon.setVisibility(View.GONE);
                profileHolder.gplusLoginCircle.setVisibility(View.GONE);
                // The login button gets its listener only in this guest branch.
                profileHolder.loginButton.setOnClickListener(new LoginButtonListener(ProfileMenuAdapter.this));
            }

            //getting prefs for facebook login
            if (profile.getFbUserId() != null) {
                //user is connected to facebook
                profileHolder.facebookLoginIcon.setImageResource(R.drawable.fb_w);
                // Connected to Facebook: the white icon and the online badge are shown. Otherwise
                // a tap on the icon opens login through FacebookLoginListener.
                profileHolder.facebookLoginOnline.setVisibility(View.VISIBLE);

            } else {
                //user is not connect to facebook
                profileHolder.facebookLoginIcon.setOnClickListener(new FacebookLoginListener(ProfileMenuAdapter.this));

            }
            //getting prefs for googleplus login
            if (profile.getGPlusToken() != null) {
                //user is connected to google
                profileHolder.gplusLoginCircle.setImageResource(R.drawable.gm_w);
                // Connected to Google Plus: the white icon and the online badge are shown.
                // Otherwise a tap on the circle opens login through GooglePlusLoginListener.
                profileHolder.gplusLoginOnline.setVisibility(View.VISIBLE);
            } else {
                profileHolder.gplusLoginCircle.setOnClickListener(new GooglePlusLoginListener(ProfileMenuAdapter.this));
            }

            // A tap anywhere on the box navigates with position 0.
            holder.itemView.setOnClickListener(new ProfileBoxClickListener(ProfileMenuAdapter.this, position));
        } else {
            // Converts the adapter position to a list index; position 3 reads items.get(2).
            final DrawerFragment.DrawerItem item = items.get(position - 1);
            profileHolder.rowText.setText(item.title);
            profileHolder.rowIcon.setImageDrawable(item.icon);
            // Background is reset on every bind, so a recycled row always has the option selector.
            holder.itemView.setBackgroundResource(R.drawable.nav_options_color_selector);

            // Compared with the adapter position, not the item index, so selectedPosition 1
            // highlights items.get(0).
            if (selectedPosition == position)
                holder.itemView.setSelected(true);
            else
                holder.itemView.setSelected(false);

            // The selected row gets white text in the bold asset font; every other row gets black
            // text in the light one. Both fonts are loaded from assets on each bind.
            if (holder.itemView.isSelected()) {
                profileHolder.rowText.setTextColor(Color.WHITE);
                Typeface custom_font = Typeface.createFromAsset(ActivityUtils.findActivity(host).getAssets(), "helvetica_bold.ttf");
                profileHolder.rowText.setTypeface(custom_font);
            } else {
                profileHolder.rowText.setTextColor(Color.BLACK);
                Typeface custom_font = Typeface.createFromAsset(ActivityUtils.findActivity(host).getAssets(), "helveticabq_light.otf");
                profileHolder.rowText.setTypeface(custom_font);
            }
            // The listener carries the adapter position, profile-box offset included.
            holder.itemView.setOnClickListener(new OptionRowClickListener(ProfileMenuAdapter.this, position));
        }

    }

    /**
     * One holder class serves both layouts. Fields whose ids the inflated layout lacks stay null,
     * so the profile-box fields are only used at position 0 and the row fields elsewhere.
     */
    public static final class ProfileRowHolder extends RecyclerView.ViewHolder {

        TextView rowText;
        ImageView rowIcon;

        TextView nameText;
        ImageView circleView, gplusLoginCircle, facebookLoginIcon, facebookLoginOnline, gplusLoginOnline;
        Button loginButton;

        public ProfileRowHolder(View view) {
            super(view);
            rowText = (TextView) view.findViewById(R.id.rowText);
            rowIcon = (ImageView) view.findViewById(R.id.rowIcon);
            nameText = (TextView) view.findViewById(R.id.txtName);
            circleView = (ImageView) view.findViewById(R.id.circleView);

            gplusLoginCircle = (ImageView) view.findViewById(R.id.gplusLoginCircle);
            facebookLoginIcon = (ImageView) view.findViewById(R.id.facebookLoginIcon);
            facebookLoginOnline = (ImageView) view.findViewById(R.id.facebookLoginOnline);
            gplusLoginOnline = (ImageView) view.findViewById(R.id.gplusLoginOnline);

            loginButton = (Button) view.findViewById(R.id.btnLoginln);
        }

    }

    /**
     * Posted to the parent's message queue so it runs after layout, once getHitRect gives real
     * bounds. The parent's rect grows by padding on every side, and the TouchDelegate on the
     * parent sends touches inside it to imageView.
     */
    private void addTouchArea(final ImageView imageView, final int padding) {
        final View parent = (View) imageView.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                parent.getHitRect(rect);
                rect.right += padding;
                rect.bottom += padding;
                rect.top -= padding;
                rect.left -= padding;
                parent.setTouchDelegate(new TouchDelegate(rect, imageView));
            }
        });
    }

    /**
     * Picks an avatar from the age group, then the gender: M gets the boy variant, any other
     * gender the girl one. Below_35 and Above_35 share images and No_AGE uses the profile images.
     * Any other group returns 0. Example: Below_25 with gender F gives youngstergirl_c.
     */
    private int getPlaceholderIcon() {
        int itemPlaceholder = R.drawable.grownupboy_c;
        UserPrefs.Gender gender = profile.getGender();

        switch (profile.getAgeGroup()) {
            case Below_15:
                itemPlaceholder = (gender == UserPrefs.Gender.M) ? R.drawable.teenboy_c : R.drawable.teengirl_c;
                break;
            case Below_25:
                itemPlaceholder = (gender == UserPrefs.Gender.M) ? R.drawable.youngsterboy_c : R.drawable.youngstergirl_c;
                break;
            case Below_35:
                itemPlaceholder = (gender == UserPrefs.Gender.M) ? R.drawable.grownupboy_c : R.drawable.grownupgirl_c;
                break;
            case Above_35:
                itemPlaceholder = (gender == UserPrefs.Gender.M) ? R.drawable.grownupboy_c : R.drawable.grownupgirl_c;
                break;
            case No_AGE:
                itemPlaceholder = (gender == UserPrefs.Gender.M) ? R.drawable.profilemale : R.drawable.profilefemale;
                break;
            default:
                itemPlaceholder = 0;
                break;
        }
        return itemPlaceholder;
    }

}
