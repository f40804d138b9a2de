/*
 * Shows the detail screen for one media item and drives its play, buy, download, install, share
 * and like actions. onCreate restores the item and its saved download record. onCreateView binds
 * the views and first content, onActivityCreated starts the details load, and onResume calls
 * refreshContent to restart any load still missing and to sync download progress. Task results
 * come back through onTaskResult; a finished details load runs loadAd, which rebinds the screen
 * and starts the similar-content, quality and progress work. Downloads go either through the
 * system DownloadManager (APKs and most videos) or through an app-held CancellableTask
 * (VIEW_TYPE_1 videos), and both report progress to DownloadReceiver via local "download"
 * broadcasts. Confirmation dialogs report back through onPositiveDismiss and onNegativeDismiss,
 * keyed by the tag each dialog was shown with.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PaymentConfirmationActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.adapter.DetailsCardAdapter;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.ui.DownloadProgressListener;
import com.solnoto.chillx.model.Comment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.CancelDownloadService;
import com.solnoto.chillx.service.DownloadProgressService;
import com.solnoto.chillx.tasks.CancellableTask;
import com.solnoto.chillx.tasks.CategoryToggleTask;
import com.solnoto.chillx.tasks.SendStringTask;
import com.solnoto.chillx.tasks.UpdateTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.DeviceUtils;
import com.solnoto.chillx.util.FileStore;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.Scheduler;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.ButteryProgressBar;
import com.solnoto.chillx.view.CircleImageView;
import com.solnoto.chillx.view.SquareTransformation;
import com.mitenia.saranyuplayer.DownloadTask;
import com.mitenia.saranyuplayer.PlaybackUrl;
import com.mitenia.saranyuplayer.SmartUrlResult;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as the click listener for its own views, as the AlertDialogFragment listener for the
 * download, delete and cancel dialogs, and as the ItemsCallback that CategoryToggleTask,
 * UpdateTask and SendStringTask report their results to.
 */
public class DetailsFragment extends BaseFragment implements View.OnClickListener, AlertDialogFragment.DialogListener,
        ItemsCallback {
    private static final String logTag = DetailsFragment.class.getSimpleName();
    // UI elements
    private ImageView topImage;
    private ImageView topPlaceholder;
    /**
     * priceText holds more than a price: the download flow writes status strings into it
     * (installed, downloaded, paused, download), and the scroll listener shows or hides it for
     * VideoPlay items.
     */
    public TextView priceText, actionButtonText;
    TextView titleText, actorsText, descriptionText, lengthText;
    TextView readMoreText;
    private RatingBar ratingBar;
    private ChillX app;
    private TextView likeText;
    private TextView videoProgressText;
    private ImageView bannerPlay;
    private ImageView playLogo;
    private ProgressBar videoProgressBar;
    private RelativeLayout videoProgressContainer;
    private ImageView cancelVideoImage;
    private LinearLayout playLayout;
    private ImageView movieLogo;
    private RecyclerView previewList;
    private ImageView firstSimilarImage, secondSimilarImage, thirdSimilarImage;
    private ImageView tagImage;
    private RatingBar firstSimilarRating, secondSimilarRating, thirdSimilarRating;
    private TextView firstSimilarTitle, secondSimilarTitle, thirdSimilarTitle;
    private TextView firstSimilarSubtitle, secondSimilarSubtitle, thirdSimilarSubtitle;
    private View secondSimilarView, thirdSimilarView;
    private RelativeLayout progressContainer;
    protected ButteryProgressBar butteryProgress;
    private ProgressBar progressBar;
    private TextView tagTextView;
    private DetailsCardAdapter previewAdapter;
    private TextView progressText;
    private TextView previewImageText;
    private TextView uninstallText;
    private ImageView dividerImage;
    private ImageView upButton;
    private TextView downloadCountText;
    /**
     * Set to true just before the payment screen or a quality dialog opens; openPaymentOrLogin
     * passes it to PaymentConfirmationActivity as "isDownload", so a download request can be told
     * apart from a play request.
     */
    public boolean isDownloadRequested = false;
    private VmaxAdView vmaxAdView;
    private RelativeLayout previewContainer, descriptionContainer;
    ScrollView contentScroll;
    private LinearLayout similarContainer;
    private TextView similarHeadingText;
    RelativeLayout bannerAdContainer;
    View dummyAdView;
    private ProgressBar similarProgress;
    private View tagContainer;
    private TextView moreText;
    private ImageView shopButton;
    private TextView firstAdTitle, secondAdTitle, thirdAdTitle;
    private ImageView firstAdImage, secondAdImage, thirdAdImage;
    private CardView firstAdCard, secondAdCard, thirdAdCard;
    private CardView firstCategoryCard, secondCategoryCard, thirdCategoryCard;
    private TextView firstAdSubtitle;
    private TextView secondAdSubtitle;
    private TextView thirdAdSubtitle;
    private RelativeLayout firstAdLayout;
    private RelativeLayout secondAdLayout;
    private RelativeLayout thirdAdLayout;
    private RelativeLayout firstAdMediaLayout;
    private RelativeLayout secondAdMediaLayout;
    private RelativeLayout thirdAdMediaLayout;
    private LinearLayout adContainer;
    /**
     * Filled from mediaItem.getRelated() by bindSimilarItems and indexed by card position (0 to 2)
     * in openSimilarDetails, so card n opens similarItems.get(n).
     */
    private ArrayList<MediaItem> similarItems;
    private int selectedIndex = 0;
    /**
     * Singular title of the item's category; it is set in onCreate, set again by
     * setSimilarHeading, and forwarded to MoreActivity as "toolbarName".
     */
    String toolbarName;
    /**
     * Becomes true when "read more" is tapped; the one-shot layout listener in loadAd checks it so
     * that it does not collapse a description the user has already expanded.
     */
    boolean readMoreExpanded;
    /**
     * The item shown on this screen, read from the "record" key of the saved state or the fragment
     * arguments; most methods read and change it directly.
     */
    public MediaItem mediaItem;

    // Wrapper objects
    public Resources resources;
    private UserPrefs userManager;
    /**
     * Logger for per-item user actions: plays, detail views, saves (download records), likes and
     * the action updates used when a downloaded file is deleted.
     */
    private UserActionLogger downloadStore;
    private String defaultText = "";

    // Download progress objects
    private int downloadProgress = -1;
    private String paymentMobileNo;
    /**
     * Size label of the chosen quality, such as the second half of "Medium (120 MB)";
     * startVideoDownload parses its first token, and recordSave stores it with the download
     * record.
     */
    private String qualitySize;
    /**
     * Name of the Settings2.StreamingQuality constant chosen in the quality dialog; it is stored
     * in the download record by recordSave.
     */
    private String qualityKey;
    /**
     * True when the app's pending payments include this item's file id; loadAd then clears the
     * item's selected flag so play and download no longer go to the payment screen.
     */
    private boolean wasUpdated;
    /**
     * True once the details task has succeeded. It is kept in the saved state so that a recreated
     * fragment calls loadAd straight away instead of fetching the details again.
     */
    private boolean detailsLoaded;
    /**
     * Size parsed from the first token of the quality label; confirmVideoDownload compares it with
     * 25, and onNegativeDismiss passes it on again after the wifi/mobile dialog.
     */
    private float downloadSizeMb;
    /**
     * URL waiting for the user to answer a confirmation dialog; the enqueue methods read it after
     * the dialog closes, so it must be set before any dialog is shown.
     */
    private String downloadUrl;
    /**
     * Playback URLs returned by SmartUrlTask for VIEW_TYPE_1 items; null until loadVideoQualities
     * gets a result, and each entry's profile picks its slot in the quality dialog.
     */
    private ArrayList<PlaybackUrl> videoQualities;
    private DownloadReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Read once in onCreate and not refreshed afterwards; confirmApkDownload and
     * confirmVideoDownload query the current connection again before their size check.
     */
    private NetworkUtils.ConnectionType connectionType;
    private DownloadProgressListener downloadProgressListener;
    private IntentFilter downloadFilter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * DownloadManager id of the current download; it is copied from downloadState.timestamp, which
     * is 0 for task-based downloads.
     */
    private long downloadId;
    /**
     * Saved-download record for this item, or null if it was never saved. timestamp holds the
     * DownloadManager id (0 for task-based downloads), thumbnail holds the package name of a
     * downloaded app, and action, offline and ready together encode the download state.
     */
    private SavedItem downloadState;

    // Asynctasks
    private CategoryToggleTask detailsLoadTask;
    /**
     * Kept so refreshContent and bindSimilarItems can tell whether a similar-content load is still
     * running.
     */
    private UpdateTask similarLoadTask;

    // Opens the list of content for a tag with a shared element transition
    void openTagScreen(int contentTypeId, String subtitle, String keyword, String tagUrl,
                               ImageView imageView, TextView textView) {
        // callType 2 is sent here, while the see-more click sends 1 together with a categoryId;
        // tagUrl and keyword identify the tag to list.
        Intent intent = new Intent(ActivityUtils.getActivity(this), MoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("subtitle", subtitle);
        bundle.putString("keyword", keyword);
        bundle.putInt("contentTypeId", contentTypeId);
        bundle.putString("toolbarName", toolbarName);
        bundle.putInt("callType", 2);
        bundle.putString("tagUrl", tagUrl);
        intent.putExtras(bundle);
        Activity activity = ActivityUtils.getActivity(this);
        // The transition names come from string resources and must match the names in the target
        // screen's layout, or the shared-element animation has nothing to pair with.
        Pair<View, String> imagePair = Pair.create((View) imageView,
                resources.getString(R.string.tag_item_transition));
        Pair<View, String> textPair = Pair.create((View) textView,
                resources.getString(R.string.tag_item_text_transition));
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityUtils.getActivity(this), imagePair, textPair)
                        .toBundle());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved-state bundle takes priority over the arguments, so a recreated fragment keeps
        // the item as it was last saved (for example after details were merged into it) together
        // with its detailsLoaded flag.
        if (savedInstanceState != null) {
            mediaItem = (MediaItem) savedInstanceState.getSerializable("record");
            detailsLoaded = savedInstanceState.getBoolean("isDetailCallSuccessfull");

        } else {
            com.c.a.a.a_2.c().a(new com.c.a.a.k());
            mediaItem = (MediaItem) getArguments().getSerializable("record");
            detailsLoaded = getArguments().getBoolean("isDetailCallSuccessfull");
        }
        setHasOptionsMenu(true);
        app = ActivityUtils.getApp(this);
        // getSortIndex() is the category id; it picks the category's singular title here and the
        // placeholder drawables further on.
        MediaItem.ContentCategory category = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex());
        toolbarName = category.getSingularTitle(ActivityUtils.getApp(this));
        similarItems = new ArrayList<MediaItem>();
        userManager = UserPrefs.getInstance(ActivityUtils.getApp(this));
        downloadStore = new UserActionLogger(ActivityUtils.getApp(this));
        resources = ActivityUtils.getResources(this);
        // Looks up a Saved action by the item's file id; null means no download was ever recorded,
        // and refreshContent tries the lookup again.
        downloadState = (SavedItem) userManager.getActionManager().getAction(mediaItem.getFileId(),
                UserAction.ActionType.Saved);
        connectionType = NetworkUtils.getConnectionType(ActivityUtils.getApp(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The many lookups below only bind views and listeners. Content is filled by bindContent,
        // setSimilarHeading and bindSimilarItems near the end of this method, and then again by
        // loadAd once the details arrive.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        playLayout = (LinearLayout) rootView.findViewById(R.id.llContentDetailsPlay);
        playLayout.setOnClickListener(this);
        bannerPlay = (ImageView) rootView.findViewById(R.id.ivBannerPlay);
        bannerPlay.setOnClickListener(this);
        playLogo = (ImageView) rootView.findViewById(R.id.ivPlayLogo);
        topImage = (ImageView) rootView.findViewById(R.id.imgvwTop);
        topPlaceholder = (ImageView) rootView.findViewById(R.id.imgvwTopPlaceholder);
        upButton = (ImageView) rootView.findViewById(R.id.imgvwUp);
        upButton.setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.imgvwCancel)).setOnClickListener(this);
        movieLogo = (ImageView) rootView.findViewById(R.id.imgvwMovieLogo);
        ((ImageView) rootView.findViewById(R.id.imgvwWhatsappShare)).setOnClickListener(this);
        shopButton = (ImageView) rootView.findViewById(R.id.imgvwShop);
        shopButton.setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.imgvwShare)).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.imgvwComments)).setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.txtMovieTitle);
        // Each call loads the typeface by file name from the activity's assets; title, length,
        // description and preview labels use the light face, and the price uses the bold one.
        titleText.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getActivity(this), "helveticabq_light.otf"));
        actorsText = (TextView) rootView.findViewById(R.id.txtActorsName);
        lengthText = (TextView) rootView.findViewById(R.id.txtMovieLength);
        lengthText.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getActivity(this), "helveticabq_light.otf"));
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        descriptionText.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getActivity(this), "helveticabq_light.otf"));
        previewImageText = (TextView) rootView.findViewById(R.id.txPreviewImage);
        previewImageText.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getActivity(this), "helveticabq_light.otf"));
        priceText = (TextView) rootView.findViewById(R.id.txtPrice);
        priceText.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getActivity(this), "helvetica_bold.ttf"));
        progressText = (TextView) rootView.findViewById(R.id.txtProgress);
        downloadCountText = (TextView) rootView.findViewById(R.id.tvDownloadCount);
        readMoreText = (TextView) rootView.findViewById(R.id.txtReadmore);
        actionButtonText = (TextView) rootView.findViewById(R.id.txtvwPlay);
        uninstallText = ((TextView) rootView.findViewById(R.id.tvUninstall));
        uninstallText.setOnClickListener(this);
        readMoreText.setOnClickListener(this);
        moreText = (TextView) rootView.findViewById(R.id.tvMore);
        moreText.setOnClickListener(this);
        progressContainer = (RelativeLayout) rootView.findViewById(R.id.rlProgressbarContainer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar3);
        // Gives the download bar a red clip fill on a white background; the video bar gets the
        // same style further down.
        styleProgressBar(progressBar);
        butteryProgress = (ButteryProgressBar) rootView.findViewById(R.id.butteryProgressBar);
        dividerImage = (ImageView) rootView.findViewById(R.id.dividerShowdesc);
        tagTextView = (TextView) rootView.findViewById(R.id.txtDetailTag);
        previewList = (RecyclerView) rootView.findViewById(R.id.rvPreviewImage);
        View firstSimilarView = rootView.findViewById(R.id.includeSimilarMovie1);
        firstSimilarView.setOnClickListener(this);
        secondSimilarView = rootView.findViewById(R.id.includeSimilarMovie2);
        secondSimilarView.setOnClickListener(this);
        thirdSimilarView = rootView.findViewById(R.id.includeSimilarMovie3);
        thirdSimilarView.setOnClickListener(this);
        similarHeadingText = (TextView) rootView.findViewById(R.id.txtSimalrMovie);
        // Each similar card is an included layout with the same child ids, so its views must be
        // found inside that card's root and not inside rootView.
        firstSimilarTitle = (TextView) firstSimilarView.findViewById(R.id.txtTitle);
        secondSimilarTitle = (TextView) secondSimilarView.findViewById(R.id.txtTitle);
        thirdSimilarTitle = (TextView) thirdSimilarView.findViewById(R.id.txtTitle);
        firstSimilarSubtitle = (TextView) firstSimilarView.findViewById(R.id.txtSubTitle);
        secondSimilarSubtitle = (TextView) secondSimilarView.findViewById(R.id.txtSubTitle);
        thirdSimilarSubtitle = (TextView) thirdSimilarView.findViewById(R.id.txtSubTitle);
        previewContainer = (RelativeLayout) rootView.findViewById(R.id.rlPreviewImages);
        descriptionContainer = (RelativeLayout) rootView.findViewById(R.id.rlGameDescriptionContainer);
        similarContainer = (LinearLayout) rootView.findViewById(R.id.llSimilarContent);
        firstSimilarImage = (ImageView) firstSimilarView.findViewById(R.id.imgvwCategoryCards);
        secondSimilarImage = (ImageView) secondSimilarView.findViewById(R.id.imgvwCategoryCards);
        thirdSimilarImage = (ImageView) thirdSimilarView.findViewById(R.id.imgvwCategoryCards);
        firstSimilarRating = (RatingBar) firstSimilarView.findViewById(R.id.ratingBars);
        secondSimilarRating = (RatingBar) secondSimilarView.findViewById(R.id.ratingBars);
        thirdSimilarRating = (RatingBar) thirdSimilarView.findViewById(R.id.ratingBars);
        firstAdImage = (ImageView) firstSimilarView.findViewById(R.id.imgvwAd);
        firstAdTitle = (TextView) firstSimilarView.findViewById(R.id.txtAdTitle);
        firstAdCard = (CardView) firstSimilarView.findViewById(R.id.cvAdView);
        firstAdLayout = (RelativeLayout) firstSimilarView.findViewById(R.id.rlAdView);
        firstAdMediaLayout = (RelativeLayout) firstSimilarView.findViewById(R.id.rlAdMediaView);
        firstCategoryCard = (CardView) firstSimilarView.findViewById(R.id.cvCategoryInfo);
        firstAdSubtitle = (TextView) firstSimilarView.findViewById(R.id.txtAdSubTitle);
        secondAdImage = (ImageView) secondSimilarView.findViewById(R.id.imgvwAd);
        secondAdTitle = (TextView) secondSimilarView.findViewById(R.id.txtAdTitle);
        secondAdCard = (CardView) secondSimilarView.findViewById(R.id.cvAdView);
        secondAdLayout = (RelativeLayout) secondSimilarView.findViewById(R.id.rlAdView);
        secondAdMediaLayout = (RelativeLayout) secondSimilarView.findViewById(R.id.rlAdMediaView);
        secondCategoryCard = (CardView) secondSimilarView.findViewById(R.id.cvCategoryInfo);
        secondAdSubtitle = (TextView) secondSimilarView.findViewById(R.id.txtAdSubTitle);
        thirdAdImage = (ImageView) thirdSimilarView.findViewById(R.id.imgvwAd);
        thirdAdTitle = (TextView) thirdSimilarView.findViewById(R.id.txtAdTitle);
        thirdAdCard = (CardView) thirdSimilarView.findViewById(R.id.cvAdView);
        thirdAdLayout = (RelativeLayout) thirdSimilarView.findViewById(R.id.rlAdView);
        thirdAdMediaLayout = (RelativeLayout) thirdSimilarView.findViewById(R.id.rlAdMediaView);
        thirdCategoryCard = (CardView) thirdSimilarView.findViewById(R.id.cvCategoryInfo);
        thirdAdSubtitle = (TextView) thirdSimilarView.findViewById(R.id.txtAdSubTitle);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // INVISIBLE, not GONE, keeps the bar's space in the layout so the header does not shift
        // between rated and unrated items.
        if (mediaItem.getReaction() == MediaItem.Reaction.Rating) {
            ratingBar.setVisibility(View.VISIBLE);
        } else
            ratingBar.setVisibility(View.INVISIBLE);

        similarProgress = (ProgressBar) rootView.findViewById(R.id.progressSimilarContent);
        videoProgressContainer = (RelativeLayout) rootView.findViewById(R.id.rlProgressbarContainerVid);
        videoProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar3Vid);
        styleProgressBar(videoProgressBar);
        cancelVideoImage = (ImageView) rootView.findViewById(R.id.imgvwCancelVid);
        cancelVideoImage.setOnClickListener(this);
        videoProgressText = (TextView) rootView.findViewById(R.id.txtProgressVid);
        bannerAdContainer = (RelativeLayout) rootView.findViewById(R.id.rlBannerAd);
        vmaxAdView = (VmaxAdView) rootView.findViewById(R.id.wv_adview);
        dummyAdView = rootView.findViewById(R.id.vwDummyAd);
        adContainer = (LinearLayout) rootView.findViewById(R.id.llDetailAdview);
        // Disables both play controls unless the saved record has action set, and forces
        // VIEW_TYPE_1 for records saved by integer id; loadAd enables the controls again once
        // details have loaded.
        updateDownloadEnabled();
        updateDownloadEnabled();
        // Each category gets its own placeholder drawable for the header image, the square logo
        // and all three similar cards; any category not listed, such as wallpapers, falls to the
        // last branch.
        if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.games) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.games_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.games_scalable);
            firstSimilarImage.setImageResource(R.drawable.games_scalable);
            secondSimilarImage.setImageResource(R.drawable.games_scalable);
            thirdSimilarImage.setImageResource(R.drawable.games_scalable);
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.movie) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.movies_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.movies_scalable);
            firstSimilarImage.setImageResource(R.drawable.movies_scalable);
            secondSimilarImage.setImageResource(R.drawable.movies_scalable);
            thirdSimilarImage.setImageResource(R.drawable.movies_scalable);
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.video) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.videos_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.videos_scalable);
            firstSimilarImage.setImageResource(R.drawable.videos_scalable);
            secondSimilarImage.setImageResource(R.drawable.videos_scalable);
            thirdSimilarImage.setImageResource(R.drawable.videos_scalable);
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.applications) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.apps_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.apps_scalable);
            firstSimilarImage.setImageResource(R.drawable.apps_scalable);
            secondSimilarImage.setImageResource(R.drawable.apps_scalable);
            thirdSimilarImage.setImageResource(R.drawable.apps_scalable);
        } else if (MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()) == MediaItem.ContentCategory.shortmovies) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.shortfilms_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.shortfilms_scalable);
            firstSimilarImage.setImageResource(R.drawable.shortfilms_scalable);
            secondSimilarImage.setImageResource(R.drawable.shortfilms_scalable);
            thirdSimilarImage.setImageResource(R.drawable.shortfilms_scalable);
        } else {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.wallpapers_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.wallpapers_scalable);
            firstSimilarImage.setImageResource(R.drawable.wallpapers_scalable);
            secondSimilarImage.setImageResource(R.drawable.wallpapers_scalable);
            thirdSimilarImage.setImageResource(R.drawable.wallpapers_scalable);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.getActivity(this));
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Only the first manager is attached (to the preview list); both are set to scroll
        // horizontally.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(ActivityUtils.getActivity(this));
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(layoutManager);
        previewList.setItemAnimator(new DefaultItemAnimator());
        // The system DownloadManager used to enqueue APK and non-task video downloads;
        // queryDownloadStatus obtains its own instance.
        downloadManager = (DownloadManager) ActivityUtils.getActivity(this).getSystemService(Context.DOWNLOAD_SERVICE);
        tagContainer = rootView.findViewById(R.id.llImgvwContainer);
        tagImage = (ImageView) rootView.findViewById(R.id.ivTagImage);
        tagImage.setOnClickListener(this);
        likeText = (TextView) rootView.findViewById(R.id.tvTagName);
        likeText.setTextColor(ContextCompat.getColor(ActivityUtils.getActivity(this), R.color.white));
        // setSimilarHeading and bindContent fill the texts from what the item already holds, and
        // bindSimilarItems shows any related items already present, so the screen has content
        // before the details task returns.
        setSimilarHeading();
        bindContent();
        bindSimilarItems();
        // The host toolbar is made transparent and given an empty title so the header image shows
        // through it.
        ActivityUtils.getActivity(this).findViewById(R.id.appToolBar).setBackgroundColor(Color.TRANSPARENT);
        ((HostActivity) ActivityUtils.getActivity(this)).setToolbarTitle("");
        contentScroll = (ScrollView) rootView.findViewById(R.id.svContentDetails);
        // Only Lollipop and later draw content under the status bar, so the status height is added
        // to the threshold only there.
        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusHeight = DeviceUtils.getStatusBarHeight(ActivityUtils.getActivity(this).getResources());
        }
        final int finalStatusHeight = statusHeight;
        contentScroll.getViewTreeObserver().
                addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Scroll distance at which the price text appears. For videos it is header
                        // height minus price height; otherwise header minus up-button height plus
                        // half the status bar. Example: header 600, up button 48, status 50 gives
                        // 600 - 48 + 25 = 577 px.
                        int downloadIconVisibilityThreshold = ((MediaItem.ContentCategory.fromId(mediaItem.getSortIndex())) ==
                                MediaItem.ContentCategory.video) ? (topPlaceholder.getHeight() - priceText.getHeight()) :
                                ((topPlaceholder.getHeight() - upButton.getHeight()) + (finalStatusHeight / 2));
                        // Both conditions must hold; for any item that is not VideoPlay the price
                        // text stays INVISIBLE whatever the scroll position.
                        if ((contentScroll.getScrollY() >= downloadIconVisibilityThreshold) &&
                                (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay)) {
                            priceText.setVisibility(View.VISIBLE);
                        } else {
                            priceText.setVisibility(View.INVISIBLE);
                        }

                    }
                });
        // A second scroll listener, DetailsScrollListener, gets the fragment and the same status
        // height; both listeners run on each scroll change.
        contentScroll.getViewTreeObserver().addOnScrollChangedListener(new DetailsScrollListener(this, finalStatusHeight));

        // A non-empty subtitle means the description is already known, so the loading bar is
        // hidden at once instead of waiting for the details task.
        if (mediaItem != null && mediaItem.getSubtitle() != null && !mediaItem.getSubtitle().equals("")) {
            hideProgress();
        }
        // Shows the enabled download icon as soon as qualities are already known: VIEW_TYPE_1
        // items need videoQualities from SmartUrlTask, and VIEW_TYPE_0 items need their own
        // qualities list.
        if (mediaItem.isPlayable()) {
            if (mediaItem.episode == MediaItem.VIEW_TYPE_1 && videoQualities != null && !videoQualities.isEmpty()) {
                setDownloadButtonState(true);
            } else if (mediaItem.episode == MediaItem.VIEW_TYPE_0 && mediaItem.qualities != null
                    && !mediaItem.qualities.isEmpty()) {
                setDownloadButtonState(true);
            }
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pending payments map file ids to strings. Each entry is sent again with SendStringTask,
        // and a successful send returns its Integer key to onTaskResult, which removes it from the
        // map.
        if (!ActivityUtils.getApp(this).getPayments().isEmpty()) {
            Map<Integer, String> downloadUrlFileIdMap = ActivityUtils.getApp(this).getPayments();
            // A pending payment for this very item means it has been paid for; loadAd later uses
            // this flag to clear the item's selected state.
            if (downloadUrlFileIdMap.containsKey(mediaItem.getFileId())) {
                wasUpdated = true;
            }
            for (Map.Entry<Integer, String> entry : downloadUrlFileIdMap.entrySet()) {
                AsyncTaskRunner.executeTask(new SendStringTask(ActivityUtils.getApp(this), entry.getValue(), this,
                        entry.getKey()));
            }
        }

        // The adapter is null only the first time, so details are requested once per fragment
        // instance; a recreated view just reattaches the existing adapter.
        if (previewAdapter == null) {
            previewAdapter = new DetailsCardAdapter(this, mediaItem.tags);
            loadDetails();
        }
        previewList.setAdapter(previewAdapter);

    }

    @Override
    public final void onResume() {
        super.onResume();
        ((HostActivity) getActivity()).updateLeftNavSelection();
        // Runs on each return to the screen, so downloads or installs finished while the user was
        // away are reflected here.
        refreshContent();
    }

    // Reloads details, similar content and download state
    public final void refreshContent() {
        // Details are loaded first. Similar content is fetched only after the details task has
        // finished and left no related items, and neither task is started while another run of it
        // is still in progress.
        if (mediaItem.tags.isEmpty() && (detailsLoadTask == null ||
                detailsLoadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadDetails();
        } else if (detailsLoadTask != null && detailsLoadTask.getStatus() == AsyncTask.Status.FINISHED &&
                mediaItem.getRelated().isEmpty() && (similarLoadTask == null || similarLoadTask.getStatus() == AsyncTask
                .Status.FINISHED)) {
            loadSimilarContent();
        }

        // The record may have been created while the screen was hidden (for example by a download
        // started from elsewhere), so it is looked up again.
        if (downloadState == null) {
            downloadState = (SavedItem) userManager.getActionManager().getAction(mediaItem.getFileId(),
                    UserAction.ActionType.Saved);
        }

        // Items with category id 0 or without a playback mode are skipped; refreshDownloadProgress
        // needs both to choose the right views.
        if (mediaItem.getSortIndex() != 0 && mediaItem.playbackMode != null) {
            refreshDownloadProgress();
        }
        // setLikedIcon sets the icon and returns true when the user has liked this item; only then
        // does the like count turn blue.
        if (downloadStore.setLikedIcon(mediaItem.getFileId(), tagImage, R.drawable.like_detail, R.drawable.greylike)) {
            likeText.setTextColor(ContextCompat.getColor(ActivityUtils.getApp(this), R.color.detail_like_blue));
        }

        refreshLikes();
        updateDeleteButton();
        // A directory sitting at the download path would block a later download or delete, so it
        // is removed; an actual file is left alone.
        File path = mediaItem.getFile(ActivityUtils.getApp(this));
        if (path.isDirectory() && !path.isFile()) {
            path.delete();
        }

        // Runs last so the quality lookup can call refreshDownloadProgress again with the
        // qualities it finds.
        loadVideoQualities();

    }

    private void updateDeleteButton() {
        // sourceUrl holds the package name of the item's app. The uninstall link shows only when
        // that package has a launcher entry; a missing or empty name hides it.
        if (mediaItem == null || mediaItem.sourceUrl == null || mediaItem.sourceUrl.isEmpty()) {
            uninstallText.setVisibility(View.INVISIBLE);
        } else if (isAppInstalled(mediaItem.sourceUrl)) {
            uninstallText.setVisibility(View.VISIBLE);
        } else {
            uninstallText.setVisibility(View.INVISIBLE);
        }
    }

    // Loads content details
    private void loadDetails() {
        // Each call records a detail view, tagged "Details," plus the genre, even when the details
        // are already loaded.
        UserActionLogger viewStore = new UserActionLogger(app);
        viewStore.recordDownload(mediaItem, "Details," + mediaItem.genre);
        if (!detailsLoaded) {
            // Any exception from showing the loading bar is swallowed so it cannot stop the
            // details request.
            try {
                butteryProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            // CategoryToggleTask reports to onTaskResult with its simple class name in objects[1];
            // that name is how the result is routed.
            detailsLoadTask = new CategoryToggleTask(ActivityUtils.getApp(this), this, mediaItem);
            AsyncTaskRunner.executeTask(detailsLoadTask);
        } else {
            // Details already present (from the saved state or the arguments) go straight to
            // loadAd, which does the same rebinding as a successful task.
            loadAd();
        }
    }

    private void loadSimilarContent() {
        // The spinner stays up until bindSimilarItems gets related items or a failed UpdateTask
        // result hides it.
        similarProgress.setVisibility(View.VISIBLE);
        similarLoadTask = new UpdateTask(ActivityUtils.getApp(this), this, mediaItem);
        AsyncTaskRunner.executeTask(similarLoadTask);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Progress broadcasts are only needed while visible; onResume registers the receiver again
        // through refreshDownloadProgress when a download is still active.
        unbindDownloadReceiver();
    }

    private void unbindDownloadReceiver() {
        // Both fields are set only by registerDownloadReceiver, so both being non-null means it is
        // registered. Clearing them lets the next register call create fresh objects.
        if (downloadFilter != null && downloadReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(downloadReceiver);
                downloadFilter = null;
                downloadReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        Intent intent;
        String shareText;
        switch (view.getId()) {
            // getPackageInfo throws NameNotFoundException when the messaging app's package is
            // absent, which turns into the not-installed toast instead of an intent that no app
            // can handle.
            case R.id.imgvwWhatsappShare:
                shareText = buildShareText();
                PackageManager pm = ActivityUtils.getActivity(this).getPackageManager();
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(ActivityUtils.getActivity(this),
                            resources.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // A plain ACTION_SEND with the title as subject; if no app can handle text/plain,
            // startActivity throws ActivityNotFoundException and a toast is shown.
            case R.id.imgvwShare:
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, mediaItem.getDescription());
                    intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ActivityUtils.getActivity(this), "No application found to send message",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Each tap records a play first. Premium items play directly. Download items that are
            // hidden or saved go to the activity's record detail, those with an ad go through
            // playWithAd, and the rest play directly. Non-download items use the ad path only when
            // they have an ad type and are marked favorite.
            case R.id.llContentDetailsPlay:
            case R.id.ivBannerPlay:
                downloadStore.recordPlay(mediaItem);
                if (mediaItem.isPremium()) {
                    onPlayClicked();
                } else if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download) {
                    if (mediaItem.isHidden() || mediaItem.isSaved()) {
                        ((DetailsActivity) ActivityUtils.getActivity(this)).showRecordDetail(mediaItem);
                    } else if (mediaItem.getAdType() != MediaItem.AdType.NoAd) {
                        playWithAd();
                    } else {
                        onPlayClicked();
                    }
                } else if (mediaItem.getAdType() != MediaItem.AdType.NoAd && mediaItem.isFavorite()) {
                    playWithAd();
                } else {
                    onPlayClicked();
                }
                break;
            case R.id.imgvwComments:
                Activity activity = ActivityUtils.getActivity(this);
                intent = new Intent(activity, CommentsActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("record", mediaItem);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            // Builds the see-more request from the item's sequence (category id), sort index
            // (content type) and file id, with callType 1, in contrast to the 2 sent by
            // openTagScreen.
            case R.id.tvMore:
                com.c.a.a.a_2.c().a(new com.c.a.a.l("See More Clicked"));
                int categoryId = mediaItem.getSequence();
                int contentTypeId = mediaItem.getSortIndex();
                bundle = new Bundle();
                bundle.putString("subtitle", mediaItem.getCover());
                bundle.putString("toolbarName", toolbarName);
                bundle.putInt("categoryId", categoryId);
                bundle.putInt("contentTypeId", contentTypeId);
                bundle.putInt("contentID", mediaItem.getFileId());
                bundle.putInt("callType", 1);
                intent = new Intent(ActivityUtils.getActivity(this), MoreActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ivTagImage:
                // toggleLike switches the icon between the two drawables and updates likeText;
                // refreshLikes then rewrites the count.
                downloadStore.toggleLike(mediaItem, tagImage, R.drawable.like_detail, R.drawable.greylike,
                        likeText);
                refreshLikes();
                break;
            case R.id.txtReadmore:
                // Lifts the line limit and ellipsis and swaps the "read more" link for the up
                // arrow.
                descriptionText.setMaxLines(Integer.MAX_VALUE);
                descriptionText.setEllipsize(null);
                readMoreExpanded = true;
                upButton.setVisibility(View.VISIBLE);
                readMoreText.setVisibility(View.GONE);
                break;
            case R.id.imgvwUp:
                // Collapses back to the same three lines the layout listener uses;
                // readMoreExpanded stays true, so that listener will not collapse the text on its
                // own.
                descriptionText.setMaxLines(3);
                descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                upButton.setVisibility(View.GONE);
                readMoreText.setVisibility(View.VISIBLE);
                break;
            // Selected items go to payment. With a record, action && !offline && ready means a
            // finished download (ask to delete), and !action && offline && !ready means one in
            // progress (ask to cancel); any other record reopens the quality dialog. Without a
            // record, playable items get the dialog and the rest a toast.
            case R.id.imgvwShop:
                if (mediaItem.isSelected()) {
                    isDownloadRequested = true;
                    openPaymentOrLogin();
                } else if (downloadState != null) {
                    if (downloadState.action && !downloadState.offline && downloadState.ready) {
                        AlertDialogFragment.newInstance(this,
                                resources.getString(R.string.dialog_delete_confirmation_title),
                                String.format(
                                        resources.getString(R.string.dialog_delete_confirmation_msg_video),
                                        mediaItem.getDescription(),
                                        CommonUtils.getVideoQualityLabel(ActivityUtils.getResources(this), downloadState.title),
                                        downloadState.path), resources.getString(R.string.yes),
                                resources.getString(R.string.no), false).show(getFragmentManager(),
                                "deleteItemConfirmationDialog");
                    } else if (!downloadState.action && downloadState.offline && !downloadState.ready) {
                        AlertDialogFragment.newInstance(this,
                                resources.getString(R.string.cancel_download_file_confirmation_title),
                                resources.getString(R.string.cancel_download_file_confirmation),
                                resources.getString(R.string.yes), resources.getString(R.string.no),
                                false).show(getFragmentManager(), "cancelDownloadConfirmationDialog");
                    } else {
                        showDownloadQualityDialog();
                    }
                } else if (mediaItem.isPlayable()) {
                    showDownloadQualityDialog();
                } else {
                    Toast.makeText(ActivityUtils.getApp(this), resources.getString(R.string.no_download_msg),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // A sponsored item sends all three cards to the item's label URL. Otherwise card n
            // opens related item n, which must exist; bindSimilarItems hides the cards beyond the
            // related count.
            case R.id.includeSimilarMovie1:
                if (!mediaItem.sponsored)
                    openSimilarDetails(0, mediaItem.getRelated().get(0).getDescription());
                else
                    openWebPage(mediaItem.getLabel());
                break;
            case R.id.includeSimilarMovie2:
                if (!mediaItem.sponsored)
                    openSimilarDetails(1, mediaItem.getRelated().get(1).getDescription());
                else
                    openWebPage(mediaItem.getLabel());
                break;
            case R.id.includeSimilarMovie3:
                if (!mediaItem.sponsored)
                    openSimilarDetails(2, mediaItem.getRelated().get(2).getDescription());
                else
                    openWebPage(mediaItem.getLabel());
                break;
            // Both cancel icons, on the APK progress bar and on the video progress bar, go through
            // cancelDownload, which works out from the record which kind of download to stop.
            case R.id.imgvwCancel:
            case R.id.imgvwCancelVid:
                cancelDownload();
                break;
            case R.id.tvUninstall:
                // sourceUrl is used as the package name in the uninstall URI. The uninstall link
                // is refreshed here at once and refreshed again in onResume, after the system
                // uninstall screen has closed.
                Uri packageUri = Uri.parse("package:" + mediaItem.sourceUrl);
                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri));
                updateDeleteButton();
                break;
        }

    }

    private void playWithAd() {
        ((DetailsActivity) ActivityUtils.getActivity(this)).showRecordRouter(mediaItem);
    }

    public final void onPlayClicked() {
        Intent intent;
        Bundle bundle;
        // A record with action set means a finished download. For download-mode records, thumbnail
        // is the package name: launch it if installed, otherwise install the APK if the file still
        // checks out. Video records open the player.
        if (downloadState != null && downloadState.action) {
            if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                if (isAppInstalled(downloadState.thumbnail)) {
                    launchApp(downloadState.thumbnail);
                } else if (checkDownloadedFile()) {
                    installApk(downloadState.contentId);
                }
            } else {
                openVideoPlayer();
            }
        } else if (mediaItem.getLabel().startsWith("http") || mediaItem.episode != MediaItem.VIEW_TYPE_2) {
            // VIEW_TYPE_3 items open their label in WebActivity whatever their playback mode.
            if (mediaItem.episode == MediaItem.VIEW_TYPE_3)
                openWebPage(mediaItem.getLabel());
            else if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download) {
                // A selected, non-premium download item is launched if its app is installed and
                // otherwise needs payment or login; all other download items go through
                // handleDownloadClick.
                if (mediaItem.isSelected() && !mediaItem.isPremium()) {
                    if (isAppInstalled(mediaItem.sourceUrl)) {
                        launchApp(mediaItem.sourceUrl);
                    } else {
                        openPaymentOrLogin();
                    }
                } else {
                    handleDownloadClick();
                }
            } else if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                if (mediaItem.isSelected() && !mediaItem.isPremium()) {
                    openPaymentOrLogin();
                } else if (mediaItem.episode == MediaItem.VIEW_TYPE_4) {
                    bundle = new Bundle();
                    bundle.putSerializable("record", mediaItem);
                    intent = new Intent(ActivityUtils.getActivity(this), YoutubePlayerActivity.class);
                    intent.putExtras(bundle);
                    ActivityUtils.getActivity(this).startActivity(intent);
                } else if (mediaItem.episode == MediaItem.VIEW_TYPE_5) {
                    // VIEW_TYPE_5 playback is allowed only when the stored geolocation country
                    // equals "India", ignoring case; any other country gets the location error
                    // toast.
                    if (UserPrefs.getInstance(app).getGeoLocation().country.equalsIgnoreCase("India")) {
                        bundle = new Bundle();
                        bundle.putSerializable("record", mediaItem);
                        intent = new Intent(ActivityUtils.getActivity(this), PlayerActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ActivityUtils.getApp(this), ActivityUtils.getResources(this).getString(R.string
                                .location_error), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    openVideoPlayer();
                }
            }
        } else {
            // The branch depends on the button's current text: when it reads "open", the label is
            // taken as a package name and launched; otherwise the store page for that package is
            // opened.
            if (actionButtonText.getText().toString().equals(resources.getString(R.string.notification_open_button))) {
                launchApp("" + mediaItem.getLabel().toString().trim());
            } else {
                try {
                    // The market scheme is tried first; without a store app this throws
                    // ActivityNotFoundException and the web store page is opened instead. Both
                    // paths save a record with download id 0 and the current quality fields.
                    startActivity((new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                            + mediaItem.getLabel().toString().trim()))));
                    downloadState = downloadStore.recordSave(mediaItem, 0L, qualityKey, qualitySize, null, false);
                } catch (ActivityNotFoundException exception) {
                    startActivity((new Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + mediaItem.getLabel().toString().trim()))));
                    downloadState = downloadStore.recordSave(mediaItem, 0L, qualityKey, qualitySize, null, false);
                }
            }
        }
    }

    private String buildShareText() {
        // Joins three parts: the share message with the title, a content link carrying the file id
        // and a "true"/"false" flag for whether the item is a VideoItem, and the share-via
        // message.
        return resources.getString(R.string.share_content_message, mediaItem.getDescription())
                + "http://www.app.example/contentdetails.aspx?cid=" + mediaItem.getFileId() + "&UGC_Content="
                + (mediaItem instanceof VideoItem)
                + resources.getString(R.string.share_via_message, "http://link.example/share");
    }

    public final void showDownloadQualityDialog() {
        // Selected (unpaid) items skip the dialog and go to payment with isDownloadRequested set.
        // VIEW_TYPE_1 items build the dialog from videoQualities, VIEW_TYPE_0 items from their own
        // qualities list, and other types get a no-download toast.
        if (!mediaItem.isSelected()) {
            if (mediaItem.episode == MediaItem.VIEW_TYPE_1) {
                // With no qualities fetched yet, nothing is shown and the tap is ignored.
                if (videoQualities != null && !videoQualities.isEmpty()) {
                    isDownloadRequested = true;
                    AlertDialog.Builder d = new AlertDialog.Builder(ActivityUtils.getActivity(this));
                    d.setTitle(resources.getString(R.string.video_download_quality_title));
                    CharSequence[] qualityItems = null;
                    // Slots are fixed: 0 low, 1 medium, 2 high, and 3 TV HD only for hd items.
                    // Each starts as a bare label, and the loop below appends the size when the
                    // matching profile is present.
                    if (mediaItem.hd) {
                        qualityItems = new CharSequence[4];
                        qualityItems[3] = resources.getString(R.string.video_quality_tv_hd);
                    } else {
                        qualityItems = new CharSequence[3];
                    }
                    qualityItems[0] = resources.getString(R.string.video_quality_low);
                    qualityItems[1] = resources.getString(R.string.video_quality_medium);
                    qualityItems[2] = resources.getString(R.string.video_quality_high);
                    for (int i = 0; i < videoQualities.size(); i++) {
                        // Profile names map to slots: fn_sd_profile5 to low, fn_sd_profile3 to
                        // medium, fn_sd_profile1 to high, fn_hd_profile1 to TV HD. For example, a
                        // profile3 entry labelled "120 MB" turns slot 1 into "Medium (120 MB)".
                        // Unknown profiles are ignored.
                        switch (videoQualities.get(i).profile) {
                            case "fn_hd_profile1":
                                if (mediaItem.hd)
                                    qualityItems[3] = resources.getString(R.string.video_quality_tv_hd) +
                                            " (" + videoQualities.get(i).label + ")";
                                break;
                            case "fn_sd_profile1":
                                qualityItems[2] = resources.getString(R.string.video_quality_high) +
                                        " (" + videoQualities.get(i).label + ")";
                                break;
                            case "fn_sd_profile3":
                                qualityItems[1] = resources.getString(R.string.video_quality_medium) +
                                        " (" + videoQualities.get(i).label + ")";
                                break;
                            case "fn_sd_profile5":
                                qualityItems[0] = resources.getString(R.string.video_quality_low) +
                                        " (" + videoQualities.get(i).label + ")";
                                break;
                            default:
                                break;
                        }
                    }
                    d.setSingleChoiceItems(qualityItems, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int mIndex) {
                            // The chosen slot is mapped back to a profile name, not to a list
                            // position; each entry with that profile sets the quality key and size
                            // and starts startVideoDownload with its URL.
                            switch (mIndex) {
                                case 0:
                                    for (int i = 0; i < videoQualities.size(); i++) {
                                        if (videoQualities.get(i).profile.equals("fn_sd_profile5")) {
                                            qualityKey = Settings2.StreamingQuality.Low.name();
                                            qualitySize = videoQualities.get(i).label;
                                            startVideoDownload(videoQualities.get(i).url,
                                                    videoQualities.get(i).label);

                                        }
                                    }
                                    break;
                                case 1:
                                    for (int i = 0; i < videoQualities.size(); i++) {
                                        if (videoQualities.get(i).profile.equals("fn_sd_profile3")) {
                                            qualityKey = Settings2.StreamingQuality.Medium.name();
                                            qualitySize = videoQualities.get(i).label;
                                            startVideoDownload(videoQualities.get(i).url,
                                                    videoQualities.get(i).label);

                                        }
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < videoQualities.size(); i++) {
                                        if (videoQualities.get(i).profile.equals("fn_sd_profile1")) {
                                            qualityKey = Settings2.StreamingQuality.High.name();
                                            qualitySize = videoQualities.get(i).label;
                                            startVideoDownload(videoQualities.get(i).url,
                                                    videoQualities.get(i).label);

                                        }
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < videoQualities.size(); i++) {
                                        if (videoQualities.get(i).profile.equals("fn_hd_profile1")) {
                                            qualityKey = Settings2.StreamingQuality.TvHD.name();
                                            qualitySize = videoQualities.get(i).label;
                                            startVideoDownload(videoQualities.get(i).url,
                                                    videoQualities.get(i).label);

                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = d.create();
                    alert.show();
                }
            } else if (mediaItem.episode == MediaItem.VIEW_TYPE_0) {
                // An empty list shows nothing. Its labels must equal the localized low, medium,
                // high and TV HD strings, because the handler below finds entries by label.
                if (!mediaItem.qualities.isEmpty()) {
                    isDownloadRequested = true;
                    AlertDialog.Builder d = new AlertDialog.Builder(ActivityUtils.getActivity(this));
                    d.setTitle(resources.getString(R.string.video_download_quality_title));
                    CharSequence[] qualityItems;
                    // Without hd the last entry is left out, which assumes the HD entry comes
                    // last. Example: four qualities on a non-hd item give three rows, the first
                    // three entries.
                    if (mediaItem.hd) {
                        qualityItems = new CharSequence[mediaItem.qualities.size()];
                    } else {
                        qualityItems = new CharSequence[mediaItem.qualities.size() - 1];
                    }
                    for (int i = 0; i < qualityItems.length; i++) {
                        qualityItems[i] = mediaItem.qualities.get(i).label + " (" + mediaItem
                                .qualities.get(i).size + ")";
                    }
                    d.setSingleChoiceItems(qualityItems, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int mIndex) {
                            // The row index is mapped to a localized label, and the entry with
                            // that label supplies the URL and size; row 3 is acted on only for hd
                            // items.
                            switch (mIndex) {
                                case 0:
                                    for (int i = 0; i < mediaItem.qualities.size(); i++) {
                                        if (mediaItem.qualities.get(i).label.equals(resources.getString(R
                                                .string.video_quality_low))) {
                                            qualityKey = Settings2.StreamingQuality.Low.name();
                                            qualitySize = mediaItem.qualities.get(i).size;
                                            startVideoDownload(mediaItem.qualities.get(i).url, mediaItem
                                                    .qualities.get(i).size);
                                        }
                                    }
                                    break;
                                case 1:
                                    for (int i = 0; i < mediaItem.qualities.size(); i++)
                                        if (mediaItem.qualities.get(i).label.equals(resources.getString(R
                                                .string.video_quality_medium))) {
                                            qualityKey = Settings2.StreamingQuality.Medium.name();
                                            qualitySize = mediaItem.qualities.get(i).size;
                                            startVideoDownload(mediaItem.qualities.get(i).url, mediaItem
                                                    .qualities.get(i).size);
                                        }
                                    break;
                                case 2:
                                    for (int i = 0; i < mediaItem.qualities.size(); i++)
                                        if (mediaItem.qualities.get(i).label.equals(resources.getString(R
                                                .string.video_quality_high))) {
                                            qualityKey = Settings2.StreamingQuality.High.name();
                                            qualitySize = mediaItem.qualities.get(i).size;
                                            startVideoDownload(mediaItem.qualities.get(i).url, mediaItem
                                                    .qualities.get(i).size);
                                        }
                                    break;
                                case 3:
                                    if (mediaItem.hd) {
                                        for (int i = 0; i < mediaItem.qualities.size(); i++)
                                            if (mediaItem.qualities.get(i).label.equals(resources.getString(R
                                                    .string.video_quality_tv_hd))) {
                                                qualityKey = Settings2.StreamingQuality.TvHD.name();
                                                qualitySize = mediaItem.qualities.get(i).size;
                                                startVideoDownload(mediaItem.qualities.get(i).url, mediaItem
                                                        .qualities.get(i).size);
                                            }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = d.create();
                    alert.show();
                }
            } else {

                Toast.makeText(ActivityUtils.getApp(this), resources.getString(R.string.no_download_msg),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            isDownloadRequested = true;
            openPaymentOrLogin();
        }

    }

    public final void handleDownloadClick() {
        // sourceUrl is the package name of the item's app; when the item lacks one, the saved
        // record's thumbnail, which holds the same name, is used instead.
        String sourceUrl = mediaItem.sourceUrl;
        String contentUrl = mediaItem.getLabel();
        if (sourceUrl == null) {
            if (downloadState != null) {
                sourceUrl = downloadState.thumbnail;
            }
        }
        // An installed app is simply launched, with the button and price text switched to their
        // installed state.
        if (isAppInstalled(sourceUrl)) {
            playLayout.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            priceText.setText(resources.getString(R.string.content_details_installed));
            uninstallText.setVisibility(View.VISIBLE);
            launchApp(sourceUrl);
        } else if (!checkDownloadedFile()) {
            // The progress view is shown before any network choice is made; the dialog handlers
            // restore the play button if the user declines.
            progressContainer.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            bannerPlay.setVisibility(View.GONE);
            priceText.setText(resources.getString(R.string.download));
            // A leftover file at the target path is removed first so the new download does not
            // collide with it.
            deleteStaleFile();
            downloadUrl = contentUrl;
            // Network policy, shared with startVideoDownload. Both settings on: download on any
            // network. Wifi-only setting and not on mobile: download restricted to wifi. Data-pack
            // setting on wifi, or no setting while on wifi or mobile: ask first. Data-pack setting
            // off wifi: download on any network. Example: wifi setting only, on mobile, gives the
            // mobile-data dialog.
            if (!contentUrl.equals("")) {
                Settings2 settings = UserPrefs.getInstance(ActivityUtils.getApp(this)).settings;
                boolean isWifiEnabled = settings.isDownloadUsingWifi();
                boolean isDatapackEnabled = settings.isDownloadUsingDatapack();
                if (isWifiEnabled && isDatapackEnabled) {
                    confirmApkDownload(false);
                } else if (isWifiEnabled && connectionType != NetworkUtils.ConnectionType.MOBILE) {
                    confirmApkDownload(true);
                } else if (isDatapackEnabled && connectionType == NetworkUtils.ConnectionType.WIFI) {
                    // The dialog's positive button says "no" and its negative says "yes", so
                    // onPositiveDismiss cancels and onNegativeDismiss goes on to
                    // confirmApkDownload.
                    AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                            resources.getString(R.string.downloading_using_wifi),
                            resources.getString(R.string.no),
                            resources.getString(R.string.yes), false).show(getFragmentManager(),
                            "downloadApkUsingConfirmationDialog");
                } else if (isDatapackEnabled && connectionType != NetworkUtils.ConnectionType.WIFI) {
                    confirmApkDownload(false);
                } else if (connectionType == NetworkUtils.ConnectionType.WIFI) {
                    AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                            resources.getString(R.string.downloading_using_wifi),
                            resources.getString(R.string.no), resources.getString(R.string.yes),
                            false).show(getFragmentManager(), "downloadApkUsingConfirmationDialog");
                } else {
                    AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                            resources.getString(R.string.downloading_using_mobile_data),
                            resources.getString(R.string.no), resources.getString(R.string.yes),
                            false).show(getFragmentManager(), "downloadApkUsingConfirmationDialog");
                }
            }
        } else {
            // The APK is already on disk, so it is installed without downloading again.
            installApk(mediaItem.getFileId());
        }
    }

    private void installApk(int fileId) {
        Intent install;
        // Both helpers take the APK's file name and run before the installer is started.
        FileStore.readAndStripPrefix(ActivityUtils.getApp(this), mediaItem.getFileName());
        Scheduler.scheduleAlarm(ActivityUtils.getApp(this), mediaItem.getFileName());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            File file = new File(ActivityUtils.getApp(this).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
            file = new File(file, mediaItem.getFileName());
            Uri apkURI = FileProvider.getUriForFile(ActivityUtils.getApp(this),
                    resources.getString(R.string.authority), file);


            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkURI, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else {
            install = new Intent(Intent.ACTION_VIEW);
            // Older versions can hand the installer a plain file URI to the same downloads
            // directory.
            install.setDataAndType(Uri.fromFile(new File(ActivityUtils.getActivity(this).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + mediaItem.getFileName())), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }

    private void openPaymentOrLogin() {
        paymentMobileNo = UserPrefs.getInstance(ActivityUtils.getApp(this)).getMobileNumber();
        // A missing number, or the literal string "null" as stored, counts as not logged in and
        // opens LoginActivity with this fragment's tag as caller.
        if (paymentMobileNo == null || paymentMobileNo.equals("null")) {
            Intent loginIntent = new Intent(ActivityUtils.getActivity(this), LoginActivity.class);
            loginIntent.putExtra("detailsLoginMobileNo", "noMobileNo");
            loginIntent.putExtra("caller", logTag);
            loginIntent.putExtra("record", mediaItem);
            startActivity(loginIntent);
        } else {
            Intent paymentIntent = null;
            Bundle bundle = new Bundle();
            // The payment screen gets the item, whether a download was asked for, and whether the
            // item can be downloaded at all.
            paymentIntent = new Intent(ActivityUtils.getActivity(this), PaymentConfirmationActivity.class);
            bundle.putSerializable("record", mediaItem);
            bundle.putBoolean("isDownload", isDownloadRequested);
            bundle.putBoolean("isDownloadable", mediaItem.isPlayable());

            paymentIntent.putExtras(bundle);
            startActivity(paymentIntent);
        }

    }


    public final void openVideoPlayer() {
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", mediaItem);
        intent = new Intent(ActivityUtils.getActivity(this), VideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void hideProgress() {
        try {
            // Exceptions are swallowed so that hiding the bar can never break a task callback.
            butteryProgress.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


    public final void setDownloadButtonState(boolean isEnable) {
        // Always makes the button visible; the flag only chooses the enabled or disabled icon.
        shopButton.setVisibility(View.VISIBLE);
        if (isEnable) {
            shopButton.setImageResource(R.drawable.download_enabled);
        } else {
            shopButton.setImageResource(R.drawable.download_disabled);
        }
    }


    private void hideDownloadButton() {
        shopButton.setVisibility(View.GONE);
    }


    /**
     * setSimilarHeading passes the item's description as the title and its subtitle as the
     * description text, with actors and length blank.
     */
    private void bindDetails(String title, String actors, String length, String description,
                             float rating) {
        titleText.setText(title);
        actorsText.setText(actors);
        lengthText.setText(length);
        descriptionText.setText(description);
        ratingBar.setRating(rating);
    }

    private void bindCard(MediaItem mediaItem, ImageView cardImage, TextView titleText, TextView
            subtitleText, RatingBar ratingBar, float rating, String imageUrl, String title,
                          String subtitle, int drawableResId) {
        // Whether a card shows stars or a subtitle depends on the reaction type of the screen's
        // item, not on the related item.
        if (mediaItem.getReaction() == MediaItem.Reaction.Rating) {
            subtitleText.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);
        subtitleText.setText(subtitle);
        ratingBar.setRating(rating);
        // Callers pass the related item's getReleaseDate() value as the image URL and its
        // getShortDescription() as the subtitle.
        loadImage(cardImage, imageUrl, drawableResId);
    }

    private void styleProgressBar(ProgressBar progressBar) {
        // ProgressBar sets the level of its progress drawable from 0 to 10000; a ClipDrawable
        // anchored at START shows that share of its red rectangle. Example: 40% progress gives
        // level 4000, so the left 40% is drawn.
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(ContextCompat.getColor(ActivityUtils.getActivity(this), R.color.red_progress));
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(clipDrawable);
        progressBar.setBackgroundColor(Color.WHITE);
    }


    private void openSimilarDetails(int mIndex, String toolbarTitle) {
        // The local mediaItem is the related item being opened; this.mediaItem supplies the
        // subtitle, and the index must be within similarItems.
        MediaItem mediaItem = similarItems.get(mIndex);
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString("subtitle", this.mediaItem.getCover());
        bundle.putString("toolbarName", toolbarTitle);
        bundle.putSerializable("record", mediaItem);
        intent = new Intent(ActivityUtils.getActivity(this), DetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setSimilarHeading() {
        // Recomputes toolbarName and sets the "Similar ..." heading by category. Categories
        // without a case leave the heading and detail texts as they were.
        MediaItem.ContentCategory contentCategory = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex());
        toolbarName = contentCategory.getSingularTitle(ActivityUtils.getApp(this));
        String description = mediaItem.getDescription();
        String subtitle = mediaItem.getSubtitle();
        float rating = mediaItem.getRating();
        MediaItem.ContentCategory category = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex());
        switch (category) {
            case movie:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.movie_screen_pluaraltitle));
                bindDetails(description, "", "", subtitle, rating);
                break;
            case video:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.videos_screen_pluaraltitle));
                bindDetails(description, "", "", subtitle, rating);
                break;
            case games:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.game_screen_pluaraltitle));
                bindDetails(description, "", "", subtitle, rating);
                break;
            case applications:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.application_screen_pluaraltitle));
                bindDetails(description, "", "", subtitle, rating);
                break;
            case music:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.music_screen_pluaraltitle));
                bindDetails(description, "", "", subtitle, rating);
                break;
            case shortmovies:
                similarHeadingText.setText(resources.getString(R.string.similar) + " " + resources.getString(R.string.short_movies));
                bindDetails(description, "", "", subtitle, rating);
                break;
            default:
                break;
        }
    }

    private void loadImage(ImageView imageView, String url, int drawableResourceId) {
        // For the header, the category drawable goes into a separate placeholder view behind it
        // and the image loads with noPlaceholder, so a slow or failed load shows the drawable
        // underneath.
        if (imageView == topImage) {
            topPlaceholder.setImageResource(drawableResourceId);
            // Picasso throws IllegalArgumentException for an empty path, so only non-empty URLs
            // are loaded here.
            if (url != null && !url.isEmpty()) {
                com.squareup.picasso.Picasso.with(ActivityUtils.getApp(this)).load(url).noPlaceholder()
                        .error(drawableResourceId).into(imageView, null);
            }
        } else if (url != null && !url.isEmpty()) {
            com.squareup.picasso.Picasso.with(ActivityUtils.getApp(this)).load(url).placeholder(drawableResourceId).
                    error(drawableResourceId).into(imageView, null);
        } else {
            // Non-header views with no URL show the category drawable directly.
            imageView.setImageResource(drawableResourceId);
        }
    }

    private void loadTransformedImage(ImageView imageView, String url, int drawableResourceId) {
        if (imageView == topImage) {
            topPlaceholder.setImageResource(drawableResourceId);
            // This variant checks only for null and crops the image square with
            // SquareTransformation; used for the logo.
            if (url != null) {
                com.squareup.picasso.Picasso.with(ActivityUtils.getApp(this)).load(url)
                        .transform(new SquareTransformation()).noPlaceholder()
                        .error(drawableResourceId).into(imageView, null);
            }
        } else if (url != null) {
            com.squareup.picasso.Picasso.with(ActivityUtils.getApp(this)).load(url)
                    .transform(new SquareTransformation()).placeholder(drawableResourceId)
                    .error(drawableResourceId).into(imageView, null);
        } else {
            imageView.setImageResource(drawableResourceId);
        }
    }

    private void confirmApkDownload(boolean wifiConnected) {
        // The connection is queried again here. Above 25 off wifi, the user chooses: positive
        // ("mobile network") enqueues with no network limit, negative ("wifi") restricts to wifi.
        // Example: 40 on mobile asks; 10 enqueues straight away with the given flag.
        if (mediaItem.sizeMb > 25.0F &&
                NetworkUtils.getConnectionType(ActivityUtils.getApp(this)) != NetworkUtils.ConnectionType.WIFI) {
            AlertDialogFragment.newInstance(this,
                    mediaItem.getDescription(),
                    resources.getString(R.string.download_video_msg),
                    resources.getString(R.string.download_on_mobile_network),
                    resources.getString(R.string.download_on_wifi_network),
                    false).show(getFragmentManager(), "downloadApkDialog");
        } else {
            enqueueApkDownload(wifiConnected);
        }

    }


    private void enqueueApkDownload(boolean isWifiConnected) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // The system notification is hidden; progress is shown by DownloadProgressService and
            // DownloadReceiver instead.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setDescription(resources.getString(R.string.download) + " " + mediaItem.getDescription());
            request.setTitle(resources.getString(R.string.cinefun_download));
            // The APK is saved as "." plus the file id in the app's external Downloads directory.
            request.setDestinationInExternalFilesDir(ActivityUtils.getApp(this),
                    Environment.DIRECTORY_DOWNLOADS, "." + mediaItem.getFileId());
            if (isWifiConnected) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }
            // The returned id is stored both here and in the saved record (its timestamp), which
            // later status queries and cancellation read.
            downloadId = downloadManager.enqueue(request);
            downloadState = downloadStore.recordSave(mediaItem, downloadId, qualityKey, qualitySize, null, false);
            userManager.setDownloadCount(userManager.getDownloadCount() + 1);
            Intent serviceIntent = new Intent(ActivityUtils.getActivity(this), DownloadProgressService.class);
            serviceIntent.putExtra("contentID", mediaItem.getFileId());
            DetailsActivity activity = (DetailsActivity) ActivityUtils.getActivity(this);
            // From Android O, a background app may not start a regular service, so the progress
            // service is started as a foreground service.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(serviceIntent);
            } else {
                activity.startService(serviceIntent);
            }
            // Any exception from building or enqueuing the request is only printed.
            registerDownloadReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void launchApp(String sourceUrl) {
        PackageManager packageManager = ActivityUtils.getActivity(this).getPackageManager();
        Intent launchIntent;
        try {
            launchIntent = packageManager.getLaunchIntentForPackage(sourceUrl);
            if (launchIntent == null) {
                // A package without a launch intent is treated like a missing package, so both
                // cases end in the same catch.
                throw new PackageManager.NameNotFoundException();
            }
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onTaskResult(Object[] objects) {
        // Results that arrive after the fragment is detached are dropped, since the code below
        // needs the arguments, views and activity.
        if (!isAdded()) {
            return;
        }
        hideProgress();
        // objects[0] is the success flag. objects[1] is either the reporting task's simple class
        // name or the Integer key of a sent payment, which is then removed.
        if ((Boolean) objects[0]) {
            if (objects[1] instanceof String) {
                if (objects[1].toString().equals(CategoryToggleTask.class.getSimpleName())) {
                    loadAd();
                    detailsLoaded = true;
                    // When the caller asked for a direct download, the play button is clicked
                    // programmatically once the details are in.
                    if (getArguments().getBoolean("playDirectDownload"))
                        playLayout.performClick();
                } else if (objects[1].toString().equals(UpdateTask.class.getSimpleName())) {
                    bindSimilarItems();
                }
            } else if (objects[1] instanceof Integer) {
                ActivityUtils.getApp(this).removePayment((Integer) objects[1]);
            }
        } else if (objects[1].toString().equals(UpdateTask.class.getSimpleName())) {
            // A failed similar-content load only hides the spinner; a failed details load gets no
            // handling beyond hiding the top progress bar.
            if (similarProgress.isShown())
                similarProgress.setVisibility(View.GONE);
        }

    }

    /**
     * The placeholder drawable follows the same category mapping as onCreateView, with wallpapers
     * as the fallback.
     */
    private void bindSimilarItems() {
        MediaItem.ContentCategory category = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex());
        int resourceImage = R.drawable.wallpapers_scalable;
        if (category == MediaItem.ContentCategory.games)
            resourceImage = R.drawable.games_scalable;
        else if (category == MediaItem.ContentCategory.video)
            resourceImage = R.drawable.videos_scalable;
        else if (category == MediaItem.ContentCategory.movie)
            resourceImage = R.drawable.movies_scalable;
        else if (category == MediaItem.ContentCategory.applications)
            resourceImage = R.drawable.apps_scalable;
        else if (category == MediaItem.ContentCategory.shortmovies)
            resourceImage = R.drawable.shortfilms_scalable;
        if (mediaItem.getRelated().size() > 0) {
            similarProgress.setVisibility(View.GONE);
            similarContainer.setVisibility(View.VISIBLE);
            // Binds from the third card down to the first one
            switch (mediaItem.getRelated().size()) {
                default:
                    bindCard(mediaItem, thirdSimilarImage, thirdSimilarTitle, thirdSimilarSubtitle, thirdSimilarRating,
                            mediaItem.getRelated().get(2).getRating(),
                            mediaItem.getRelated().get(2).getReleaseDate(),
                            mediaItem.getRelated().get(2).getDescription(),
                            mediaItem.getRelated().get(2).getShortDescription(), resourceImage);
                    // A related item with an ad type and a slug gets a native Vmax ad in that
                    // card; the ad replaces the category card only once it is ready.
                    if (mediaItem.getRelated().get(2).interstitialAd == MediaItem.AdType.NoAd || mediaItem.getRelated().get(2).slug == null) {
                        thirdCategoryCard.setVisibility(View.VISIBLE);
                        thirdAdCard.setVisibility(View.GONE);
                    } else
                        loadVmaxAd(thirdAdCard, thirdCategoryCard, mediaItem.getRelated().get(2).slug);
                case 2:
                    if (mediaItem.getRelated().size() == 2) {
                        thirdSimilarView.setVisibility(View.INVISIBLE);
                    }
                    bindCard(mediaItem, secondSimilarImage, secondSimilarTitle, secondSimilarSubtitle, secondSimilarRating,
                            mediaItem.getRelated().get(1).getRating(),
                            mediaItem.getRelated().get(1).getReleaseDate(),
                            mediaItem.getRelated().get(1).getDescription(),
                            mediaItem.getRelated().get(1).getShortDescription(), resourceImage);
                    if (mediaItem.getRelated().get(1).interstitialAd == MediaItem.AdType.NoAd || mediaItem.getRelated().get(1).slug == null) {
                        secondCategoryCard.setVisibility(View.VISIBLE);
                        secondAdCard.setVisibility(View.GONE);
                    } else
                        loadVmaxAd(secondAdCard, secondCategoryCard, mediaItem.getRelated().get(1).slug);
                case 1:
                    if (mediaItem.getRelated().size() == 1) {
                        secondSimilarView.setVisibility(View.INVISIBLE);
                        thirdSimilarView.setVisibility(View.INVISIBLE);
                    }
                    bindCard(mediaItem, firstSimilarImage, firstSimilarTitle, firstSimilarSubtitle, firstSimilarRating,
                            mediaItem.getRelated().get(0).getRating(),
                            mediaItem.getRelated().get(0).getReleaseDate(),
                            mediaItem.getRelated().get(0).getDescription(),
                            mediaItem.getRelated().get(0).getShortDescription(), resourceImage);
                    if (mediaItem.getRelated().get(0).interstitialAd == MediaItem.AdType.NoAd || mediaItem.getRelated().get(0).slug == null) {
                        firstCategoryCard.setVisibility(View.VISIBLE);
                        firstAdCard.setVisibility(View.GONE);
                    } else
                        loadVmaxAd(firstAdCard, firstCategoryCard, mediaItem.getRelated().get(0).slug);
            }

            // All related items are added, including those beyond the third card;
            // openSimilarDetails reads them by card index.
            for (int i = 0; i < mediaItem.getRelated().size(); i++) {
                similarItems.add(mediaItem.getRelated().get(i));
            }
        } else {
            // No related items: hide the section if no load is running, otherwise keep the spinner
            // until onTaskResult calls back.
            if (similarLoadTask == null || similarLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                similarProgress.setVisibility(View.GONE);
                similarContainer.setVisibility(View.GONE);
            } else
                similarProgress.setVisibility(View.VISIBLE);
        }
    }

    private void bindContent() {
        MediaItem.ContentCategory category = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex());
        // A saved record decides the button state through updateDownloadState. Otherwise download
        // items show "open" with the installed text when their app is installed and "download"
        // with the price otherwise; all other items show the price only.
        if (downloadState != null) {
            updateDownloadState(downloadState);
        } else if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download) {
            if (isAppInstalled(mediaItem.sourceUrl)) {
                actionButtonText.setText(resources.getString(R.string.notification_open_button));
                playLogo.setVisibility(View.VISIBLE);
                uninstallText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.content_details_installed);
            } else {
                actionButtonText.setText(resources.getString(R.string.download_text));
                playLogo.setVisibility(View.GONE);
                priceText.setText(mediaItem.getImdbId());
            }
        } else {
            priceText.setText(mediaItem.getImdbId());
        }
        // The banner play icon is only for playable media; download items rely on the main action
        // button.
        if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download) {
            bannerPlay.setVisibility(View.GONE);
        } else {
            bannerPlay.setVisibility(View.VISIBLE);
        }

        ActivityUtils.getActivity(this).setTitle("");
        titleText.setText(mediaItem.getDescription());
        actorsText.setText(mediaItem.getShortDescription());
        lengthText.setText(mediaItem.getCast());
        descriptionText.setText(mediaItem.getSubtitle());
        ratingBar.setRating(mediaItem.getRating());
        if (category == MediaItem.ContentCategory.games) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.games_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.games_scalable);
        } else if (category == MediaItem.ContentCategory.video) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.videos_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.videos_scalable);
        } else if (category == MediaItem.ContentCategory.movie) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.movies_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.movies_scalable);
        } else if (category == MediaItem.ContentCategory.applications) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.apps_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.apps_scalable);
        } else if (category == MediaItem.ContentCategory.shortmovies) {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.shortfilms_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.shortfilms_scalable);
        } else {
            loadImage(topImage, mediaItem.getThumbnail(), R.drawable.wallpapers_scalable);
            loadTransformedImage(movieLogo, mediaItem.getSummary(), R.drawable.wallpapers_scalable);
        }

        if (previewAdapter != null) {
            previewAdapter.notifyDataSetChanged();
        }
        refreshLikes();
        ArrayList<Comment> comments = mediaItem.comments;
        final ViewGroup llImgvwContainer = (ViewGroup) tagContainer;
        // The container holds a single child (the like entry) until comment rows are added, so the
        // rows are inflated only once per view even though bindContent runs several times.
        if (llImgvwContainer.getChildCount() <= 1) {
            for (int i = 0; i < comments.size(); i++) {
                final Comment comment = comments.get(i);
                LayoutInflater inflater = LayoutInflater.from(ActivityUtils.getActivity(this));
                final View tagLayout = inflater.inflate(R.layout.tag_item, null);
                // Row ids start at 1, one per comment, in list order.
                tagLayout.setId(i + 1);
                llImgvwContainer.addView(tagLayout);
                final TextView tvName = (TextView) tagLayout.findViewById(R.id.tvTagName);
                tvName.setText(comment.name);
                final CircleImageView ivThumb = (CircleImageView) tagLayout.findViewById(R.id.ivTagImage);
                loadImage(ivThumb, comment.imageUrl, R.drawable.wallpapers_scalable);
                tagLayout.setOnClickListener(new CommentAuthorClickListener(this, comment, ivThumb, tvName));
            }
        }
        // The preview and description sections are only turned visible here; an item without these
        // flags leaves them as the layout defines.
        if (mediaItem.isFeatured()) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        if (mediaItem.isNewRelease()) {
            descriptionContainer.setVisibility(View.VISIBLE);
            dividerImage.setVisibility(View.VISIBLE);
        }
        updateDeleteButton();
    }

    private void updateDownloadState(SavedItem downloadState) {
        // thumbnail holds the downloaded app's package name; a record without one falls back to
        // the item's sourceUrl.
        String sourceUrl = downloadState.thumbnail;
        if (sourceUrl == null) {
            sourceUrl = mediaItem.sourceUrl;
        }
        if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download) {
            // For download items the order is: installed app ("open"), then APK on disk
            // ("install"), then a download in progress (offline), then not downloaded (price and
            // "download"). The download icon is hidden for apps in every case.
            if (isAppInstalled(sourceUrl)) {
                actionButtonText.setText(resources.getString(R.string.notification_open_button));
                playLogo.setVisibility(View.VISIBLE);
                uninstallText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.content_details_installed);
            } else {
                if (checkDownloadedFile()) {
                    actionButtonText.setText(resources.getString(R.string.notification_install_button));
                    playLogo.setVisibility(View.VISIBLE);
                    shopButton.setImageResource(R.drawable.downloaded_details);
                    priceText.setText(resources.getString(R.string.content_details_downloaded));
                } else if (downloadState.offline) {
                    priceText.setText(resources.getString(R.string.download));
                } else {
                    priceText.setText(mediaItem.getImdbId());
                    actionButtonText.setText(resources.getString(R.string.download_text));
                    playLogo.setVisibility(View.GONE);
                }
            }
            hideDownloadButton();
        } else {
            // For videos: a file on disk shows the downloaded icon, a download in progress hides
            // the price, and otherwise the download icon is enabled with the price shown.
            if (checkDownloadedFile()) {
                shopButton.setImageResource(R.drawable.downloaded_details);
                priceText.setText(resources.getString(R.string.content_details_downloaded));
            } else if (downloadState.offline) {
                priceText.setVisibility(View.GONE);
            } else {
                setDownloadButtonState(true);
                priceText.setText(mediaItem.getImdbId());
            }
        }
    }


    private void refreshLikes() {
        // The text is written only for counts above zero, so a count of zero leaves whatever text
        // was already there.
        if (mediaItem.getLikesForUser(ActivityUtils.getApp(this)) > 0) {
            likeText.setText(mediaItem.getLikesForUser(ActivityUtils.getApp(this)) + " " +
                    resources.getString(R.string.likes));
        }
    }

    private int queryDownloadStatus(long downloadID) {
        DownloadManager downloadManager = (DownloadManager) ActivityUtils.getActivity(this)
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // Stays -1 when the id has no row, for example when the download was removed; callers
        // treat -1 like a failure.
        int status = -1;
        query.setFilterById(downloadID);
        Cursor c = null;
        c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                status = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));

            }
        } finally {
            // The cursor is closed in finally so it cannot leak when reading the column fails.
            c.close();
        }
        return status;
    }


    private boolean isAppInstalled(String packageName) {
        if (packageName == null)
            return false;
        PackageManager pm = ActivityUtils.getActivity(this).getPackageManager();
        Intent launchIntent = null;
        // Having a launch intent counts as installed, so an installed package with no launcher
        // activity counts as not installed.
        launchIntent = pm.getLaunchIntentForPackage(packageName);

        return launchIntent != null;
    }

    public final void refreshDownloadProgress() {
        if (downloadState != null) {
            long downloadID = downloadState.timestamp;
            downloadId = downloadID;
            // A nonzero id means a DownloadManager download whose status is read now. A zero id
            // means a task-based download (or a store open), handled by the record's saved kind.
            if (downloadID != 0) {
                int downloadProgress = queryDownloadStatus(downloadID);
                switch (downloadProgress) {
                    case DownloadManager.STATUS_PENDING:
                    // Pending or running downloads show the APK progress bar in place of the play
                    // controls, or the video bar in place of the download icon, and start
                    // listening for progress.
                    case DownloadManager.STATUS_RUNNING:
                        if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                            progressContainer.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.GONE);
                            bannerPlay.setVisibility(View.GONE);
                        } else {
                            videoProgressContainer.setVisibility(View.VISIBLE);
                            shopButton.setVisibility(View.GONE);
                            priceText.setVisibility(View.GONE);
                        }
                        registerDownloadReceiver();
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                            progressContainer.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.GONE);
                        }
                        priceText.setText(resources.getString(R.string.content_details_paused));
                        registerDownloadReceiver();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                            progressContainer.setVisibility(View.GONE);
                            playLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoProgressContainer.setVisibility(View.GONE);
                            shopButton.setVisibility(View.VISIBLE);
                            shopButton.setImageResource(R.drawable.downloaded_details);
                        }
                        // On success the file is checked first, then updateDownloadState sets the
                        // final labels, and the receiver is released since no more progress will
                        // come.
                        checkDownloadedFile();
                        updateDownloadState(downloadState);
                        unbindDownloadReceiver();
                        break;
                    case DownloadManager.STATUS_FAILED:
                    // A failure or a missing row hides the video bar, enables the download icon
                    // again for playable video items, and asks CancelDownloadService to clean up.
                    case -1:
                        if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.VideoPlay &&
                                mediaItem.qualities != null && !mediaItem.qualities.isEmpty() && mediaItem
                                .isPlayable()) {
                            videoProgressContainer.setVisibility(View.GONE);
                            setDownloadButtonState(true);
                        }
                        cancelDownloadService(downloadState);
                        break;
                    default:
                        break;
                }
            } else if (downloadState.getSavedKind() == SavedItem.SavedKind.BY_STRING_ID) {
                updateDownloadState(downloadState);
            } else if (downloadState.getSavedKind() == SavedItem.SavedKind.BY_INTEGER_ID) {
                // For BY_INTEGER_ID task downloads, offline means the download is still in
                // progress: hide the count and download icon for playable items and listen for
                // progress broadcasts.
                if (downloadState.offline) {
                    if (mediaItem.isPlayable()) {
                        downloadCountText.setVisibility(View.INVISIBLE);
                        hideDownloadButton();
                    }
                    registerDownloadReceiver();
                    // If the app's task has finished but the record is still offline and not hd,
                    // the old task is removed and the task the app then returns is given a new
                    // listener and run with the record's quality.
                    if (ActivityUtils.getApp(this).getDownloadTask(mediaItem.getFileId()).getStatus() == AsyncTask.Status
                            .FINISHED && !downloadState.hd) {
                        ActivityUtils.getApp(this).removeDownloadTask(mediaItem.getFileId());
                        CancellableTask downloadTask = ActivityUtils.getApp(this).getDownloadTask(mediaItem.getFileId());
                        downloadProgressListener = new DownloadProgressListener(mediaItem, ActivityUtils.getApp(this), downloadState, downloadTask);
                        downloadTask.progressListener = downloadProgressListener;
                        AsyncTaskRunner.executeTask(downloadTask, downloadState.quality);
                    }
                } else {
                    // ready && action means the task download finished; anything else shows the
                    // download icon again for playable items that have qualities.
                    if (downloadState.ready && downloadState.action) {
                        videoProgressContainer.setVisibility(View.GONE);
                        shopButton.setVisibility(View.VISIBLE);
                        shopButton.setImageResource(R.drawable.downloaded_details);
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(resources.getString(R.string.content_details_downloaded));
                    } else {
                        videoProgressContainer.setVisibility(View.GONE);
                        if (videoQualities != null && !videoQualities.isEmpty() && mediaItem.isPlayable()) {
                            videoProgressContainer.setVisibility(View.GONE);
                            setDownloadButtonState(true);
                        }
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(mediaItem.getImdbId());
                    }
                }
            }
        }
    }

    /**
     * Handles the local "download" broadcasts. Those carrying "downloadAppId" belong to
     * DownloadManager downloads: the status is read again from DownloadManager, while the
     * percentage comes from the "downloadProgress" extra. Those without it belong to task
     * downloads and are matched on "contentID".
     */
    public final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The record is read when the broadcast arrives, so a download that is restarted while
            // the screen is open is followed by its new id.
            if (downloadState != null) {
                downloadId = downloadState.timestamp;
                if (intent.hasExtra("downloadAppId")) {
                    // Broadcasts for other downloads are ignored; the comparison uses the record's
                    // timestamp, which holds the DownloadManager id.
                    if (downloadId == intent.getLongExtra("downloadAppId", 0)) {
                        int downloadProgress = queryDownloadStatus(downloadId);
                        switch (downloadProgress) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                priceText.setText(resources.getString(R.string.content_details_downloaded));
                                playLogo.setVisibility(View.VISIBLE);
                                // A finished video shows the downloaded icon; a finished APK
                                // brings back the play button labelled "install".
                                if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                    videoProgressContainer.setVisibility(View.GONE);
                                    shopButton.setVisibility(View.VISIBLE);
                                    priceText.setVisibility(View.VISIBLE);
                                    shopButton.setImageResource(R.drawable.downloaded_details);
                                } else {
                                    progressContainer.setVisibility(View.GONE);
                                    playLayout.setVisibility(View.VISIBLE);
                                    actionButtonText.setText(resources.getString(R.string.notification_install_button));
                                }
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                priceText.setText(resources.getString(R.string.content_details_paused));
                                // The paused percentage comes from the broadcast, not from
                                // DownloadManager; 0 is used when the extra is missing.
                                int pausedProgress = intent.getIntExtra("downloadProgress", 0);
                                if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                    videoProgressContainer.setVisibility(View.VISIBLE);
                                    videoProgressBar.setProgress(pausedProgress);
                                    shopButton.setVisibility(View.GONE);
                                    videoProgressText.setText(pausedProgress + " %");
                                    priceText.setVisibility(View.GONE);
                                } else {
                                    playLayout.setVisibility(View.GONE);
                                    progressContainer.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(pausedProgress);
                                    progressText.setText(pausedProgress + " %");
                                }
                                break;
                            case DownloadManager.STATUS_RUNNING:
                            case DownloadManager.STATUS_PENDING:
                                priceText.setText(resources.getString(R.string.download));
                                int runningProgress = intent.getIntExtra("downloadProgress", 0);
                                // The APK bar is updated in every case; VideoPlay items also get
                                // the video bar, with the download icon and price hidden.
                                progressBar.setProgress(runningProgress);
                                progressText.setText(runningProgress + " %");
                                if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                    videoProgressContainer.setVisibility(View.VISIBLE);
                                    videoProgressBar.setProgress(runningProgress);
                                    shopButton.setVisibility(View.GONE);
                                    videoProgressText.setText(runningProgress + " %");
                                    priceText.setVisibility(View.GONE);
                                }
                                break;
                            case DownloadManager.STATUS_FAILED:
                                progressBar.setProgress(0);
                                priceText.setText(mediaItem.getImdbId());
                                if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                                    progressContainer.setVisibility(View.GONE);
                                    playLayout.setVisibility(View.VISIBLE);
                                } else {
                                    videoProgressContainer.setVisibility(View.GONE);
                                    shopButton.setVisibility(View.VISIBLE);
                                    priceText.setVisibility(View.VISIBLE);
                                }
                                priceText.setVisibility(View.VISIBLE);
                                playLayout.setClickable(true);
                                // After a failure, the play button is made clickable again and the
                                // cancel service is asked to clean up the download and its
                                // notification.
                                cancelDownloadService(downloadState);
                                break;
                            default:
                                // Any other status, including -1 for a missing row, puts the
                                // controls back to their not-downloading state.
                                priceText.setText(mediaItem.getImdbId());
                                progressBar.setProgress(0);
                                progressText.setText("");
                                if (downloadState.getPlaybackMode() == MediaItem.PlaybackMode.Download) {
                                    progressContainer.setVisibility(View.GONE);
                                    playLayout.setVisibility(View.VISIBLE);
                                } else {
                                    videoProgressContainer.setVisibility(View.GONE);
                                    shopButton.setVisibility(View.VISIBLE);
                                }
                                priceText.setVisibility(View.VISIBLE);
                                playLayout.setClickable(true);

                        }
                    }
                } else {
                    if (downloadState.contentId == intent.getIntExtra("contentID", 0)) {
                        if (intent.hasExtra("progressCode")) {
                            int progressCode = intent.getIntExtra("progressCode", 0);
                            downloadProgress = intent.getIntExtra("downloadProgress", 0);
                            // PROGRESS_CODE gives a percentage. Exactly 100 counts as finished and
                            // shows the downloaded state; any other value updates the video bar.
                            if (progressCode == DownloadTask.PROGRESS_CODE) {
                                if (downloadProgress != 100) {
                                    videoProgressContainer.setVisibility(View.VISIBLE);
                                    videoProgressBar.setProgress(downloadProgress);
                                    shopButton.setVisibility(View.GONE);
                                    videoProgressText.setText(downloadProgress + " %");
                                    priceText.setVisibility(View.GONE);
                                } else {
                                    videoProgressContainer.setVisibility(View.GONE);
                                    shopButton.setVisibility(View.VISIBLE);
                                    priceText.setVisibility(View.VISIBLE);
                                    priceText.setText(resources.getString(R.string.content_details_downloaded));
                                    shopButton.setImageResource(R.drawable.downloaded_details);
                                }
                            } else if (progressCode == DownloadTask.NETWORK_OFF_CODE) {
                                if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                                    videoProgressContainer.setVisibility(View.VISIBLE);
                                    videoProgressBar.setProgress(downloadProgress);
                                    shopButton.setVisibility(View.GONE);
                                    videoProgressText.setText(downloadProgress + " %");
                                    priceText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A broadcast for this item with no progress code restores every
                            // control to its idle state.
                            progressBar.setProgress(0);
                            priceText.setText(mediaItem.getImdbId());
                            progressContainer.setVisibility(View.GONE);
                            playLayout.setVisibility(View.VISIBLE);
                            bannerPlay.setVisibility(View.VISIBLE);
                            priceText.setVisibility(View.VISIBLE);
                            playLayout.setClickable(true);
                            bannerPlay.setClickable(true);
                            videoProgressContainer.setVisibility(View.GONE);
                            shopButton.setVisibility(View.VISIBLE);
                            priceText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Objects are created lazily and reused, so unbindDownloadReceiver can unregister the same
     * receiver instance later.
     */
    private void registerDownloadReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.getActivity(this));
        }
        if (downloadFilter == null) {
            downloadFilter = new IntentFilter("download");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
    }


    private void loadVideoQualities() {
        // Only VideoPlay items with a non-empty label have qualities to fetch.
        if (mediaItem.getLabel() != null && !mediaItem.getLabel().equals("")
                && mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
            if (mediaItem.episode == MediaItem.VIEW_TYPE_1) {
                // VIEW_TYPE_1 qualities come from SmartUrlTask, which resolves the label with the
                // "http_pd" argument; its listener runs once with the result.
                SmartUrlTask mediaItemTask = new SmartUrlTask(ActivityUtils.getActivity(this), mediaItem.getLabel(), "http_pd");
                mediaItemTask.listener = new SmartUrlTask.ResultListener() {

                    @Override
                    public final void onResult(SmartUrlResult smartUrlResult) {
                        // A null result leaves videoQualities unset, so the download dialog stays
                        // unavailable.
                        if (smartUrlResult != null) {
                            videoQualities = smartUrlResult.playbackUrls;
                            if (mediaItem.isPlayable()) {
                                setDownloadButtonState(true);
                            } else {
                                setDownloadButtonState(false);
                            }

                            // Progress is refreshed after the qualities arrive, because the
                            // failure and idle branches there enable the download icon only when
                            // qualities exist.
                            refreshDownloadProgress();
                        }
                    }
                };
                mediaItemTask.execute(new Void[0]);
            } else {
                // Other episode types already carry their qualities, so the button state and
                // progress are set straight away.
                if (mediaItem.isPlayable()) {
                    setDownloadButtonState(true);
                } else {
                    setDownloadButtonState(false);
                }
                refreshDownloadProgress();
            }
        }
    }

    public final void startVideoDownload(String downloadUrl, String qualitySize) {
        // Any earlier file is deleted first, even when the URL turns out to be empty.
        deleteStaleFile();
        if (!downloadUrl.equals("")) {
            // The size label must start with a number followed by a space; for example "120 MB"
            // splits into "120" and "MB", and downloadSizeMb becomes 120.0. A label without a
            // leading number makes parseFloat throw NumberFormatException.
            String[] qualities = qualitySize.split(" ");
            boolean isWifiEnabled = UserPrefs.getInstance(ActivityUtils.getApp(this)).settings
                    .isDownloadUsingWifi();
            boolean isDatapackEnabled = UserPrefs.getInstance(ActivityUtils.getApp(this))
                    .settings.isDownloadUsingDatapack();
            downloadSizeMb = Float.parseFloat(qualities[0]);
            // Saved before any dialog, because the dialog handlers enqueue from this field.
            this.downloadUrl = downloadUrl;
            // The same network policy as handleDownloadClick, but all dialogs share the
            // "downloadUsingConfirmationDialog" tag and confirmation goes through
            // confirmVideoDownload.
            if (isWifiEnabled && isDatapackEnabled) {
                confirmVideoDownload(downloadSizeMb, false);
            } else if (isWifiEnabled && connectionType != NetworkUtils.ConnectionType.MOBILE) {
                confirmVideoDownload(downloadSizeMb, true);
            } else if (isDatapackEnabled && connectionType == NetworkUtils.ConnectionType.WIFI) {
                AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                        resources.getString(R.string.downloading_using_wifi),
                        resources.getString(R.string.no),
                        resources.getString(R.string.yes), false).show(getFragmentManager(),
                        "downloadUsingConfirmationDialog");
            } else if (isDatapackEnabled && connectionType != NetworkUtils.ConnectionType.WIFI) {
                confirmVideoDownload(downloadSizeMb, false);
            } else if (connectionType == NetworkUtils.ConnectionType.WIFI) {
                AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                        resources.getString(R.string.downloading_using_wifi),
                        resources.getString(R.string.no), resources.getString(R.string.yes),
                        false).show(getFragmentManager(), "downloadUsingConfirmationDialog");
            } else {
                AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                        resources.getString(R.string.downloading_using_mobile_data),
                        resources.getString(R.string.no), resources.getString(R.string.yes),
                        false).show(getFragmentManager(), "downloadUsingConfirmationDialog");
            }
        }

    }

    private void confirmVideoDownload(float sizeMb, boolean isWifiConnected) {
        // Same 25 threshold as for APKs. The dialog's positive button ("mobile network") enqueues
        // on any network, and its negative button ("wifi") restricts to wifi.
        if (sizeMb > 25.0F &&
                NetworkUtils.getConnectionType(ActivityUtils.getApp(this)) != NetworkUtils.ConnectionType.WIFI) {
            AlertDialogFragment.newInstance(this,
                    mediaItem.getDescription(),
                    resources.getString(R.string.download_video_msg),
                    resources.getString(R.string.download_on_mobile_network),
                    resources.getString(R.string.download_on_wifi_network),
                    false).show(getFragmentManager(), "downloadVideoDialog");
        } else {
            enqueueVideoDownload(isWifiConnected, downloadUrl);
        }

    }


    private void enqueueVideoDownload(boolean isWifiConnected, String downloadUrl) {
        Toast.makeText(ActivityUtils.getApp(this), resources.getString(R.string.download_started),
                Toast.LENGTH_SHORT).show();
        // VIEW_TYPE_1 videos download through the app-held CancellableTask; the others go through
        // DownloadManager.
        if (mediaItem.episode == MediaItem.VIEW_TYPE_1) {
            CancellableTask videoDownloadTask = ActivityUtils.getApp(this).getDownloadTask(mediaItem.getFileId());
            // The receiver is registered before the task starts so no early progress broadcast is
            // missed.
            registerDownloadReceiver();
            userManager.setDownloadCount(userManager.getDownloadCount() + 1);
            // The record is saved with download id 0, which later tells the progress and cancel
            // code to treat this as a task download; the wifi flag is stored with it.
            downloadState = downloadStore.recordSave(mediaItem, 0L, qualityKey, qualitySize, downloadUrl,
                    isWifiConnected);
            // When the download is limited to wifi, the task starts here only if the device is on
            // wifi right now.
            if (isWifiConnected) {
                if (NetworkUtils.getConnectionType(ActivityUtils.getApp(this)) == NetworkUtils.ConnectionType.WIFI) {
                    downloadProgressListener = new DownloadProgressListener(mediaItem, ActivityUtils.getApp(this),
                            downloadState, videoDownloadTask);
                    videoDownloadTask.progressListener = downloadProgressListener;
                    AsyncTaskRunner.executeTask(videoDownloadTask, downloadUrl);
                }
            } else {
                downloadProgressListener = new DownloadProgressListener(mediaItem, ActivityUtils.getApp(this),
                        downloadState, videoDownloadTask);
                videoDownloadTask.progressListener = downloadProgressListener;
                AsyncTaskRunner.executeTask(videoDownloadTask, downloadUrl);
            }
        } else {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDescription(resources.getString(R.string.download) + " " + mediaItem.getDescription());
                request.setTitle(resources.getString(R.string.cinefun_download));
                // The video is saved as "<fileId>.mp4" in the app's external Movies directory.
                request.setDestinationInExternalFilesDir(ActivityUtils.getApp(this), Environment.DIRECTORY_MOVIES, mediaItem
                        .getFileId() + ".mp4");
                if (isWifiConnected) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                }
                // The DownloadManager id is stored in the field and in the new record, and the
                // progress service is started the same way as for APK downloads.
                downloadId = downloadManager.enqueue(request);
                downloadState = downloadStore.recordSave(mediaItem, downloadId, qualityKey, qualitySize, downloadUrl,
                        false);
                userManager.setDownloadCount(userManager.getDownloadCount() + 1);
                Intent serviceIntent = new Intent(ActivityUtils.getActivity(this), DownloadProgressService.class);
                serviceIntent.putExtra("contentID", mediaItem.getFileId());
                DetailsActivity activity = (DetailsActivity) ActivityUtils.getActivity(this);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(serviceIntent);
                } else {
                    activity.startService(serviceIntent);
                }
                registerDownloadReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void onPositiveDismiss(String tag) {
        // Positive button of the size dialog ("mobile network"): enqueue without a network limit.
        if ("downloadVideoDialog".equals(tag)) {
            dismissVideoDialog();
            enqueueVideoDownload(false, downloadUrl);
        } else if ("deleteItemConfirmationDialog".equals(tag)) {
            // The file is removed, or counted as already gone when the path is not a regular file;
            // in both cases the icon and price return to the not-downloaded state and recordAction
            // updates the record.
            File fullPath = mediaItem.getFile(ActivityUtils.getApp(this));
            if (!fullPath.isFile() || fullPath.isDirectory()) {
                Toast.makeText(ActivityUtils.getApp(this),
                        resources.getString(R.string.download_delete_file_success),
                        Toast.LENGTH_SHORT).show();
                setDownloadButtonState(true);
                priceText.setText(mediaItem.getImdbId());
                if (downloadState != null)
                    downloadStore.recordAction(downloadState);
            } else if (fullPath.delete()) {
                Toast.makeText(ActivityUtils.getApp(this),
                        resources.getString(R.string.download_delete_file_success),
                        Toast.LENGTH_SHORT).show();
                setDownloadButtonState(true);
                priceText.setText(mediaItem.getImdbId());
                if (downloadState != null)
                    downloadStore.recordAction(downloadState);
            } else {
                Toast.makeText(ActivityUtils.getApp(this),
                        resources.getString(R.string.download_delete_file_failed),
                        Toast.LENGTH_SHORT).show();

            }
            // A directory left at the path is removed after the file step, whichever branch ran.
            if (fullPath.isDirectory())
                fullPath.delete();

            dismissDeleteDialog();
        } else if ("cancelDownloadConfirmationDialog".equals(tag)) {
            // The positive answer here is "yes", so the download is cancelled.
            cancelDownload();
            dismissCancelDialog();
        } else if ("downloadUsingConfirmationDialog".equals(tag)) {
            // The positive button of this dialog reads "no", so the dialog is only closed and
            // nothing is downloaded.
            dismissWifiDialog();
        } else if ("downloadApkUsingConfirmationDialog".equals(tag)) {
            // Declining undoes the progress view that handleDownloadClick showed before asking.
            playLayout.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            priceText.setText(mediaItem.getImdbId());
            dismissApkWifiDialog();
        } else if ("downloadApkDialog".equals(tag)) {
            // The positive button ("mobile network") enqueues the APK without a network limit.
            dismissApkDialog();
            enqueueApkDownload(false);
        }
    }

    /**
     * The dialogs used here report through the dismiss callbacks, so the click callbacks have
     * nothing to do.
     */
    @Override
    public final void onPositiveClick(String tag, int position) {
    }

    @Override
    public final void onNegativeDismiss(String tag) {
        if ("downloadVideoDialog".equals(tag)) {
            dismissVideoDialog();
            // Negative button of the size dialog ("wifi"): enqueue limited to wifi.
            enqueueVideoDownload(true, downloadUrl);
        } else if ("deleteItemConfirmationDialog".equals(tag)) {
            dismissDeleteDialog();
        } else if ("cancelDownloadConfirmationDialog".equals(tag)) {
            dismissCancelDialog();
        } else if ("downloadUsingConfirmationDialog".equals(tag)) {
            dismissWifiDialog();
            // The negative button reads "yes", so the download goes ahead: on mobile without a
            // limit, otherwise limited to wifi. The stored connection type is used here, and the
            // size check follows.
            if (connectionType == NetworkUtils.ConnectionType.MOBILE) {
                confirmVideoDownload(downloadSizeMb, false);
            } else {
                confirmVideoDownload(downloadSizeMb, true);
            }

        } else if ("downloadApkUsingConfirmationDialog".equals(tag)) {
            dismissApkWifiDialog();
            // Same choice as for videos, but continued through confirmApkDownload.
            if (connectionType == NetworkUtils.ConnectionType.MOBILE) {
                confirmApkDownload(false);
            } else {
                confirmApkDownload(true);
            }

        } else if ("downloadApkDialog".equals(tag)) {
            dismissApkDialog();
            // The negative button ("wifi") enqueues the APK limited to wifi.
            enqueueApkDownload(true);
        }
    }

    @Override
    public final void onNegativeClick(String tag, int position) {
    }


    private void cancelDownload() {
        progressText.setText("");
        if (downloadState != null) {
            // An id of 0 marks a task-based download, which is always passed to the cancel
            // service. A DownloadManager download is cancelled only while pending, running or
            // paused; a finished or failed one gets the failure toast.
            if (downloadState.timestamp == 0) {
                cancelDownloadService(downloadState);
            } else {
                int downloadProgress = queryDownloadStatus(downloadState.timestamp);
                if (downloadProgress == DownloadManager.STATUS_PENDING ||
                        downloadProgress == DownloadManager.STATUS_RUNNING ||
                        downloadProgress == DownloadManager.STATUS_PAUSED) {
                    cancelDownloadService(downloadState);
                } else {
                    Toast.makeText(ActivityUtils.getApp(this),
                            resources.getString(R.string.cancel_download_file_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void cancelDownloadService(SavedItem downloadState) {
        Intent cancelServiceIntent = new Intent(ActivityUtils.getActivity(this), CancelDownloadService.class);
        // The service gets the DownloadManager id (0 for task downloads) and the content id, which
        // doubles as the notification id.
        cancelServiceIntent.putExtra("downloadId", downloadState.timestamp);
        cancelServiceIntent.putExtra("notificationId", downloadState.contentId);
        ActivityUtils.getActivity(this).startService(cancelServiceIntent);
    }

    private void dismissVideoDialog() {
        // Each dismiss helper looks the dialog up by the tag it was shown with; null means it is
        // already gone.
        android.support.v4.app.DialogFragment fragment = (android
                .support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("downloadVideoDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissDeleteDialog() {
        android.support.v4.app.DialogFragment fragment = (android
                .support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("deleteItemConfirmationDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissCancelDialog() {
        android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("cancelDownloadConfirmationDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissWifiDialog() {
        android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("downloadUsingConfirmationDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissApkWifiDialog() {
        android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("downloadApkUsingConfirmationDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissApkDialog() {
        android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getFragmentManager()
                .findFragmentByTag("downloadApkDialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private boolean checkDownloadedFile() {
        // Checks only records marked ready and action. Returns true only when the file exists and
        // is not a directory; otherwise it cleans up and returns false.
        if (downloadState != null && downloadState.ready && downloadState.action) {
            File path = mediaItem.getFile(ActivityUtils.getApp(DetailsFragment.this));
            if (!path.exists() || path.isDirectory()) {
                if (path.isDirectory()) {
                    path.delete();
                }
                // A missing video file updates its record through recordAction. For apps, a
                // missing package name is filled in from the item, and the record is updated only
                // if the app is not installed; with no name from either source it returns false
                // without touching the record.
                if (mediaItem.playbackMode == MediaItem.PlaybackMode.VideoPlay) {
                    downloadStore.recordAction(downloadState);
                } else {
                    if (downloadState.thumbnail == null) {
                        if (mediaItem.sourceUrl == null)
                            return false;
                        downloadState.thumbnail = mediaItem.sourceUrl;
                    }
                    if (!isAppInstalled(downloadState.thumbnail)) {
                        downloadStore.recordAction(downloadState);
                    }
                }
                return false;
            } else {
                return true;
            }

        }
        return false;
    }

    private void updateDownloadEnabled() {
        if (downloadState != null) {
            // Records saved by integer id always belong to task downloads, so the item's episode
            // is forced to VIEW_TYPE_1 to route later calls down the task path.
            if (downloadState.getSavedKind() == SavedItem.SavedKind.BY_INTEGER_ID)
                mediaItem.episode = MediaItem.VIEW_TYPE_1;
            // A finished download can be played at once; otherwise both play controls stay
            // disabled until loadAd enables them.
            if (downloadState.action) {
                return;
            }
        }
        playLayout.setEnabled(false);
        bannerPlay.setEnabled(false);
    }

    private void deleteStaleFile() {
        // Removes any leftover file at the item's download path before a new download starts.
        File file = mediaItem.getFile(ActivityUtils.getApp(this));
        if (file.exists())
            file.delete();
    }

    private void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(ActivityUtils.getActivity(this), WebActivity.class);
        intent.putExtras(bundle);
        ActivityUtils.getActivity(this).startActivity(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the banner ad view, which is either the one from the layout or the one loadAd
        // put in its place.
        if (vmaxAdView != null)
            vmaxAdView.onDestroy();
    }

    private void loadVmaxAd(final CardView adCardView, final CardView categoryCardView, String slug) {
        // Each card gets its own native ad view; the card swap happens only once the ad is ready,
        // and an ad error changes nothing.
        VmaxAdView vmaxAdView = new VmaxAdView(ActivityUtils.getActivity(DetailsFragment.this), slug, VmaxAdView.UX_NATIVE);
        vmaxAdView.setAdListener(new VmaxAdListener() {
            @Override
            public final void onAdReady(VmaxAdView vmaxAdView) {
                categoryCardView.setVisibility(View.GONE);
                adCardView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAdError(VmaxAdError vmaxAdError) {

            }

            @Override
            public final void onAdMediaEnd(boolean isDismiss, long remainingHops) {
            }

            @Override
            public final void onAdClose() {
            }
        });
        // Old ad views are removed first so repeated binding does not stack ads in the card.
        adCardView.removeAllViews();
        adCardView.addView(vmaxAdView);
        vmaxAdView.showAd();
    }


    private void loadAd() {
        // posterUrl is passed to the ad code as its ad unit. Google_Banner ads go into adContainer
        // through InterstitialAdManager; every other ad type replaces the layout's Vmax banner.
        if (mediaItem.videoAd != MediaItem.AdType.NoAd && mediaItem.posterUrl != null) {
            if (mediaItem.videoAd == MediaItem.AdType.Google_Banner) {
                new InterstitialAdManager(ActivityUtils.getActivity(DetailsFragment.this),
                        adContainer, mediaItem.posterUrl, dummyAdView);
            } else {
                VmaxAdWrapper vmaxAdWrapper = new VmaxAdWrapper(ActivityUtils.getActivity(this), mediaItem
                        .posterUrl);
                // The current banner is removed before the field is swapped, so onDestroy releases
                // the view that is actually showing.
                bannerAdContainer.removeView(vmaxAdView);
                vmaxAdView = vmaxAdWrapper.bannerView;
                vmaxAdView.showAd();
                bannerAdContainer.addView(vmaxAdView);
                vmaxAdView.setAdListener(new DetailsAdListener(this));
                // The dummy view is made visible together with the banner, and the host's action
                // layout is moved up by a dimension resource.
                bannerAdContainer.setVisibility(View.VISIBLE);
                dummyAdView.setVisibility(View.VISIBLE);
                ((HostActivity) ActivityUtils.getActivity(this)).setActionLayoutBottomMargin(resources.getDimensionPixelSize(R.dimen.nav_buttons_shift_range_up));
            }
        } else {
            bannerAdContainer.setVisibility(View.GONE);
            dummyAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
        ChillX context = ActivityUtils.getApp(this);
        int textColor = ContextCompat.getColor(context, R.color.tag_new), iconResId = 0;
        String tagText = "";
        // trailerUrl is compared to each Badge name, ignoring case. A match shows the badge with
        // its icon and color and the item's placeholder as text; no match hides it.
        if (MediaItem.Badge.New.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.new_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_new);
        } else if (MediaItem.Badge.Premium.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.premium_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_premium);
        } else if (MediaItem.Badge.Exclusive.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.exclusive_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_exclusive);
        } else if (MediaItem.Badge.Subscribe.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.subscribe_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_subscribe);
        } else if (MediaItem.Badge.Gift.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.gift_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_gift);
        } else if (MediaItem.Badge.Offer.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.offer_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_offer);
        } else if (MediaItem.Badge.Trending.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.trending_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_trending);
        } else if (MediaItem.Badge.Advertising.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.advertising_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_advertising);
        } else if (MediaItem.Badge.Discount.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.discount_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_discount);
        } else if (MediaItem.Badge.Free.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.free_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_free);
        } else if (MediaItem.Badge.Special.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.special_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_special);
        } else if (MediaItem.Badge.Try.name().equalsIgnoreCase(mediaItem.trailerUrl)) {
            tagTextView.setVisibility(View.VISIBLE);
            iconResId = R.drawable.try_tag_icon;
            tagText = mediaItem.placeholder;
            textColor = ContextCompat.getColor(context, R.color.tag_try);
        } else
            tagTextView.setVisibility(View.GONE);
        // Padding is added only for non-blank text, so an icon-only badge keeps its default
        // padding.
        if (iconResId != 0) {
            tagTextView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            tagTextView.setText(tagText.toUpperCase());
            if (!tagText.toString().trim().equals("")) {
                int leftPadding = (int) ActivityUtils.getActivity(this).getResources().getDimension(R.dimen.tag_dimens_2dp);
                int topPadding = (int) ActivityUtils.getActivity(this).getResources().getDimension(R.dimen.tag_dimens_2dp);
                int rightPadding = (int) ActivityUtils.getActivity(this).getResources().getDimension(R.dimen.tag_dimens_8dp);
                int bottomPadding = (int) ActivityUtils.getActivity(this).getResources().getDimension(R.dimen.tag_dimens_2dp);
                tagTextView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
            tagTextView.setTextColor(textColor);
        }
        // Details may have changed the item, so headings, content and the similar section are
        // rebound here; similar content is fetched only when none came with the details.
        setSimilarHeading();
        bindContent();
        if (mediaItem.getRelated() == null || mediaItem.getRelated().isEmpty())
            loadSimilarContent();
        // Collapses long descriptions and offers "read more"
        descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once after the next layout, when the line count is known: more than
                        // three lines are collapsed with an ellipsis and "read more" appears,
                        // unless the user has already expanded the text.
                        if (!readMoreExpanded && descriptionText.getLineCount() > 3) {
                            descriptionText.setMaxLines(3);
                            descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                            readMoreText.setVisibility(View.VISIBLE);
                        }
                        // removeOnGlobalLayoutListener exists from Jelly Bean; older versions only
                        // have the removeGlobalOnLayoutListener name.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            descriptionText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
        );
        // Progress and quality lookup run after the rebind, and the play controls disabled by
        // updateDownloadEnabled are enabled again now that details are present.
        refreshDownloadProgress();
        loadVideoQualities();
        playLayout.setEnabled(true);
        bannerPlay.setEnabled(true);
        // The activity-level ad is loaded only for download items and for items marked favorite.
        if (mediaItem.playbackMode == MediaItem.PlaybackMode.Download ||
                mediaItem.isFavorite()) {
            ((DetailsActivity) ActivityUtils.getActivity(this)).loadAd(mediaItem);
        }
        // A paid item is no longer treated as selected, so play and download stop going to the
        // payment screen.
        if (wasUpdated)
            mediaItem.setSelected(false);


    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back.
        outState.putSerializable("record", mediaItem);
        outState.putBoolean("isDetailCallSuccessfull", detailsLoaded);
    }
}
