/*
 * Turns the home sections into RecyclerView rows and routes taps on them. getItemViewType picks a
 * layout from each section's shape, and onBindViewHolder fills the row through one bind method per
 * type. The listener objects then call back into the package-level open methods to start the right
 * screen. Maps keyed by position keep channel adapters and ad views alive across rebinding. The
 * banner row runs an auto-scroll loop through the shared handler and runnable; each run posts the
 * next, and stopAutoScroll ends the loop.
 */
package com.solnoto.chillx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.HomeTabFragment;
import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.PackageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the home tab: the banner carousel at position 0, then one row per home section
 * (section i at position i + 1), and a progress row while the next page loads. Its click
 * listeners are the top-level classes HomeAdapter$1 to HomeAdapter$32, so this class holds no
 * anonymous classes.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    private static final String TAG = HomeAdapter.class.getSimpleName();

    /**
     * Row view types. onCreateViewHolder maps each type to a layout, and any type not listed
     * there, including TYPE_PROGRESS, gets the progress layout.
     */
    static final int TYPE_BANNER = 0;
    static final int TYPE_GRID = 1;
    static final int TYPE_LIST = 2;
    static final int TYPE_CHANNELS = 3;
    static final int TYPE_AD = 4;
    static final int TYPE_PROGRESS = 5;

    /** A section with this many items or more shows as a grid of four tiles. */
    private static final int GRID_SIZE = 4;

    /**
     * Milliseconds between automatic banner page turns, so 4000 is four seconds. It is used both
     * for the first post and for every repost.
     */
    private static final long AUTO_SCROLL_DELAY = 4000L;

    final HomeTabFragment fragment;
    final List<Banner> bannerItems;
    /**
     * Section i sits at adapter position i + 1. Changing this list only shows up once the
     * RecyclerView is notified of the change.
     */
    public List<MediaDetails> sections = new ArrayList<MediaDetails>();
    /** True while the next page of sections loads; shows the progress row. */
    public boolean loading;
    /** True while row 0 waits for the banners. */
    public boolean showEmptyProgress = true;
    /** Top channel adapters keyed by adapter position (the 1-based section number). */
    public Map<Integer, TopChannelAdapter> channelAdapters = new HashMap<Integer, TopChannelAdapter>();
    /** The section each cached channel adapter was made for. */
    private Map<Integer, MediaDetails> channelSections = new HashMap<Integer, MediaDetails>();
    /** Banner ad views of the ad sections, keyed by adapter position. */
    public Map<Integer, VmaxAdWrapper> adViews = new HashMap<Integer, VmaxAdWrapper>();

    /**
     * Shared by every list row, both to show and update like state and to record direct plays.
     */
    final UserActionLogger likeManager;
    final Animation moveUpAnim;
    /**
     * Created on the thread that builds the adapter. Every auto-scroll post and removal goes
     * through this one handler.
     */
    final Handler handler = new Handler();
    /**
     * Only one auto-scroll runnable is kept at a time, and startAutoScroll replaces it.
     */
    Runnable autoScrollRunnable;
    /**
     * When true, the next auto-scroll run returns without reposting. That ends the loop until the
     * banner row is bound again.
     */
    boolean isUserScrolling;

    private final Activity activity;
    private final ChillX app;
    private final LayoutInflater inflater;
    /**
     * Made on the first banner bind and then kept, so the pager always uses one adapter over the
     * banner list shared with the caller.
     */
    private BannerPagerAdapter bannerAdapter;

    /**
     * The activity found for the fragment supplies the application, the inflater, the animation
     * and the like manager, and all of these stay fixed for the adapter's life.
     */
    public HomeAdapter(HomeTabFragment fragment, List<Banner> items) {
        this.fragment = fragment;
        this.bannerItems = items;
        this.activity = ActivityUtils.findActivity(fragment);
        this.app = (ChillX) activity.getApplication();
        this.inflater = LayoutInflater.from(activity);
        this.likeManager = new UserActionLogger(app);
        this.moveUpAnim = AnimationUtils.loadAnimation(activity, R.anim.home_move_up);
    }

    @Override
    public int getItemCount() {
        // Example: three sections while loading gives 1 + 3 + 1 = 5 rows, and the last of these is
        // the progress row.
        return 1 + sections.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        }
        // Positions past the last section exist only while loading is true, and they show the
        // progress row.
        if (position > sections.size()) {
            return TYPE_PROGRESS;
        }
        MediaDetails section = sections.get(position - 1);
        // This check comes before the ad check, so a section with missing items shows as channels
        // even if it also carries an ad.
        if (section.isItemsMissing()) {
            return TYPE_CHANNELS;
        }
        if (section.secondaryAd == MediaItem.AdType.Vserv) {
            return TYPE_AD;
        }
        // Four or more items make a grid, which binds exactly the first four; a section with three
        // items shows as a list instead.
        return section.items.size() >= GRID_SIZE ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
        case TYPE_BANNER:
            layout = R.layout.home_row_banner;
            break;
        case TYPE_GRID:
            layout = R.layout.home_row_grid;
            break;
        case TYPE_LIST:
            layout = R.layout.home_row_list;
            break;
        case TYPE_CHANNELS:
            layout = R.layout.home_row_channels;
            break;
        case TYPE_AD:
            layout = R.layout.home_row_ad;
            break;
        default:
            layout = R.layout.home_row_progress;
            break;
        }
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new HomeViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        // The type is recomputed here, so the bind matches the holder's layout only if sections
        // has not changed in between.
        switch (getItemViewType(position)) {
        case TYPE_BANNER:
            bindBanner(holder);
            break;
        case TYPE_GRID:
            bindHeader(holder, sections.get(position - 1), true);
            bindGrid(holder, sections.get(position - 1).items);
            break;
        case TYPE_LIST:
            bindHeader(holder, sections.get(position - 1), false);
            bindList(holder, sections.get(position - 1).items);
            break;
        case TYPE_CHANNELS:
            bindChannels(holder, sections.get(position - 1), position);
            break;
        case TYPE_AD:
            bindAd(holder, sections.get(position - 1), position);
            break;
        default:
            break;
        }
    }

    private void bindBanner(HomeViewHolder holder) {
        // The spinner shows only while waiting with no banners. An empty list with waiting turned
        // off leaves row 0 with nothing visible.
        holder.progressBar.setVisibility(showEmptyProgress && bannerItems.isEmpty() ? View.VISIBLE : View.GONE);
        int visibility = bannerItems.isEmpty() ? View.GONE : View.VISIBLE;
        holder.bannerPager.setVisibility(visibility);
        holder.prevButton.setVisibility(visibility);
        holder.nextButton.setVisibility(visibility);
        if (bannerAdapter == null) {
            bannerAdapter = new BannerPagerAdapter(activity, bannerItems, fragment);
        }
        // On a rebind of the same pager, the existing adapter is only told that the banner list
        // may have changed.
        if (holder.bannerPager.getAdapter() != bannerAdapter) {
            holder.bannerPager.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.notifyDataSetChanged();
        }
        // Listeners are set again on every bind because the holder may have been recycled from an
        // earlier bind.
        holder.bannerPager.setOnTouchListener(new HomeAdapter$1(this, holder));
        holder.prevButton.setOnClickListener(new HomeAdapter$12(this, holder));
        holder.nextButton.setOnClickListener(new HomeAdapter$23(this, holder));
        if (!bannerItems.isEmpty()) {
            // startAutoScroll cancels any pending run first, so repeated binds never leave two
            // loops advancing the pager.
            startAutoScroll(holder);
            handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * Title, "see more" and the dismissible instruction of a section. The grid and the list rows
     * use their own listener classes for the same actions.
     */
    private void bindHeader(HomeViewHolder holder, MediaDetails details, boolean grid) {
        holder.titleText.setText(details.title);
        holder.moreButton.setVisibility(details.featured ? View.VISIBLE : View.GONE);
        if (grid) {
            holder.moreButton.setOnClickListener(new HomeAdapter$8(this, details));
            holder.closeButton.setOnClickListener(new HomeAdapter$9(this, holder, details));
        } else {
            holder.moreButton.setOnClickListener(new HomeAdapter$11(this, details));
            holder.closeButton.setOnClickListener(new HomeAdapter$13(this, holder, details));
        }
        View header = (View) holder.moreButton.getParent();
        // Posted to the header's queue, so the task runs after the current bind has returned.
        header.post(new HomeAdapter$18(this, header, holder));

        if (details.subtitle != null && !details.subtitle.isEmpty()) {
            holder.instructionLayout.setVisibility(View.VISIBLE);
            holder.instructionText.setText(details.subtitle);
            // The offset is read in pixels from resources and passed to the posted task together
            // with the instruction layout.
            int offset = activity.getResources().getDimensionPixelSize(R.dimen.home_touch_offset);
            holder.instructionLayout.post(new HomeAdapter$19(this, holder, offset, holder.instructionLayout));
        } else {
            holder.instructionLayout.setVisibility(View.GONE);
        }
    }

    private void bindGrid(HomeViewHolder holder, List<MediaItem> items) {
        // This loop reaches items.get(3), so it relies on getItemViewType choosing a grid only for
        // four or more items. Any items past the fourth are not shown.
        for (int i = 0; i < GRID_SIZE; i++) {
            bindCard(items.get(i), holder.tileImages[i], holder.tileTitles[i], holder.tilePlayButtons[i]);
        }
        // Each tile's image, play and menu view gets its own listener object, each built with the
        // whole item list.
        holder.tileImages[0].setOnClickListener(new HomeAdapter$31(this, items));
        holder.tileImages[1].setOnClickListener(new HomeAdapter$32(this, items));
        holder.tileImages[2].setOnClickListener(new HomeAdapter$4(this, items));
        holder.tileImages[3].setOnClickListener(new HomeAdapter$5(this, items));
        holder.tilePlayButtons[0].setOnClickListener(new HomeAdapter$27(this, items));
        holder.tilePlayButtons[1].setOnClickListener(new HomeAdapter$28(this, items));
        holder.tilePlayButtons[2].setOnClickListener(new HomeAdapter$29(this, items));
        holder.tilePlayButtons[3].setOnClickListener(new HomeAdapter$30(this, items));
        holder.tileMenuButtons[0].setOnClickListener(new HomeAdapter$2(this, items));
        holder.tileMenuButtons[1].setOnClickListener(new HomeAdapter$3(this, items));
        holder.tileMenuButtons[2].setOnClickListener(new HomeAdapter$6(this, items));
        holder.tileMenuButtons[3].setOnClickListener(new HomeAdapter$7(this, items));
    }

    /**
     * The first item shows large as the section's featured item; every item also gets a row with
     * play, menu, share and like.
     */
    private void bindList(HomeViewHolder holder, List<MediaItem> items) {
        // A recycled holder still carries the rows of its previous section, so they are cleared
        // before the new rows are added.
        holder.rowsLayout.removeAllViews();
        if (items.isEmpty()) {
            holder.featuredImage.setVisibility(View.GONE);
            return;
        }
        holder.featuredImage.setVisibility(View.VISIBLE);
        loadImage(holder.featuredImage, items.get(0).getThumbnail());
        holder.featuredImage.setOnClickListener(new HomeAdapter$10(this, items));
        // The loop starts at 0, so the featured first item also gets a row of its own.
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.home_row_list_item, holder.rowsLayout, false);
            ImageView image = (ImageView) row.findViewById(R.id.ivHomeRowImage);
            TextView title = (TextView) row.findViewById(R.id.txtHomeRowTitle);
            ImageView play = (ImageView) row.findViewById(R.id.ivHomeRowPlay);
            bindCard(item, image, title, play);
            // The image, play and menu listeners receive the list and the index, while the share
            // and like listeners receive the item itself.
            image.setOnClickListener(new HomeAdapter$16(this, items, i));
            play.setOnClickListener(new HomeAdapter$17(this, items, i));
            row.findViewById(R.id.ivHomeRowMenu).setOnClickListener(new HomeAdapter$15(this, items, i));
            row.findViewById(R.id.ivHomeRowShare).setOnClickListener(new HomeAdapter$14(this, item, row));
            ImageView like = (ImageView) row.findViewById(R.id.ivHomeRowLike);
            // Picks one of the two drawables from the stored like state of this item's file id.
            likeManager.setLikedIcon(item.getFileId(), like, R.drawable.likeblue1, R.drawable.likeblack1);
            like.setOnClickListener(new HomeAdapter$22(this, item));
            holder.rowsLayout.addView(row);
        }
    }

    private void bindChannels(HomeViewHolder holder, MediaDetails details, int position) {
        holder.titleText.setText(details.title);
        // The adapter is cached by position and checked, by identity, against the section it was
        // made for. A new section object at the same position therefore gets a fresh adapter,
        // while a rebind of the same section reuses the cached one.
        TopChannelAdapter channelAdapter = channelAdapters.get(position);
        // A placeholder row is replaced by the loaded channel section: its adapter is made anew.
        if (channelAdapter == null || channelSections.get(position) != details) {
            channelAdapter = new TopChannelAdapter(fragment, details.sources);
            channelAdapters.put(position, channelAdapter);
            channelSections.put(position, details);
        }
        // A recycled channel list keeps its horizontal layout manager, so the manager is set only
        // once per view.
        if (holder.channelList.getLayoutManager() == null) {
            holder.channelList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        holder.channelList.setAdapter(channelAdapter);
    }

    /**
     * An ad section shows a banner ad whose spot id is the section's image url.
     */
    private void bindAd(HomeViewHolder holder, MediaDetails details, int position) {
        // Kept per position, so scrolling away and back reuses the same ad view rather than
        // building another.
        VmaxAdWrapper adWrapper = adViews.get(position);
        if (adWrapper == null) {
            adWrapper = new VmaxAdWrapper(activity, details.imageUrl);
            adViews.put(position, adWrapper);
        }
        // The ad view may still sit in the container of a holder it was bound to earlier. A view
        // can have only one parent, so it is detached before being added here.
        if (adWrapper.bannerView.getParent() != null) {
            ((ViewGroup) adWrapper.bannerView.getParent()).removeView(adWrapper.bannerView);
        }
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adWrapper.bannerView);
        adWrapper.bannerView.showAd();
    }

    private void bindCard(MediaItem item, ImageView image, TextView title, ImageView play) {
        title.setText(item.getDescription());
        loadImage(image, item.getThumbnail());
        // The play badge marks exclusive items and is hidden for all others.
        play.setVisibility(item.exclusive ? View.VISIBLE : View.GONE);
    }

    private void loadImage(ImageView imageView, String url) {
        // A null or empty address shows the default image straight away, with no load attempted.
        if (url != null && !url.isEmpty()) {
            Picasso.with(activity).load(url).placeholder(R.drawable.default_scaled)
                    .error(R.drawable.default_scaled).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_scaled);
        }
    }

    /**
     * The banner page that lies offset pages away from the current one.
     */
    static int getPositionWithOffset(int offset, HomeViewHolder holder) {
        // There is no wrap-around: with the pager on page 0, an offset of -1 gives -1.
        return holder.bannerPager.getCurrentItem() + offset;
    }

    /**
     * Replaces the auto-scroll runnable with one for this holder's pager. The caller posts it.
     */
    final void startAutoScroll(HomeViewHolder holder) {
        // The old runnable's pending post is removed first, so only one loop stays alive.
        stopAutoScroll();
        autoScrollRunnable = new AutoScrollRunnable(this, holder);
    }

    public final void stopAutoScroll() {
        if (autoScrollRunnable != null) {
            // Removing the pending post ends the loop, because each run schedules the next one.
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Opens a section's "see more" list: the section heading as subtitle, its key name as the
     * keyword and its parent id as the content type.
     */
    final void openSeeMore(String url, String title, String description, int sortOrder) {
        // Parameters map to keys as follows: url goes under subtitle, description under keyword
        // and sortOrder under contentTypeId, while title names the toolbar.
        Bundle bundle = new Bundle();
        bundle.putString("subtitle", url);
        bundle.putString("keyword", description);
        bundle.putInt("contentTypeId", sortOrder);
        bundle.putString("toolbarName", title);
        bundle.putInt("callType", 2);
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The section's featured item: the tap counts as a direct play, then its details open.
     */
    final void openFeatured(MediaItem item) {
        likeManager.recordPlayDirect(item);
        openItem(item);
    }

    /** Opens the item's details screen. */
    final void openItem(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", item);
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The transition is set right after the start call, so the details screen opens with these
        // animations.
        activity.overridePendingTransition(R.anim.left_right_in, R.anim.right_left_in);
    }

    /** A sponsored item opens its label as a web page. */
    final void openSponsored(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("url", item.getLabel());
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * An exclusive item is recorded as a direct play; an app opens or goes to its store page,
     * other items play.
     */
    final void openExclusive(MediaItem item) {
        likeManager.recordPlayDirect(item);
        // A missing label ends the call, but only after the play has already been recorded.
        if (item.getLabel() == null) {
            return;
        }
        // An app item is one whose label is not a web address and whose episode is VIEW_TYPE_4.
        // Anything else, including a VIEW_TYPE_4 item with a web label, goes to openPlayer.
        if (!item.getLabel().startsWith("http") && item.episode == MediaItem.VIEW_TYPE_4) {
            // The installed check and the launch both use sourceUrl, while the store page is
            // looked up by the trimmed label.
            if (PackageUtils.isPackageInstalled(activity, item.sourceUrl)) {
                PackageUtils.launchPackage(activity, item.sourceUrl);
            } else {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getLabel().trim())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Thrown when no app handles the market scheme; the store's web page is opened
                    // instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getLabel().trim())));
                }
            }
        } else {
            openPlayer(item);
        }
    }

    /**
     * Plays the item in the player its episode type needs; a download item launches the
     * installed app or opens details to download it.
     */
    final void openPlayer(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", item);
        Intent intent;
        // Download mode is checked before the episode type, so a download item never reaches a
        // player.
        if (item.playbackMode == MediaItem.PlaybackMode.Download) {
            if (PackageUtils.isPackageInstalled(activity, item.sourceUrl)) {
                PackageUtils.launchPackage(activity, item.sourceUrl);
                return;
            }
            // The details screen is told to start the download itself.
            bundle.putBoolean("playDirectDownload", true);
            intent = new Intent(activity, DetailsActivity.class);
        } else if (item.episode == MediaItem.VIEW_TYPE_4) {
            bundle.putBoolean("isPlaydirect", true);
            intent = new Intent(activity, YoutubePlayerActivity.class);
        } else if (item.episode == MediaItem.VIEW_TYPE_5) {
            // Only a detected country of India, in any letter case, may play this type. Otherwise
            // a toast is shown and no screen opens.
            if (!UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {
                Toast.makeText(app, activity.getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // This player gets no isPlaydirect flag, unlike the YouTube and video players.
            intent = new Intent(activity, PlayerActivity.class);
        } else {
            bundle.putBoolean("isPlaydirect", true);
            intent = new Intent(activity, VideoPlayerActivity.class);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** Text of the share message for one item, with its link. */
    final String getShareText(int fileId, MediaItem item) {
        Resources resources = activity.getResources();
        // Three parts are joined with no separator: the formatted message, the item's link ending
        // in its file id, and the share-via text. For example, fileId 42 ends the link in cid=42.
        return resources.getString(R.string.share_content_message, item.getDescription())
                + "http://www.app.example/contentdetails.aspx?cid=" + fileId
                + resources.getString(R.string.share_via_message, "http://link.example/share");
    }

    /**
     * Moves the banner pager one page on, from the last page back to the first, and posts itself
     * again.
     */
    static final class AutoScrollRunnable implements Runnable {
        final HomeAdapter adapter;
        final HomeViewHolder holder;

        AutoScrollRunnable(HomeAdapter adapter, HomeViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public final void run() {
            // Checked on every run: an empty banner list or a user drag stops the loop without
            // reposting.
            int count = adapter.bannerItems.size();
            if (count == 0 || adapter.isUserScrolling) {
                return;
            }
            // The modulo wraps the last page to the first. With 5 banners, page 4 moves to (4 + 1)
            // % 5 = 0.
            holder.bannerPager.setCurrentItem((holder.bannerPager.getCurrentItem() + 1) % count);
            adapter.handler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * One holder for every row type; the views a row's layout lacks stay null.
     */
    public static final class HomeViewHolder extends RecyclerView.ViewHolder {
        final ViewPager bannerPager;
        final ImageView prevButton;
        final ImageView nextButton;
        final ProgressBar progressBar;
        final TextView titleText;
        final TextView moreButton;
        final RelativeLayout instructionLayout;
        final TextView instructionText;
        final ImageView closeButton;
        final ImageView featuredImage;
        final LinearLayout rowsLayout;
        final RecyclerView channelList;
        final RelativeLayout adContainer;
        final ImageView[] tileImages = new ImageView[GRID_SIZE];
        final TextView[] tileTitles = new TextView[GRID_SIZE];
        final ImageView[] tilePlayButtons = new ImageView[GRID_SIZE];
        final ImageView[] tileMenuButtons = new ImageView[GRID_SIZE];

        /**
         * Tile i of the grid layout is found through index i of each of these id arrays.
         */
        private static final int[] TILE_IMAGES = {R.id.ivHomeTile1, R.id.ivHomeTile2, R.id.ivHomeTile3, R.id.ivHomeTile4};
        private static final int[] TILE_TITLES = {R.id.txtHomeTile1, R.id.txtHomeTile2, R.id.txtHomeTile3, R.id.txtHomeTile4};
        private static final int[] TILE_PLAYS = {R.id.ivHomeTilePlay1, R.id.ivHomeTilePlay2, R.id.ivHomeTilePlay3, R.id.ivHomeTilePlay4};
        private static final int[] TILE_MENUS = {R.id.ivHomeTileMenu1, R.id.ivHomeTileMenu2, R.id.ivHomeTileMenu3, R.id.ivHomeTileMenu4};

        public HomeViewHolder(View itemView) {
            super(itemView);
            bannerPager = (ViewPager) itemView.findViewById(R.id.vpHomeBanner);
            prevButton = (ImageView) itemView.findViewById(R.id.ivHomeBannerPrev);
            nextButton = (ImageView) itemView.findViewById(R.id.ivHomeBannerNext);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbHomeRow);
            titleText = (TextView) itemView.findViewById(R.id.txtHomeSectionTitle);
            moreButton = (TextView) itemView.findViewById(R.id.txtHomeSeeMore);
            instructionLayout = (RelativeLayout) itemView.findViewById(R.id.rlHomeInstruction);
            instructionText = (TextView) itemView.findViewById(R.id.txtHomeInstruction);
            closeButton = (ImageView) itemView.findViewById(R.id.ivHomeInstructionClose);
            featuredImage = (ImageView) itemView.findViewById(R.id.ivHomeFeatured);
            rowsLayout = (LinearLayout) itemView.findViewById(R.id.llHomeRows);
            channelList = (RecyclerView) itemView.findViewById(R.id.rvHomeChannels);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rlHomeAd);
            // Rows whose layout has no tiles get null in every array slot.
            for (int i = 0; i < GRID_SIZE; i++) {
                tileImages[i] = (ImageView) itemView.findViewById(TILE_IMAGES[i]);
                tileTitles[i] = (TextView) itemView.findViewById(TILE_TITLES[i]);
                tilePlayButtons[i] = (ImageView) itemView.findViewById(TILE_PLAYS[i]);
                tileMenuButtons[i] = (ImageView) itemView.findViewById(TILE_MENUS[i]);
            }
        }
    }
}
