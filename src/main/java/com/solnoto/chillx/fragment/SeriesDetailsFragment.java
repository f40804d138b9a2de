/*
 * Shows the detail screen for one series pack, a ResultGroup: a header with artwork, rating and
 * description, a row of tag chips, three card rows filled from the pack's first, second and third
 * item lists, and banner or native ads. The pack comes from the fragment arguments or the saved
 * state under "record". onActivityCreated calls loadDetails, which runs ItemCheckTask unless
 * detailLoaded is already true, and onTaskResult routes each finished task by its class name
 * either to onDetailLoaded or to rebinding the rows. onDetailLoaded sets up the banner ad, rebinds
 * header and tags, starts ConfirmTask when any row list is empty, and enables the play controls
 * that onCreateView disabled. Clicks are dispatched by view id in onClick to players, detail
 * screens, MoreActivity, sharing, purchase or login.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PaymentConfirmationActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Comment;
import com.solnoto.chillx.model.ItemList;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ConfirmTask;
import com.solnoto.chillx.tasks.ItemCheckTask;
import com.solnoto.chillx.tasks.SendStringTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DeviceUtils;
import com.solnoto.chillx.util.FragmentUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.view.ButteryProgressBar;
import com.solnoto.chillx.view.CircleImageView;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the click listener for every wired view and as the ItemsCallback handed to
 * ItemCheckTask, ConfirmTask and SendStringTask, so their results are expected back through
 * onTaskResult.
 */
public class SeriesDetailsFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    /**
     * Sent as the "caller" extra when openPurchaseOrLogin starts the login screen.
     */
    public static final String TAG = SeriesDetailsFragment.class.getSimpleName();
    private ImageView seriesLogo, topImage, topPlaceholderImage,playLogo, shareSeriesButton, whatsappShareButton, upButton;
    private Button moreOsButton, morePeButton, moreSvButton;
    public TextView priceText, playText;
    private TextView rupeeTag, contentPackTitle, numberOfSeasons, homeTagSeries, homeTagSv, seriesLength, detailTag, tagName;
    TextView description, readMoreText;
    private RatingBar mainRating, otherSeasonsRating1, otherSeasonsRating2, otherSeasonsRating3, similarVideosRating1, similarVideosRating2, similarVideosRating3;
    private LinearLayout seriesPlayLayout,otherSeasonsContainer,popularEpisodesContainer,similarVideosContainer,detailAdContainer;
    private RelativeLayout gameDescriptionContainer, progressBarContainer;
    private ProgressBar progressBar;
    protected ButteryProgressBar loadingBar;
    private View tagImageContainer, otherSeasonsView1, otherSeasonsView2, otherSeasonsView3, popularEpisodesView1, popularEpisodesView2, popularEpisodesView3, similarVideosView1, similarVideosView2, similarVideosView3;
    private ImageView bannerPlayImage,popularEpisodesBannerPlay1,popularEpisodesBannerPlay2,popularEpisodesBannerPlay3,otherSeasonsBannerPlay1,otherSeasonsBannerPlay2,otherSeasonsBannerPlay3,similarVideosBannerPlay1,similarVideosBannerPlay2,similarVideosBannerPlay3;
    private ImageView tagImage, otherSeasonsCardImage1, otherSeasonsCardImage2, otherSeasonsCardImage3,similarVideosCardImage1,similarVideosCardImage2,similarVideosCardImage3,popularEpisodesCardImage1,popularEpisodesCardImage2,popularEpisodesCardImage3;
    /**
     * The pack being shown. onCreate takes it from the saved state or the arguments, and
     * onSaveInstanceState writes it back under "record". Every bind method reads it without a null
     * check, so it must be set before onCreateView runs.
     */
    public ResultGroup contentPack;
    private TextView otherSeasonsTitle1, otherSeasonsTitle2, otherSeasonsTitle3, otherSeasonsSubtitle1, otherSeasonsSubtitle2, otherSeasonsSubtitle3, popularEpisodesTitle1, popularEpisodesTitle2, popularEpisodesTitle3, popularEpisodesSubtitle1, popularEpisodesSubtitle2, popularEpisodesSubtitle3, similarVideosTitle1, similarVideosTitle2, similarVideosTitle3,similarVideosSubtitle1,similarVideosSubtitle2,similarVideosSubtitle3;
    ScrollView seriesScroll;
    private TextView otherSeasonsHeader, popularEpisodesHeader, similarVideosHeader;
    private CardView similarVideosCard2,similarVideosCard3,similarVideosCard1;
    private CardView otherSeasonsCard1, otherSeasonsCard2, otherSeasonsCard3, popularEpisodesCard1, popularEpisodesCard2, popularEpisodesCard3;
    /**
     * True once the detail request has been applied. It is saved and restored, so a recreated
     * fragment calls onDetailLoaded directly from loadDetails instead of sending the request
     * again.
     */
    private boolean detailLoaded;
    /**
     * Set in onActivityCreated when the app's pending payments map has an entry keyed by this
     * pack's file id.
     */
    private boolean hasMatchingEntry;
    private ArrayList<ResultGroup> contentPacks;
    private UserPrefs userSession;
    private ChillX app;
    /**
     * Used for this pack's play logging, like toggling and the liked icon in onResume; loadDetails
     * creates its own separate logger for the download record.
     */
    private UserActionLogger likeManager;

    /**
     * Assigned in onCreate from FragmentUtils and again in onCreateView from the activity;
     * supplies the strings for the share text, the like count and the not-installed toast.
     */
    public Resources resources;
    private ProgressBar seriesProgress;
    private NetworkUtils.ConnectionType netHelper;
    String toolbarName;
    private String loginToken;
    /**
     * Set when the description is expanded; while it is true, the global layout listener in
     * onDetailLoaded leaves the read-more link alone.
     */
    boolean readMoreExpanded;
    /**
     * Kept so that onResume can check whether a detail request is still running before it starts
     * another one.
     */
    private ItemCheckTask detailTask;
    /**
     * Kept so that onResume can avoid starting a second other-content request while one is still
     * running.
     */
    private ConfirmTask otherContentTask;
    /**
     * Starts as the view from the layout. onDetailLoaded removes it and puts the wrapper's banner
     * view in its place when the ad type is neither NoAd nor Google_Banner.
     */
    private VmaxAdView bannerAd;
    private CardView otherSeasonsAdCard1, otherSeasonsAdCard2, otherSeasonsAdCard3, similarVideosAdCard1, similarVideosAdCard2, similarVideosAdCard3, popularEpisodesAdCard1, popularEpisodesAdCard2, popularEpisodesAdCard3;
    private ImageView otherSeasonsAdImage1, otherSeasonsAdImage2, otherSeasonsAdImage3, similarVideosAdImage1, similarVideosAdImage2, similarVideosAdImage3, popularEpisodesAdImage1, popularEpisodesAdImage2, popularEpisodesAdImage3;
    private TextView popularEpisodesAdTitle1, popularEpisodesAdTitle2, popularEpisodesAdTitle3, otherSeasonsAdTitle1, otherSeasonsAdTitle2, otherSeasonsAdTitle3, similarVideosAdTitle1, similarVideosAdTitle2, similarVideosAdTitle3;
    private TextView otherSeasonsAdSubtitle1, otherSeasonsAdSubtitle2, otherSeasonsAdSubtitle3, similarVideosAdSubtitle1, similarVideosAdSubtitle2, similarVideosAdSubtitle3, popularEpisodesAdSubtitle1, popularEpisodesAdSubtitle2, popularEpisodesAdSubtitle3;
    private RelativeLayout otherSeasonsAdLayout1, otherSeasonsAdLayout2, otherSeasonsAdLayout3, similarVideosAdView1, similarVideosAdView2, similarVideosAdView3, popularEpisodesAdLayout1, popularEpisodesAdLayout2, popularEpisodesAdLayout3;
    RelativeLayout bannerAdLayout;
    private RelativeLayout otherSeasonsAdMedia1, otherSeasonsAdMedia2, otherSeasonsAdMedia3, similarVideosAdMedia1, similarVideosAdMedia2, similarVideosAdMedia3 , popularEpisodesAdMedia1, popularEpisodesAdMedia2, popularEpisodesAdMedia3;

    /**
     * Shown and hidden together with bannerAdLayout in onDetailLoaded, and handed to
     * InterstitialAdManager in the Google_Banner case.
     */
    View dummyAdView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state wins over the arguments, so a pack that the detail task has already
        // filled survives recreation. The keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            contentPack = (ResultGroup)savedInstanceState.getSerializable("record");
            detailLoaded = savedInstanceState.getBoolean("isDetailCallSuccessfull");
        } else {
            com.c.a.a.a_2.c().a(new com.c.a.a.k());
            // The arguments must carry a ResultGroup under "record", because contentPack is
            // dereferenced right after this block.
            contentPack = (ResultGroup)getArguments().getSerializable("record");
            detailLoaded= getArguments().getBoolean("isDetailCallSuccessfull");
        }

        setHasOptionsMenu(true);
        app = FragmentUtils.getApp(this);
        // The singular title of the pack's category, looked up by its sort index, becomes the
        // toolbar name that is passed to MoreActivity. bindHeader recomputes it the same way.
        toolbarName = MediaItem.ContentCategory.fromId(contentPack.getSortIndex()).getSingularTitle(FragmentUtils.getApp(this));
        contentPacks = new ArrayList<>();
        userSession = UserPrefs.getInstance(FragmentUtils.getApp(this));
        likeManager = new UserActionLogger(FragmentUtils.getApp(this));
        resources = FragmentUtils.getResources(this);
        netHelper = NetworkUtils.getConnectionType(FragmentUtils.getApp(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is found and wired before any binding. Each row section is built from three
        // included card layouts, so shared child ids such as txtTitle or cvOtherSeasonsInfo are
        // looked up inside each include root, not in rootView.
        View rootView = inflater.inflate(R.layout.fragment_series_details, container, false);
        seriesPlayLayout = (LinearLayout)rootView. findViewById(R.id.llSeriesDetailsPlay);
        seriesPlayLayout.setOnClickListener(this);
        bannerPlayImage =(ImageView)rootView.findViewById(R.id.ivBannerPlay);
        bannerPlayImage.setOnClickListener(this);
        playLogo = (ImageView) rootView.findViewById(R.id.ivPlayLogo);
        seriesLogo =(ImageView)rootView.findViewById(R.id.imgvSeriesLogo);
        topImage = (ImageView) rootView.findViewById(R.id.imgvwTop);
        topPlaceholderImage = (ImageView) rootView.findViewById(R.id.imgvwTopPlaceholderSeries);
        upButton = (ImageView)rootView.findViewById(R.id.imgvwUp);
        upButton.setOnClickListener(this);
        shareSeriesButton = (ImageView)rootView.findViewById(R.id.imgvwShareSeries);
        shareSeriesButton.setOnClickListener(this);
        whatsappShareButton = (ImageView)rootView.findViewById(R.id.imgvwWhatsappShare);
        whatsappShareButton.setOnClickListener(this);
        homeTagSeries = (TextView)rootView.findViewById(R.id.txtHomeTagSeries);
        homeTagSv=(TextView)rootView.findViewById(R.id.txtHomeSVTag);
        rupeeTag=(TextView)rootView.findViewById(R.id.txtRupeeTag);
        contentPackTitle = (TextView)rootView.findViewById(R.id.txtContentPackTitle);
        numberOfSeasons = (TextView)rootView.findViewById(R.id.txtNumberofSeasons);
        seriesLength = (TextView)rootView.findViewById(R.id.txtSeriesLength);
        playText = (TextView)rootView.findViewById(R.id.txtvwPlay);
        priceText = (TextView)rootView.findViewById(R.id.txtPrice);
        readMoreText = (TextView)rootView.findViewById(R.id.txtReadmore);
        readMoreText.setOnClickListener(this);
        description = (TextView)rootView.findViewById(R.id.txtDescription);
        moreOsButton =(Button)rootView.findViewById(R.id.btnMoreOSDetails);
        moreOsButton.setOnClickListener(this);
        morePeButton =(Button)rootView.findViewById(R.id.btnMorePEDetails);
        morePeButton.setOnClickListener(this);
        moreSvButton =(Button)rootView.findViewById(R.id.btnMoreSVDetails);
        moreSvButton.setOnClickListener(this);
        progressBarContainer = (RelativeLayout)rootView.findViewById(R.id.rlProgressbarContainer);
        progressBar =(ProgressBar)rootView.findViewById(R.id.progressBar3);
        loadingBar =(ButteryProgressBar) rootView.findViewById(R.id.butteryProgressBar);
        detailTag = (TextView)rootView.findViewById(R.id.txtDetailTag);
        gameDescriptionContainer =(RelativeLayout) rootView.findViewById(R.id.rlGameDescriptionContainer);
        // The include roots also get this fragment as click listener, but the cards inside them
        // carry the ids that onClick handles.
        otherSeasonsView1 = rootView.findViewById(R.id.includeOtherSeasons1);
        otherSeasonsView1.setOnClickListener(this);
        otherSeasonsView2 = rootView.findViewById(R.id.includeOtherSeasons2);
        otherSeasonsView2.setOnClickListener(this);
        otherSeasonsView3 = rootView.findViewById(R.id.includeOtherSeasons3);
        otherSeasonsView3.setOnClickListener(this);
        otherSeasonsHeader = (TextView)rootView.findViewById(R.id.txtOtherSeasons);
        otherSeasonsTitle1 = (TextView)otherSeasonsView1.findViewById(R.id.txtTitle);
        otherSeasonsTitle2 = (TextView)otherSeasonsView2.findViewById(R.id.txtTitle);
        otherSeasonsTitle3 = (TextView)otherSeasonsView3.findViewById(R.id.txtTitle);
        otherSeasonsSubtitle1 = (TextView)otherSeasonsView1.findViewById(R.id.txtSubTitle);
        otherSeasonsSubtitle2 = (TextView)otherSeasonsView2.findViewById(R.id.txtSubTitle);
        otherSeasonsSubtitle3 = (TextView)otherSeasonsView3.findViewById(R.id.txtSubTitle);
        otherSeasonsContainer =(LinearLayout)rootView.findViewById(R.id.llOtherSeasonsContainer);
        otherSeasonsCardImage1 = (ImageView) otherSeasonsView1.findViewById(R.id.imgvwOtherSerisCard);
        otherSeasonsCardImage2 = (ImageView) otherSeasonsView2.findViewById(R.id.imgvwOtherSerisCard);
        otherSeasonsCardImage3 = (ImageView) otherSeasonsView3.findViewById(R.id.imgvwOtherSerisCard);
        // The card view of each slot is the click target that onClick reads the item from; the
        // bind methods store that item as the card's tag.
        otherSeasonsCard1 = (CardView) otherSeasonsView1.findViewById(R.id.cvOtherSeasonsInfo);
        otherSeasonsCard1.setOnClickListener(this);
        otherSeasonsCard2 = (CardView) otherSeasonsView2.findViewById(R.id.cvOtherSeasonsInfo);
        otherSeasonsCard2.setOnClickListener(this);
        otherSeasonsCard3 = (CardView) otherSeasonsView3.findViewById(R.id.cvOtherSeasonsInfo);
        otherSeasonsCard3.setOnClickListener(this);
        rupeeTag =(TextView)rootView.findViewById(R.id.txtRupeeTag);
        otherSeasonsRating1 = (RatingBar) otherSeasonsView1.findViewById(R.id.ratingBarsSeries);
        otherSeasonsRating2 = (RatingBar) otherSeasonsView2.findViewById(R.id.ratingBarsSeries);
        otherSeasonsRating3 = (RatingBar) otherSeasonsView3.findViewById(R.id.ratingBarsSeries);
        otherSeasonsBannerPlay1 = (ImageView) otherSeasonsView1.findViewById(R.id.ivBannerPlayCard);
        otherSeasonsBannerPlay1.setOnClickListener(this);
        otherSeasonsBannerPlay2 = (ImageView) otherSeasonsView2.findViewById(R.id.ivBannerPlayCard);
        otherSeasonsBannerPlay2.setOnClickListener(this);
        otherSeasonsBannerPlay3 = (ImageView) otherSeasonsView3.findViewById(R.id.ivBannerPlayCard);
        otherSeasonsBannerPlay3.setOnClickListener(this);

        //Other Seasons Ads
        otherSeasonsAdImage1 = (ImageView) otherSeasonsView1.findViewById(R.id.imgvwAd);
        otherSeasonsAdTitle1 = (TextView) otherSeasonsView1.findViewById(R.id.txtAdTitle);
        otherSeasonsAdCard1 = (CardView) otherSeasonsView1.findViewById(R.id.cvAdView);
        otherSeasonsAdLayout1 = (RelativeLayout) otherSeasonsView1.findViewById(R.id.rlAdView);
        otherSeasonsAdMedia1 = (RelativeLayout) otherSeasonsView1.findViewById(R.id.rlAdMediaView);
        otherSeasonsAdSubtitle1 = (TextView) otherSeasonsView1.findViewById(R.id.txtAdSubTitle);

        otherSeasonsAdImage2 = (ImageView) otherSeasonsView2.findViewById(R.id.imgvwAd);
        otherSeasonsAdTitle2 = (TextView) otherSeasonsView2.findViewById(R.id.txtAdTitle);
        otherSeasonsAdCard2 = (CardView) otherSeasonsView2.findViewById(R.id.cvAdView);
        otherSeasonsAdLayout2 = (RelativeLayout) otherSeasonsView2.findViewById(R.id.rlAdView);
        otherSeasonsAdMedia2 = (RelativeLayout) otherSeasonsView2.findViewById(R.id.rlAdMediaView);
        otherSeasonsAdSubtitle2 = (TextView) otherSeasonsView2.findViewById(R.id.txtAdSubTitle);

        otherSeasonsAdImage3 = (ImageView) otherSeasonsView3.findViewById(R.id.imgvwAd);
        otherSeasonsAdTitle3 = (TextView) otherSeasonsView3.findViewById(R.id.txtAdTitle);
        otherSeasonsAdCard3 = (CardView) otherSeasonsView3.findViewById(R.id.cvAdView);
        otherSeasonsAdLayout3 = (RelativeLayout) otherSeasonsView3.findViewById(R.id.rlAdView);
        otherSeasonsAdMedia3 = (RelativeLayout) otherSeasonsView3.findViewById(R.id.rlAdMediaView);
        otherSeasonsAdSubtitle3 = (TextView) otherSeasonsView3.findViewById(R.id.txtAdSubTitle);

        popularEpisodesView1 = rootView.findViewById(R.id.includePopularEpisodes1);
        popularEpisodesView1.setOnClickListener(this);
        popularEpisodesView2 = rootView.findViewById(R.id.includePopularEpisodes2);
        popularEpisodesView2.setOnClickListener(this);
        popularEpisodesView3 = rootView.findViewById(R.id.includePopularEpisodes3);
        popularEpisodesView3.setOnClickListener(this);
        popularEpisodesHeader = (TextView)rootView.findViewById(R.id.txtPopularEpisodes);
        popularEpisodesTitle1 = (TextView)popularEpisodesView1.findViewById(R.id.txtTitle);
        popularEpisodesTitle2 = (TextView)popularEpisodesView2.findViewById(R.id.txtTitle);
        popularEpisodesTitle3 = (TextView)popularEpisodesView3.findViewById(R.id.txtTitle);
        popularEpisodesSubtitle1 = (TextView)popularEpisodesView1.findViewById(R.id.txtSubTitle);
        popularEpisodesSubtitle2 = (TextView)popularEpisodesView2.findViewById(R.id.txtSubTitle);
        popularEpisodesSubtitle3 = (TextView)popularEpisodesView3.findViewById(R.id.txtSubTitle);
        popularEpisodesContainer = (LinearLayout)rootView.findViewById(R.id.llPopularEpisodesContainer);
        popularEpisodesCardImage1 = (ImageView) popularEpisodesView1.findViewById(R.id.imgvwPopularEpisodeCard);
        popularEpisodesCardImage2 = (ImageView) popularEpisodesView2.findViewById(R.id.imgvwPopularEpisodeCard);
        popularEpisodesCardImage3 = (ImageView) popularEpisodesView3.findViewById(R.id.imgvwPopularEpisodeCard);
        popularEpisodesCard1 = (CardView) popularEpisodesView1.findViewById(R.id.cvPopularEpisodesInfo);
        popularEpisodesCard1.setOnClickListener(this);
        popularEpisodesCard2 = (CardView) popularEpisodesView2.findViewById(R.id.cvPopularEpisodesInfo);
        popularEpisodesCard2.setOnClickListener(this);
        popularEpisodesCard3 = (CardView) popularEpisodesView3.findViewById(R.id.cvPopularEpisodesInfo);
        popularEpisodesCard3.setOnClickListener(this);
        popularEpisodesBannerPlay1 = (ImageView)popularEpisodesView1.findViewById(R.id.ivBannerPlayCard);
        popularEpisodesBannerPlay1.setOnClickListener(this);
        popularEpisodesBannerPlay2 = (ImageView)popularEpisodesView2.findViewById(R.id.ivBannerPlayCard);
        popularEpisodesBannerPlay2.setOnClickListener(this);
        popularEpisodesBannerPlay3 = (ImageView)popularEpisodesView3.findViewById(R.id.ivBannerPlayCard);
        popularEpisodesBannerPlay3.setOnClickListener(this);

        //Popular Episodes Ads
        popularEpisodesAdImage1 = (ImageView) popularEpisodesView1.findViewById(R.id.imgvwAd);
        popularEpisodesAdTitle1 = (TextView) popularEpisodesView1.findViewById(R.id.txtAdTitle);
        popularEpisodesAdCard1 = (CardView) popularEpisodesView1.findViewById(R.id.cvAdView);
        popularEpisodesAdLayout1 = (RelativeLayout) popularEpisodesView1.findViewById(R.id.rlAdView);
        popularEpisodesAdMedia1 = (RelativeLayout) popularEpisodesView1.findViewById(R.id.rlAdMediaView);
        popularEpisodesAdSubtitle1 = (TextView) popularEpisodesView1.findViewById(R.id.txtAdSubTitle);

        popularEpisodesAdImage2 = (ImageView) popularEpisodesView2.findViewById(R.id.imgvwAd);
        popularEpisodesAdTitle2 = (TextView) popularEpisodesView2.findViewById(R.id.txtAdTitle);
        popularEpisodesAdCard2 = (CardView) popularEpisodesView2.findViewById(R.id.cvAdView);
        popularEpisodesAdLayout2 = (RelativeLayout) popularEpisodesView2.findViewById(R.id.rlAdView);
        popularEpisodesAdMedia2 = (RelativeLayout) popularEpisodesView2.findViewById(R.id.rlAdMediaView);
        popularEpisodesAdSubtitle2 = (TextView) popularEpisodesView2.findViewById(R.id.txtAdSubTitle);

        popularEpisodesAdImage3 = (ImageView) popularEpisodesView3.findViewById(R.id.imgvwAd);
        popularEpisodesAdTitle3 = (TextView) popularEpisodesView3.findViewById(R.id.txtAdTitle);
        popularEpisodesAdCard3 = (CardView) popularEpisodesView3.findViewById(R.id.cvAdView);
        popularEpisodesAdLayout3 = (RelativeLayout) popularEpisodesView3.findViewById(R.id.rlAdView);
        popularEpisodesAdMedia3 = (RelativeLayout) popularEpisodesView3.findViewById(R.id.rlAdMediaView);
        popularEpisodesAdSubtitle3 = (TextView) popularEpisodesView3.findViewById(R.id.txtAdSubTitle);

        similarVideosView1 = rootView.findViewById(R.id.includeSimilarVideos1);
        similarVideosView1.setOnClickListener(this);
        similarVideosView2 = rootView.findViewById(R.id.includeSimilarVideos2);
        similarVideosView2.setOnClickListener(this);
        similarVideosView3 = rootView.findViewById(R.id.includeSimilarVideos3);
        similarVideosView3.setOnClickListener(this);
        similarVideosHeader = (TextView)rootView.findViewById(R.id.txtSimilarVideos);
        similarVideosTitle1 = (TextView)similarVideosView1.findViewById(R.id.txtTitle);
        similarVideosTitle2 = (TextView)similarVideosView2.findViewById(R.id.txtTitle);
        similarVideosTitle3 = (TextView)similarVideosView3.findViewById(R.id.txtTitle);
        similarVideosSubtitle1= (TextView)similarVideosView1.findViewById(R.id.txtSubTitle);
        similarVideosSubtitle2= (TextView)similarVideosView2.findViewById(R.id.txtSubTitle);
        similarVideosSubtitle3= (TextView)similarVideosView3.findViewById(R.id.txtSubTitle);
        similarVideosContainer =(LinearLayout)rootView.findViewById(R.id.llSimilarVideos);
        similarVideosCardImage1 = (ImageView) similarVideosView1.findViewById(R.id.imgvwOtherSerisCard);
        similarVideosCardImage2 = (ImageView) similarVideosView2.findViewById(R.id.imgvwOtherSerisCard);
        similarVideosCardImage3 = (ImageView) similarVideosView3.findViewById(R.id.imgvwOtherSerisCard);
        // The similar-video cards reuse the cvOtherSeasonsInfo id, so onClick handles them in the
        // same case as the other-seasons cards.
        similarVideosCard1 = (CardView) similarVideosView1.findViewById(R.id.cvOtherSeasonsInfo);
        similarVideosCard1.setOnClickListener(this);
        similarVideosCard2 = (CardView) similarVideosView2.findViewById(R.id.cvOtherSeasonsInfo);
        similarVideosCard2.setOnClickListener(this);
        similarVideosCard3 = (CardView) similarVideosView3.findViewById(R.id.cvOtherSeasonsInfo);
        similarVideosCard3.setOnClickListener(this);
        rupeeTag =(TextView)rootView.findViewById(R.id.txtRupeeTag);
        similarVideosRating1 = (RatingBar) similarVideosView1.findViewById(R.id.ratingBarsSeries);
        similarVideosRating2 = (RatingBar) similarVideosView2.findViewById(R.id.ratingBarsSeries);
        similarVideosRating3 = (RatingBar) similarVideosView3.findViewById(R.id.ratingBarsSeries);
        similarVideosBannerPlay1 = (ImageView) similarVideosView1.findViewById(R.id.ivBannerPlayCard);
        similarVideosBannerPlay1.setOnClickListener(this);
        similarVideosBannerPlay2 = (ImageView) similarVideosView2.findViewById(R.id.ivBannerPlayCard);
        similarVideosBannerPlay2.setOnClickListener(this);
        similarVideosBannerPlay3 = (ImageView) similarVideosView3.findViewById(R.id.ivBannerPlayCard);
        similarVideosBannerPlay3.setOnClickListener(this);

        //Similar Videos Ad views
        similarVideosAdImage1 = (ImageView) similarVideosView1.findViewById(R.id.imgvwAd);
        similarVideosAdTitle1 = (TextView) similarVideosView1.findViewById(R.id.txtAdTitle);
        similarVideosAdCard1 = (CardView) similarVideosView1.findViewById(R.id.cvAdView);
        similarVideosAdView1 = (RelativeLayout) similarVideosView1.findViewById(R.id.rlAdView);
        similarVideosAdMedia1 = (RelativeLayout) similarVideosView1.findViewById(R.id.rlAdMediaView);
        similarVideosAdSubtitle1 = (TextView) similarVideosView1.findViewById(R.id.txtAdSubTitle);

        similarVideosAdImage2 = (ImageView) similarVideosView2.findViewById(R.id.imgvwAd);
        similarVideosAdTitle2 = (TextView) similarVideosView2.findViewById(R.id.txtAdTitle);
        similarVideosAdCard2 = (CardView) similarVideosView2.findViewById(R.id.cvAdView);
        similarVideosAdView2 = (RelativeLayout) similarVideosView2.findViewById(R.id.rlAdView);
        similarVideosAdMedia2 = (RelativeLayout) similarVideosView2.findViewById(R.id.rlAdMediaView);
        similarVideosAdSubtitle2 = (TextView) similarVideosView2.findViewById(R.id.txtAdSubTitle);

        similarVideosAdImage3 = (ImageView) similarVideosView3.findViewById(R.id.imgvwAd);
        similarVideosAdTitle3 = (TextView) similarVideosView3.findViewById(R.id.txtAdTitle);
        similarVideosAdCard3 = (CardView) similarVideosView3.findViewById(R.id.cvAdView);
        similarVideosAdView3 = (RelativeLayout) similarVideosView3.findViewById(R.id.rlAdView);
        similarVideosAdMedia3 = (RelativeLayout) similarVideosView3.findViewById(R.id.rlAdMediaView);
        similarVideosAdSubtitle3 = (TextView) similarVideosView3.findViewById(R.id.txtAdSubTitle);


        // Play stays disabled until onDetailLoaded enables it, so a pack cannot be played before
        // its details have been applied.
        setPlayEnabled(false);
        // This first bind uses whatever the passed-in pack already holds. onDetailLoaded and
        // onTaskResult bind again after loading.
        loadImage(topImage, contentPack.getThumbnail(), R.drawable.videos_scalable);
        loadImage(seriesLogo, contentPack.getSummary(), R.drawable.videos_scalable);
        otherSeasonsCardImage1.setImageResource(R.drawable.videos_scalable);
        otherSeasonsCardImage2.setImageResource(R.drawable.videos_scalable);
        otherSeasonsCardImage3.setImageResource(R.drawable.videos_scalable);
        mainRating = (RatingBar) rootView.findViewById(R.id.ratingMain);
        resources = FragmentUtils.getActivity(this).getResources();
        seriesProgress = (ProgressBar) rootView.findViewById(R.id.progressSeriesContent);
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the read-more link and keeps the paint flags
        // that are already set.
        readMoreText.setPaintFlags(readMoreText.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        tagImageContainer = rootView.findViewById(R.id.llImgvwContainer);
        tagImage = (ImageView) rootView.findViewById(R.id.ivTagImage);
        tagImage.setOnClickListener(this);
        tagName = (TextView)rootView.findViewById(R.id.tvTagName);
        tagName.setTextColor(ContextCompat.getColor(FragmentUtils.getActivity(this), R.color.white));
        // The header, the tags and all three rows are bound from the initial pack. Rows whose
        // lists are empty are hidden until ConfirmTask refills them.
        bindHeader();
        bindTags();

        bindOtherSeasons();
        bindPopularEpisodes();
        bindSimilarVideos();
        Activity activity = FragmentUtils.getActivity(this);
        // The shared toolbar starts transparent so the top image shows through. The scroll
        // listener below colours it once the image has scrolled out of view.
        View toolbar = activity.findViewById(R.id.appToolBar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        HostActivity host = (HostActivity) FragmentUtils.getActivity(this);
        host.setTitle("");

        seriesScroll = (ScrollView) rootView.findViewById(R.id.svSeriesDetails);
        final int statusBarHeight;
        // On Lollipop and later the status bar height is part of the scroll threshold; on older
        // versions zero is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = DeviceUtils.getStatusBarHeight(FragmentUtils.getActivity(this).getResources());
        } else {
            statusBarHeight = 0;
        }
        // Runs on every scroll change of the tree and switches the host toolbar to one of two
        // states each time.
        seriesScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                HostActivity host = (HostActivity) FragmentUtils.getActivity(SeriesDetailsFragment.this);
                // The threshold is the top image container height minus the toolbar height minus
                // statusBarHeight. For example, with 300, 56 and 24 px it is 220: a scrollY of 221
                // shows the coloured, elevated toolbar, and 220 or less restores the hidden one.
                if (seriesScroll.getScrollY() > FragmentUtils.getActivity(SeriesDetailsFragment.this).getResources().getDimensionPixelSize(R.dimen.rlTopImgContainer_height_game_details) - FragmentUtils.getActivity(SeriesDetailsFragment.this).getResources().getDimensionPixelSize(R.dimen.tool_bar_height) - statusBarHeight) {
                    host.setToolbarColor(ContextCompat.getColor(FragmentUtils.getActivity(SeriesDetailsFragment.this), R.color.washed_red));
                    host.showToolbar();
                    host.setToolbarElevated(true);

                } else {
                    // Below the threshold the toolbar loses its elevation, colour, icons and title
                    // and is hidden, so scrolling back up restores the transparent header.
                    host.setToolbarElevated(false);
                    host.setToolbarColor(0);
                    host.hideToolbar();
                    host.hideToolbarIcons();
                    host.setTitle("");


                }
            }
        });

        // When the pack already has a non-empty subtitle, the loading bar is hidden at once,
        // because bindHeader has already filled the description from that value.
        if (contentPack != null && contentPack.getSubtitle() != null && !contentPack.getSubtitle().equals("")) {
            hideLoadingBar();
        }

        // The ad views are looked up last. onDetailLoaded uses them, and it is first reached
        // through onActivityCreated, which runs after this method has returned.
        bannerAdLayout = (RelativeLayout) rootView.findViewById(R.id.rlBannerAd);
        bannerAd = (VmaxAdView) rootView.findViewById(R.id.wv_adview);
        dummyAdView = rootView.findViewById(R.id.vwDummyAd);
        detailAdContainer = (LinearLayout) rootView.findViewById(R.id.llDetailAdview);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each entry in the app's pending payments map starts a SendStringTask with the entry's
        // value and integer key and this fragment as callback. An empty map starts none.
        if (!FragmentUtils.getApp(this).getPayments().isEmpty()) {
            Map<Integer, String> pendingPayments = FragmentUtils.getApp(this).getPayments();
            if (pendingPayments.containsKey(contentPack.getFileId())) {
                hasMatchingEntry = true;
            }
            for (Map.Entry<Integer,String> entry : pendingPayments.entrySet()) {
                AsyncTaskRunner.executeTask(new SendStringTask(FragmentUtils.getApp(this), entry.getValue(), this, entry.getKey()), new String[0]);

            }
        }
        // loadDetails either starts the detail request or, when detailLoaded is already true,
        // applies the details immediately.
        loadDetails();

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            // Cards from all three rows arrive here. The MediaItem comes from the tag that
            // bindOtherSeasons, bindPopularEpisodes or bindSimilarVideos stored on the card.
            case R.id.cvOtherSeasonsInfo:
            case R.id.cvPopularEpisodesInfo:
                MediaItem contentItem = (MediaItem) view.getTag();
                // Exclusive items are played straight away and the method returns: VIEW_TYPE_4
                // goes to YoutubePlayerActivity, VIEW_TYPE_5 to PlayerActivity only if the stored
                // geolocation country equals "India" ignoring case (otherwise a location toast is
                // shown), and any other type to VideoPlayerActivity.
                if (contentItem.exclusive) {
                    if (contentItem.episode == MediaItem.VIEW_TYPE_4) {
                        startYoutubePlayer(contentItem);
                    } else if (contentItem.episode == MediaItem.VIEW_TYPE_5) {
                        if (UserPrefs.getInstance(ChillX.getInstance()).getGeoLocation().country.equalsIgnoreCase("India")) {
                            startPlayer(contentItem);
                        } else {
                            Toast.makeText(FragmentUtils.getApp(this), FragmentUtils.getActivity(this).getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startVideoPlayer(contentItem);
                    }
                    return;

                }

                // Non-exclusive items open a details screen instead: the pack details activity for
                // a ResultGroup, otherwise DetailsActivity, with the item under "record" in both
                // cases.
                if (contentItem instanceof ResultGroup) {
                    intent = new Intent(FragmentUtils.getActivity(this), ContentPackDetailsActivity.class);
                    bundle = new Bundle();

                } else {
                    intent = new Intent(FragmentUtils.getActivity(this), DetailsActivity.class);
                    bundle = new Bundle();

                }


                bundle.putSerializable("record",contentItem);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.imgvwShareSeries:
                // The plain ACTION_SEND intent needs some app that accepts text/plain. If there is
                // none, the ActivityNotFoundException is turned into a toast.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The pack's description is used as the subject and is also formatted into the
                    // body by buildShareText.
                    String shareSubject = contentPack.getDescription();
                    String shareBody = buildShareText();
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(sharingIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FragmentUtils.getActivity(this), "No application found to send message", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgvwWhatsappShare:


                // The share body is the same text the generic share button uses.
                String shareBody = buildShareText();

                // getPackageInfo throws NameNotFoundException when the package is missing, which
                // skips setPackage and startActivity and leads to the not-installed toast.
                PackageManager pm = FragmentUtils.getActivity(this).getPackageManager();
                try {

                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");

                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    waIntent.setPackage("com.whatsapp");

                    waIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(waIntent);

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(FragmentUtils.getActivity(this), resources.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.imgvwShop:
                // A purchase or login flow starts only for a selected pack; otherwise the click
                // does nothing.
                if (contentPack.isSelected()) {
                    openPurchaseOrLogin(contentPack);
                }
                break;
            case R.id.ivBannerPlay:
            case R.id.llSeriesDetailsPlay:
                // The play is logged before routing, even when routing ends in the router
                // screen.
                likeManager.recordPlay(contentPack);
                if (!contentPack.isPremium()) {
                    // A non-premium favorite pack with an ad type goes through the router fragment
                    // (ad first, then play). This needs ContentPackDetailsActivity as host.
                    if (contentPack.getAdType() != MediaItem.AdType.NoAd && contentPack.isFavorite()) {
                        ((ContentPackDetailsActivity) FragmentUtils.getActivity(this)).showRecordRouter(contentPack);
                    } else {
                        onPlayClicked();
                    }
                } else {
                    // Premium packs go straight to onPlayClicked. Its purchase branch requires a
                    // non-premium pack, so for them it always picks a player by episode type.
                    onPlayClicked();
                }
                break;
            case R.id.ivTagImage:
                // After toggleLike has run, updateLikeCount rewrites the count text from the pack.
                likeManager.toggleLike(contentPack, tagImage, R.drawable.like_detail, R.drawable.greylike, tagName);
                updateLikeCount();
                break;
            case R.id.txtReadmore:
                // Unlimited lines and no ellipsis show the whole description; the up button is
                // then shown so it can be collapsed again.
                description.setMaxLines(Integer.MAX_VALUE);
                description.setEllipsize(null);
                readMoreExpanded = true;
                upButton.setVisibility(View.VISIBLE);
                readMoreText.setVisibility(View.GONE);
                break;
            case R.id.imgvwUp:
                // Collapsing goes back to three lines, the same count that the layout listener in
                // onDetailLoaded compares against.
                description.setMaxLines(3);
                description.setEllipsize(TextUtils.TruncateAt.END);
                upButton.setVisibility(View.GONE);
                readMoreText.setVisibility(View.VISIBLE);
                break;
            case R.id.btnMoreOSDetails:
                com.c.a.a.a_2.c().a(new com.c.a.a.l("See More Clicked"));
                // The first item of the first list decides in openMoreActivity whether the list
                // opens as packs or as a category, so that list must hold at least one item when
                // this button is pressed.
                ItemList itemList_os = contentPack.firstItem();
                openMoreActivity(itemList_os.getItem(0), itemList_os.title);
                break;
            case R.id.btnMorePEDetails:
                com.c.a.a.a_2.c().a(new com.c.a.a.l("See More Clicked"));
                // As for the first list: item 0 of the second list sets the call type and the
                // list's title becomes the subtitle.
                ItemList itemList_pe = contentPack.secondItem();
                openMoreActivity(itemList_pe.getItem(0), itemList_pe.title);
                break;
            case R.id.btnMoreSVDetails:
                com.c.a.a.a_2.c().a(new com.c.a.a.l("See More Clicked"));
                // As for the first list: item 0 of the third list sets the call type and the
                // list's title becomes the subtitle.
                ItemList itemList_sv = contentPack.thirdItem();
                openMoreActivity(itemList_sv.getItem(0), itemList_sv.title);
                break;

        }
    }

    @Override
    public final void onTaskResult(Object[] result) {
        hideLoadingBar();

        // Check which type of request this was.
        if (result[1].toString().equals(ItemCheckTask.class.getSimpleName())) {
            if (contentPack != null) {
                // Details are applied only while a pack is present. detailLoaded is set
                // afterwards, so a later recreation skips the request.
                onDetailLoaded();
                detailLoaded = true;
            }
        } else if (result[1].toString().equals(ConfirmTask.class.getSimpleName())) {
            // The three rows are rebound by reading the pack's lists again, and the small progress
            // indicator shown by loadOtherContent is hidden.
            seriesProgress.setVisibility(View.GONE);
            bindOtherSeasons();
            bindPopularEpisodes();
            bindSimilarVideos();
        }
    }

    /**
     * Applies loaded details in order: picks the banner ad, rebinds header and tags, requests row
     * content when a list is empty, adds the read-more check and enables play. Runs from
     * onTaskResult, or directly from loadDetails when detailLoaded is already true.
     */
    private void onDetailLoaded() {
        // A pack with no ad type or a null posterUrl hides all three ad containers. Otherwise
        // posterUrl is the value both ad branches below receive.
        if ((contentPack.videoAd == MediaItem.AdType.NoAd) || (contentPack.posterUrl == null)) {
            bannerAdLayout.setVisibility(View.GONE);
            dummyAdView.setVisibility(View.GONE);
            detailAdContainer.setVisibility(View.GONE);
        } else {
            if (contentPack.videoAd == MediaItem.AdType.Google_Banner) {
                // The Google_Banner type hands the container, posterUrl and the dummy view to
                // InterstitialAdManager; nothing else in this method touches those views for that
                // type.
                new InterstitialAdManager(FragmentUtils.getActivity(this), detailAdContainer, contentPack.posterUrl, dummyAdView);
            } else {
                VmaxAdWrapper vmaxAdWrapper = new VmaxAdWrapper(FragmentUtils.getActivity(this), contentPack.posterUrl);
                // The layout's banner view is removed and the wrapper's banner view is added in
                // its place, and bannerAd now refers to the new view.
                bannerAdLayout.removeView(bannerAd);
                bannerAd = vmaxAdWrapper.bannerView;
                bannerAd.showAd();
                bannerAdLayout.addView(bannerAd);
                // On error or close, the banner layout and dummy view are hidden and the host's
                // action layout bottom margin goes back to the normal shift. While the ad is
                // showing, the margin is set to the raised shift a few steps below.
                bannerAd.setAdListener(new VmaxAdListener() {
                    @Override
                    public void onAdReady(VmaxAdView view) {

                    }

                    @Override
                    public void onAdError(VmaxAdError vmaxAdError) {

                        bannerAdLayout.setVisibility(View.GONE);
                        dummyAdView.setVisibility(View.GONE);

                        HostActivity hostActivity = (HostActivity) FragmentUtils.getActivity(SeriesDetailsFragment.this);
                        hostActivity.setActionLayoutBottomMargin(FragmentUtils.getActivity(SeriesDetailsFragment.this).getResources().getDimensionPixelSize(R.dimen.nav_buttons_shift_range_normal));
                    }

                    @Override
                    public void onAdClose() {
                        bannerAdLayout.setVisibility(View.GONE);
                        dummyAdView.setVisibility(View.GONE);
                        HostActivity hostActivity = (HostActivity) FragmentUtils.getActivity(SeriesDetailsFragment.this);
                        hostActivity.setActionLayoutBottomMargin(FragmentUtils.getActivity(SeriesDetailsFragment.this).getResources().getDimensionPixelSize(R.dimen.nav_buttons_shift_range_normal));
                    }

                    @Override
                    public void onAdMediaEnd(boolean b, long l) {

                    }
                });

                // The banner is made visible and the host's action layout is moved up as soon as
                // the ad is requested, before any listener callback arrives.
                bannerAdLayout.setVisibility(View.VISIBLE);
                dummyAdView.setVisibility(View.VISIBLE);
                HostActivity hostActivity = (HostActivity) FragmentUtils.getActivity(this);
                hostActivity.setActionLayoutBottomMargin(FragmentUtils.getActivity(this).getResources().getDimensionPixelSize(R.dimen.nav_buttons_shift_range_up));
            }
        }

        bindHeader();
        bindTags();
        // ConfirmTask is requested when any one of the three lists is empty. For example, lists of
        // 3, 0 and 5 items start it; lists of 3, 2 and 5 do not.
        if (contentPack.firstItem().isEmpty() || contentPack.secondItem().isEmpty() || contentPack.thirdItem().isEmpty()) {
            loadOtherContent();
        }

        // Runs after every layout pass. A null layout means the text has not been measured yet, so
        // nothing changes. Once measured, five lines keep the read-more link and two lines hide
        // it; after the user has expanded the text, the link is left as it is.
        description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(description.getLayout()!=null) {
                    if((description.getLayout().getLineCount() > 3) || readMoreExpanded) {

                    } else {
                        readMoreText.setVisibility(View.GONE);

                    }
                }
            }
        });
        // Play is enabled only here, so it stays off until details have been applied once.
        setPlayEnabled(true);
        // Favorite packs ask the host to load an ad, which requires ContentPackDetailsActivity as
        // host.
        if (contentPack.isFavorite()) {
            ((ContentPackDetailsActivity) FragmentUtils.getActivity(this)).loadAd(contentPack);
        }
    }




    /**
     * Passes only the item under "record". Unlike the other two player starters, it adds no
     * isPlaydirect flag.
     */
    private void startPlayer(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", mediaItem);
        Intent intent=new Intent(FragmentUtils.getActivity(this),PlayerActivity.class);
        intent.putExtras(bundle);
        FragmentUtils.getActivity(this).startActivity(intent);
    }

    /**
     * isPlaydirect carries the item's exclusive flag to YoutubePlayerActivity.
     */
    private void startYoutubePlayer(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", mediaItem);
        bundle.putBoolean("isPlaydirect", mediaItem.exclusive);
        Intent intent=new Intent(FragmentUtils.getActivity(this),YoutubePlayerActivity.class);
        intent.putExtras(bundle);
        FragmentUtils.getActivity(this).startActivity(intent);
    }

    /**
     * Same extras as the YouTube starter, but started through the fragment's startActivity rather
     * than the activity's.
     */
    private void startVideoPlayer(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", mediaItem);
        bundle.putBoolean("isPlaydirect", mediaItem.exclusive);
        Intent intent=new Intent(FragmentUtils.getActivity(this),VideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * The top image gets special handling: its placeholder goes into the separate placeholder view
     * behind it, and Picasso loads without a placeholder so that view shows until the image
     * arrives. On error, Picasso puts the placeholder into the target. Other targets show the
     * placeholder while loading, and with a null or empty URL they get the placeholder directly.
     */
    private void loadImage(ImageView target, String url, int placeholder) {
        if (target == topImage) {
            topPlaceholderImage.setImageResource(placeholder);
            // With a null or empty URL the top image itself is left untouched, and only the
            // placeholder view shows.
            if (url != null && !url.isEmpty()) {
                com.squareup.picasso.Picasso.with(FragmentUtils.getApp(this)).load(url).noPlaceholder().error(placeholder).into(target, null);
            }
        } else {
            if (url != null && !url.isEmpty()) {
                com.squareup.picasso.Picasso.with(FragmentUtils.getApp(this)).load(url).placeholder(placeholder).error(placeholder).into(target, null);
            } else {
                target.setImageResource(placeholder);
            }
        }
    }
    /**
     * Each call logs a download with the label "ContentPackDetails," plus the pack's genre,
     * including the repeat calls from onResume. It then starts the detail request, or binds
     * directly when the details were already applied.
     */
    public final void loadDetails() {
        new UserActionLogger(app).recordDownload(contentPack,"ContentPackDetails," + contentPack.genre);
        if (!detailLoaded) {
            // Showing the bar sits in a try block, so a failure there does not stop the request
            // from starting.
            try {
                loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            // The task reports to onTaskResult with its own class name, which routes the result to
            // onDetailLoaded.
            detailTask = new ItemCheckTask(FragmentUtils.getApp(this), contentPack, this);
            AsyncTaskRunner.executeTask(detailTask, new Void[0]);
        } else {
            onDetailLoaded();
        }

    }

    /**
     * Shows the small progress indicator that the bind methods and onTaskResult hide again, then
     * starts ConfirmTask with this pack.
     */
    private void loadOtherContent() {
        seriesProgress.setVisibility(View.VISIBLE);

        otherContentTask = new ConfirmTask(FragmentUtils.getApp(this), this, contentPack);
        AsyncTaskRunner.executeTask(otherContentTask, new String[0]);
    }

    private void hideLoadingBar() {
        // Any exception while hiding the bar is swallowed, so onTaskResult always continues to its
        // bind steps.
        try {
            loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Writes the count only when it is above zero; at zero, tagName keeps its previous text. For
     * example, a count of 7 becomes "7", a space, then the likes string.
     */
    private void updateLikeCount() {
        if (contentPack.getLikesForUser(FragmentUtils.getApp(this)) > 0) {
            tagName.setText(contentPack.getLikesForUser(FragmentUtils.getApp(this)) + " " + resources.getString(R.string.likes));

        }
    }

    /**
     * Concatenates the share message formatted with the pack's description, a details link
     * carrying the file id as cid and the pack type's value as isPack, and the share-via message
     * formatted with a download link. For example, file id 42 and pack value 1 give
     * "cid=42&isPack=1".
     */
    private String buildShareText() {
        return resources.getString(R.string.share_content_message, contentPack.getDescription()) + "http://www.video.example/contentpackdetails.aspx?cid=" + contentPack.getFileId() + "&isPack=" + contentPack.getPackType().value + resources.getString(R.string.share_via_message, "http://link.example/download");
    }

    /**
     * The layout and the banner play image both start playback, so both are switched together.
     */
    private void setPlayEnabled(boolean enabled) {
        seriesPlayLayout.setEnabled(enabled);
        bannerPlayImage.setEnabled(enabled);
    }

    /**
     * Fills the first row from the pack's first list. The header text is always set, the more
     * button is only ever turned on here, and the row is hidden when the list is empty.
     */
    private void bindOtherSeasons() {

        otherSeasonsHeader.setText(contentPack.firstItem().title);
        if (contentPack.firstItem().hasMore) {
            moreOsButton.setVisibility(View.VISIBLE);
        }

        // A non-empty list also hides the small progress indicator, so whichever row binds content
        // first removes it.
        if (contentPack.firstItem().getItemCount() > 0) {
            seriesProgress.setVisibility(View.GONE);
            otherSeasonsContainer.setVisibility(View.VISIBLE);
            // When the first item is a pack rather than a single video, the series marker on the
            // header is shown.
            if (contentPack.firstItem().getItem(0) instanceof ResultGroup) {
                homeTagSeries.setVisibility(View.VISIBLE);
            }
            MediaItem item;

           // Counts of three or more enter default and fall through cases 2 and 1, so slots are
           // filled from the third down to the first, and only items 0 to 2 are ever shown. For
           // example, five items bind items 2, 1 and 0; a single item goes straight to case 1.
           switch (contentPack.firstItem().getItemCount()) {
               default:
                   otherSeasonsView3.setVisibility(View.VISIBLE);

                   item = contentPack.firstItem().getItem(2);
                   bindCard(otherSeasonsCardImage3, otherSeasonsTitle3, otherSeasonsSubtitle3, otherSeasonsRating3, otherSeasonsBannerPlay3, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(), item.exclusive);
                   // An item with an interstitial ad type and a non-null slug gets a native ad
                   // card. The regular card's visibility is then left to loadNativeAd's ready
                   // callback; otherwise the regular card is shown and the ad card hidden.
                   if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                       loadNativeAd(otherSeasonsAdCard3, otherSeasonsCard3, item.slug);
                   } else {
                       otherSeasonsCard3.setVisibility(View.VISIBLE);
                       otherSeasonsAdCard3.setVisibility(View.GONE);
                   }

                   // The item is stored on the card so onClick can read it back.
                   otherSeasonsCard3.setTag(item);
               case 2:
                   // With exactly two items the third slot is made INVISIBLE rather than GONE, so
                   // the row keeps its width. Slots that are bound are set back to VISIBLE on a
                   // later, longer bind.
                   if (contentPack.firstItem().getItemCount() == 2) {
                       otherSeasonsView3.setVisibility(View.INVISIBLE);

                   }
                   otherSeasonsView2.setVisibility(View.VISIBLE);
                   item = contentPack.firstItem().getItem(1);
                   bindCard(otherSeasonsCardImage2, otherSeasonsTitle2, otherSeasonsSubtitle2, otherSeasonsRating2, otherSeasonsBannerPlay2, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(), item.exclusive);
                   if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                       loadNativeAd(otherSeasonsAdCard2, otherSeasonsCard2, item.slug);
                   } else {
                       otherSeasonsCard2.setVisibility(View.VISIBLE);
                       otherSeasonsAdCard2.setVisibility(View.GONE);
                   }
                   otherSeasonsCard2.setTag(item);

               case 1:
                   // With exactly one item, slots two and three are made INVISIBLE so the single
                   // card keeps its position in the row.
                   if (contentPack.firstItem().getItemCount() == 1) {
                       otherSeasonsView2.setVisibility(View.INVISIBLE);
                       otherSeasonsView3.setVisibility(View.INVISIBLE);

                   }
                   item = contentPack.firstItem().getItem(0);
                   bindCard(otherSeasonsCardImage1, otherSeasonsTitle1, otherSeasonsSubtitle1, otherSeasonsRating1, otherSeasonsBannerPlay1, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(), item.exclusive);
                   if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                       loadNativeAd(otherSeasonsAdCard1, otherSeasonsCard1, item.slug);
                   } else {
                       otherSeasonsCard1.setVisibility(View.VISIBLE);
                       otherSeasonsAdCard1.setVisibility(View.GONE);
                   }
                   otherSeasonsCard1.setTag(item);
                   break;

           }

        } else {
            // An empty first list hides the whole section, although its header text and more
            // button were already set above.
            otherSeasonsContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Same slot logic as bindOtherSeasons, applied to the pack's third list, with homeTagSv as the
     * pack marker.
     */
    private void bindSimilarVideos() {

        similarVideosHeader.setText(contentPack.thirdItem().title);
        if (contentPack.thirdItem().hasMore) {
            moreSvButton.setVisibility(View.VISIBLE);
        }

        if (contentPack.thirdItem().getItemCount() > 0) {
            seriesProgress.setVisibility(View.GONE);
            similarVideosContainer.setVisibility(View.VISIBLE);
            if (contentPack.thirdItem().getItem(0) instanceof ResultGroup) {
                homeTagSv.setVisibility(View.VISIBLE);
            }
            MediaItem item;

            // As in the first row: three or more items bind slots three, two and one; two items
            // hide slot three; one item hides slots two and three.
            switch (contentPack.thirdItem().getItemCount()) {
                default:
                    similarVideosView3.setVisibility(View.VISIBLE);
                    item = contentPack.thirdItem().getItem(2);
                    bindCard(similarVideosCardImage3, similarVideosTitle3, similarVideosSubtitle3, similarVideosRating3, similarVideosBannerPlay3, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(similarVideosAdCard3, similarVideosCard3, item.slug);
                    } else {
                        similarVideosCard3.setVisibility(View.VISIBLE);
                        similarVideosAdCard3.setVisibility(View.GONE);
                    }
                    similarVideosCard3.setTag(item);
                case 2:
                    if (contentPack.thirdItem().getItemCount() == 2) {
                        similarVideosView3.setVisibility(View.INVISIBLE);
                    }
                    similarVideosView2.setVisibility(View.VISIBLE);
                    item = contentPack.thirdItem().getItem(1);
                    bindCard(similarVideosCardImage2, similarVideosTitle2, similarVideosSubtitle2, similarVideosRating2, similarVideosBannerPlay2, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(similarVideosAdCard2, similarVideosCard2, item.slug);
                    } else {
                        similarVideosCard2.setVisibility(View.VISIBLE);
                        similarVideosAdCard2.setVisibility(View.GONE);
                    }
                    similarVideosCard2.setTag(item);
                case 1:
                    if (contentPack.thirdItem().getItemCount() == 1) {
                        similarVideosView2.setVisibility(View.INVISIBLE);

                        similarVideosView3.setVisibility(View.INVISIBLE);

                    }
                    item = contentPack.thirdItem().getItem(0);
                    bindCard(similarVideosCardImage1, similarVideosTitle1, similarVideosSubtitle1, similarVideosRating1, similarVideosBannerPlay1, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(similarVideosAdCard1, similarVideosCard1, item.slug);
                    } else {
                        similarVideosCard1.setVisibility(View.VISIBLE);
                        similarVideosAdCard1.setVisibility(View.GONE);
                    }
                    similarVideosCard1.setTag(item);
                    break;

            }

        } else {
            // An empty third list hides the whole section.
            similarVideosContainer.setVisibility(View.GONE);
        }


    }

    /**
     * Same slot logic as bindOtherSeasons, applied to the pack's second list; this row has no pack
     * marker.
     */
    private void bindPopularEpisodes() {

        popularEpisodesHeader.setText(contentPack.secondItem().title);
        if (contentPack.secondItem().hasMore) {
            morePeButton.setVisibility(View.VISIBLE);
        }

        if (contentPack.secondItem().getItemCount() > 0) {
            seriesProgress.setVisibility(View.GONE);
            popularEpisodesContainer.setVisibility(View.VISIBLE);
            MediaItem item;

            switch (contentPack.secondItem().getItemCount()) {
                default:
                    popularEpisodesView3.setVisibility(View.VISIBLE);
                    item = contentPack.secondItem().getItem(2);
                    // The rating goes into a new RatingBar that is never added to the layout, so
                    // popular-episode cards show no rating.
                    bindCard(popularEpisodesCardImage3, popularEpisodesTitle3, popularEpisodesSubtitle3, new RatingBar(FragmentUtils.getActivity(this)), popularEpisodesBannerPlay3, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(popularEpisodesAdCard3, popularEpisodesCard3, item.slug);
                    } else {
                        popularEpisodesCard3.setVisibility(View.VISIBLE);
                        popularEpisodesAdCard3.setVisibility(View.GONE);
                    }
                    popularEpisodesCard3.setTag(item);
                case 2:
                    if (contentPack.secondItem().getItemCount() == 2) {
                        popularEpisodesView3.setVisibility(View.INVISIBLE);
                    }
                    popularEpisodesView2.setVisibility(View.VISIBLE);
                    item = contentPack.secondItem().getItem(1);
                    bindCard(popularEpisodesCardImage2, popularEpisodesTitle2, popularEpisodesSubtitle2, new RatingBar(FragmentUtils.getActivity(this)), popularEpisodesBannerPlay2, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(popularEpisodesAdCard2, popularEpisodesCard2, item.slug);
                    } else {
                        popularEpisodesCard2.setVisibility(View.VISIBLE);
                        popularEpisodesAdCard2.setVisibility(View.GONE);
                    }
                    popularEpisodesCard2.setTag(item);
                case 1:
                    if (contentPack.secondItem().getItemCount() == 1) {
                        popularEpisodesView2.setVisibility(View.INVISIBLE);
                        popularEpisodesView3.setVisibility(View.INVISIBLE);
                    }
                    item = contentPack.secondItem().getItem(0);
                    bindCard(popularEpisodesCardImage1, popularEpisodesTitle1, popularEpisodesSubtitle1, new RatingBar(FragmentUtils.getActivity(this)), popularEpisodesBannerPlay1, item.getRating(), item.getReleaseDate(), item.getDescription(), item.getSubtitle(),item.exclusive);
                    if (item.interstitialAd != MediaItem.AdType.NoAd && item.slug !=null) {
                        loadNativeAd(popularEpisodesAdCard1, popularEpisodesCard1, item.slug);
                    } else {
                        popularEpisodesCard1.setVisibility(View.VISIBLE);
                        popularEpisodesAdCard1.setVisibility(View.GONE);
                    }
                    popularEpisodesCard1.setTag(item);
                    break;
            }

        } else {
            // An empty second list hides the whole section.
            popularEpisodesContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Fills one card. The image loads from the seventh argument, where callers pass the item's
     * getReleaseDate value. The title shows the eighth, which callers fill from getDescription,
     * and the subtitle the ninth, from getSubtitle. The rating bar gets the rating, and the play
     * prompt shows only for exclusive items.
     */
    private void bindCard(ImageView cardImage, TextView title, TextView subtitle, RatingBar ratings, ImageView playPrompt, float rating, String reldate, String releaseDate, String descr, boolean exclusive) {

        // Each call, whatever row it binds, shows all three similar-videos rating bars and hides
        // all three similar-videos subtitles, so those subtitles stay hidden once any card has
        // been bound.
        similarVideosRating1.setVisibility(View.VISIBLE);
        similarVideosRating2.setVisibility(View.VISIBLE);
        similarVideosRating3.setVisibility(View.VISIBLE);
        similarVideosSubtitle1.setVisibility(View.GONE);
        similarVideosSubtitle2.setVisibility(View.GONE);
        similarVideosSubtitle3.setVisibility(View.GONE);
        if (exclusive) {
            playPrompt.setVisibility(View.VISIBLE);
        } else {
            playPrompt.setVisibility(View.GONE);
        }
        title.setText(releaseDate);
        subtitle.setText(descr);
        ratings.setRating(rating);
        // The card placeholder appears while loading and also when the image value is null or
        // empty.
        loadImage(cardImage, reldate, R.drawable.videos_scalable);

    }


    @Override
    public final void onResume() {
        super.onResume();

        // The host must be a HostActivity; its left navigation selection is refreshed each time
        // the fragment resumes.
        HostActivity host = (HostActivity) getActivity();
        host.updateLeftNavSelection();

        // An empty tags list counts as details not yet loaded. A new detail request starts only if
        // none exists or the last one has finished, so a running request is never duplicated.
        if (contentPack.tags.isEmpty()) {
            if (detailTask == null || detailTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadDetails();
            }
        }else {
            // With tags present, a finished detail request and an empty second list trigger
            // ConfirmTask, again only when no other-content task is still running.
            if (detailTask != null && detailTask.getStatus() == AsyncTask.Status.FINISHED && contentPack.secondItem().items.isEmpty()) {
                if (otherContentTask == null || otherContentTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadOtherContent();
                }
            }
        }
        // The result of setLikedIcon decides whether the like text turns blue; the count is then
        // refreshed either way.
        if (likeManager.setLikedIcon(contentPack.getFileId(), tagImage, R.drawable.like_detail, R.drawable.greylike)) {
            tagName.setTextColor(ContextCompat.getColor(FragmentUtils.getApp(this), R.color.detail_like_blue));
        }
        updateLikeCount();

    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the same two keys that onCreate reads back, so the pack and the loaded flag
        // survive recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("record", contentPack);
        savedInstanceState.putBoolean("isDetailCallSuccessfull", detailLoaded);
    }

    /**
     * Copies pack fields into the header: getDescription to the title, getSubtitle to both the
     * seasons line and the description, getCast to the length line, getRating to the main rating,
     * and getImdbId to the price text. toolbarName is recomputed from the sort index as in
     * onCreate.
     */
    private void bindHeader() {

        toolbarName = MediaItem.ContentCategory.fromId(contentPack.getSortIndex()).getSingularTitle(FragmentUtils.getApp(this));

        contentPackTitle.setText(contentPack.getDescription());
        numberOfSeasons.setText(contentPack.getSubtitle());
        seriesLength.setText(contentPack.getCast());

        mainRating.setRating(contentPack.getRating());
        description.setText(contentPack.getSubtitle());

        priceText.setText(contentPack.getImdbId());

    }

    /**
     * Clears the activity title, reloads the top image and logo, refreshes the like count, shows
     * the description container for new releases, and adds one chip per comment in the pack.
     */
    private void bindTags() {

        Activity activity = FragmentUtils.getActivity(this);
        activity.setTitle("");

        loadImage(topImage, contentPack.getThumbnail(), R.drawable.videos_scalable);
        loadImage(seriesLogo, contentPack.getSummary(), R.drawable.videos_scalable);

        updateLikeCount();
        if (contentPack.isNewRelease()) {
            gameDescriptionContainer.setVisibility(View.VISIBLE);
        }
        final ArrayList<Comment> tags = contentPack.comments;
        final ViewGroup tagItemsContainer = (ViewGroup) tagImageContainer;
        // Because of this check, chips are added on the first pass only; later binds keep that
        // first set even if the pack's comments change.
        if (tagItemsContainer.getChildCount() > 1) {
            // Tag views were already added
            return;

        } else {

            // An empty comments list adds no chips.
            for(int i = 0; i < tags.size(); i++) {
                final Comment tag = tags.get(i);

                View view = LayoutInflater.from(FragmentUtils.getActivity(this)).inflate(R.layout.tag_item, null);
                // The inflated chips get ids 1 to n in list order; for example, three tags get ids
                // 1, 2 and 3.
                view.setId(i+1);
                tagItemsContainer.addView(view);
                final TextView txtCategory = (TextView) view.findViewById(R.id.tvTagName);
                txtCategory.setText(tag.name);
                final CircleImageView imageView = (CircleImageView)view.findViewById(R.id.ivTagImage);
                loadImage(imageView, tag.imageUrl, R.drawable.wallpapers_scalable);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tagKeyWord;
                        // The search keyword is the tag name when the language setting equals the
                        // English code, otherwise the tag id as text; for example, id 17 becomes
                        // "17".
                        if (UserPrefs.getInstance(FragmentUtils.getApp(SeriesDetailsFragment.this)).settings.getLanguage().equals(LanguageFragment.Language.English.code)) {
                           tagKeyWord = tag.name;
                        } else {
                            tagKeyWord = tag.id + "";
                        }
                        int contentType = contentPack.getSortIndex();

                        Intent intent = new Intent(FragmentUtils.getActivity(SeriesDetailsFragment.this), MoreActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("subtitle", tag.name);
                        bundle.putString("keyword", tagKeyWord);
                        bundle.putInt("contentTypeId", contentType);
                        bundle.putString("toolbarName", toolbarName);
                        // Tag clicks send callType 2, while openMoreActivity sends 1 for
                        // categories and 4 for packs.
                        bundle.putInt("callType", 2);
                        bundle.putString("tagUrl", tag.imageUrl);
                        intent.putExtras(bundle);
                        Activity activity = FragmentUtils.getActivity(SeriesDetailsFragment.this);
                        // The chip's image and text are paired with their transition names, so the
                        // scene transition to MoreActivity animates both of them.
                        android.support.v4.util.Pair<View, String> p1 = android.support.v4.util.Pair.create(imageView,
                                FragmentUtils.getResources(SeriesDetailsFragment.this).getString(R.string.tag_item_transition));
                        android.support.v4.util.Pair<View, String> p2 = android.support.v4.util.Pair.create(txtCategory,
                                FragmentUtils.getResources(SeriesDetailsFragment.this).getString(R.string.tag_item_text_transition));
                        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);
                        ActivityCompat.startActivity(activity, intent, options.toBundle());

                    }
                });
            }
        }

    }

    /**
     * A ResultGroup item opens MoreActivity with its pack type and callType 4. Any other item
     * sends its sequence as the category id and its sort index as the content type, with callType
     * 1. Subtitle and toolbarName are sent in both cases.
     */
    private void openMoreActivity(MediaItem item, String subtitle) {
        Bundle bundle = new Bundle();
        bundle.putString("subtitle", subtitle);
        bundle.putString("toolbarName", toolbarName);
        Intent intent;
        if (item instanceof ResultGroup) {
            bundle.putSerializable("packType", ((ResultGroup) item).getPackType());
            bundle.putInt("callType", 4);
        } else {
            bundle.putInt("categoryId", item.getSequence());
            bundle.putInt("contentTypeId", item.getSortIndex());
            bundle.putInt("callType", 1);
        }
        intent = new Intent(FragmentUtils.getApp(this), MoreActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    public final void onPlayClicked() {
        // A selected, non-premium pack goes to purchase or login. Otherwise the episode type picks
        // the player, with the same three-way choice and country check that onClick applies to
        // exclusive cards.
        if (contentPack.isSelected() && !contentPack.isPremium()) {
            openPurchaseOrLogin(contentPack);
        } else if (contentPack.episode == MediaItem.VIEW_TYPE_4) {
            startYoutubePlayer(contentPack);
        } else if (contentPack.episode == MediaItem.VIEW_TYPE_5) {
            if (UserPrefs.getInstance(ChillX.getInstance()).getGeoLocation().country.equalsIgnoreCase("India")) {
                startPlayer((MediaItem) contentPack);
            } else {
                Toast.makeText(FragmentUtils.getApp(this), FragmentUtils.getActivity(this).getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            startVideoPlayer(contentPack);
        }
    }

    /**
     * The parameter shadows the field of the same name, but callers pass that field. The stored
     * mobile number decides between login and payment.
     */
    private void openPurchaseOrLogin(ResultGroup contentPack) {
        loginToken = UserPrefs.getInstance(FragmentUtils.getApp(this)).getMobileNumber();
        // Both a null number and the literal text "null" count as not logged in. The login intent
        // then carries the pack and this fragment's TAG as caller.
        if (loginToken == null || loginToken.equals("null")) {
            Intent intent = new Intent(FragmentUtils.getActivity(this), LoginActivity.class);
            intent.putExtra("detailsLoginMobileNo", "noMobileNo");
            intent.putExtra("caller", TAG);
            intent.putExtra("record", contentPack);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("record", contentPack);
            // The payment screen receives the pack and whether it is playable, under
            // "isDownloadable".
            bundle.putBoolean("isDownloadable", contentPack.isPlayable());

            Intent intent = new Intent(FragmentUtils.getActivity(this), PaymentConfirmationActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds a native ad view for the given placement and puts it as the only child of the ad
     * card; earlier children are removed first, so rebinding does not stack ad views.
     */
    private void loadNativeAd(final CardView adCard, final CardView regularCard, String placementId) {

        VmaxAdView vmaxNativeAdView = new VmaxAdView(FragmentUtils.getActivity(this), placementId, VmaxAdView.UX_NATIVE);
        vmaxNativeAdView.setAdListener(new VmaxAdListener() {
            @Override
            public void onAdReady(VmaxAdView view) {
                // Only a ready ad swaps the cards, hiding the regular card and showing the ad
                // card.
                regularCard.setVisibility(View.GONE);
                adCard.setVisibility(View.VISIBLE);
            }

            // Errors, closes and media ends leave both cards exactly as the bind method set them.
            @Override
            public void onAdError(VmaxAdError vmaxAdError) {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdMediaEnd(boolean b, long l) {

            }
        });

        adCard.removeAllViews();
        adCard.addView(vmaxNativeAdView);
        // showAd is called after the view has been attached to the card and its listener is set.
        vmaxNativeAdView.showAd();
    }


}
