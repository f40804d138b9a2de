/*
 * Shows the purchase options for one media item and turns the user's pick into a request that is
 * passed to the next activity. onCreate reads the item from the fragment arguments and builds the
 * shared SubscriptionInfo request. onCreateView picks one of two layouts by playback mode, binds
 * the option rows and preselects the first stream option, and onActivityCreated then fills the
 * item summary at the bottom. onClick highlights the tapped row and updates the request's isHd,
 * isTrial and position fields. proceed then opens either the subscription screen or the second
 * confirmation screen. Most option rows exist only in the video layout, so most branches test the
 * playback mode before touching them.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.PaymentConfirmationSecondActivity;
import com.solnoto.chillx.activity.SubscriptionActivity;
import com.solnoto.chillx.model.ContentTag;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItem.PlaybackMode;
import com.solnoto.chillx.model.SubscriptionInfo;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;
import com.solnoto.chillx.util.ViewUtils;

import java.util.List;

public class PaymentConfirmationFragment extends BaseFragment implements View.OnClickListener {
  private static final String TAG = PaymentConfirmationFragment.class.getSimpleName();

  private ImageView recordImage;
  private TextView recordTitle;
  private TextView recordSubTitle;
  private TextView recordSize;

  private TextView sdButton;
  private TextView hdButton;
  
  private TextView singleMovieTitle; 
  private TextView unlimitedMovieTitle; 
  
  private TextView singleMoviePrice;
  private TextView unlimitedMoviePrice;
  
  private TextView subscriptionFor;
  private TextView subscriptionPrice;
  
  private RelativeLayout singleMovieContainer;
  private RelativeLayout unlimitedMovieContainer;
  private RelativeLayout unlimitedMoviePriceContainer;
  
  private RelativeLayout subscriptionSingleContainer;
  private RelativeLayout subImageContainer;
  
  private RelativeLayout moviesGamesContainer;  
  private RelativeLayout movieGamesPriceContainer;
  
  private RelativeLayout imageContainer;
  private ImageView movieLogo;
  private ImageView unlimitedMovieLogo;
  private ImageView movieGameLogo;
  
  private LinearLayout subMainContainer;

  /**
   * SD prices come from the item's stream list and HD prices from its download list. Both are set
   * only in the video layout, and each must hold at least two entries because index 1 is read.
   */
  private List<ContentTag> sdPrices;
  private List<ContentTag> hdPrices;
  
  /**
   * Cached first and second entries of each list. proceed maps the isHd and isTrial pair onto one
   * of these four; for example, isHd true and isTrial false selects hdSingleOption, the first
   * download entry.
   */
  private ContentTag sdSingleOption;
  private ContentTag sdUnlimitedOption;
  private ContentTag hdSingleOption;
  private ContentTag hdUnlimitedOption;
  
  /**
   * One request object shared by every click handler and handed on in startConfirmation; its isHd,
   * isTrial and position fields hold the current choice.
   */
  private SubscriptionInfo paymentRequest;
  private MediaItem record;

  /**
   * Read from the arguments and forwarded unchanged to the next screen in startConfirmation.
   */
  private boolean isDownload;
  
  /**
   * Set only when the subscription row is tapped, and cleared by every other option tap and by the
   * SD and HD toggles. proceed checks it first to pick the destination screen.
   */
  private boolean isSubscription;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //get the bundle arguments that were set before open this fragment.
    final Bundle bundle = getArguments();
    // Arguments must be set before the fragment is created, since bundle is dereferenced here;
    // record is read by every later callback.
    this.record = (MediaItem) bundle.getSerializable("record");
    this.isDownload = bundle.getBoolean("isDownload");
    // Built once per fragment instance from the app context and the item; every later selection
    // changes fields on this same object.
    this.paymentRequest = new SubscriptionInfo(ActivityUtils.getAppContext(this), record, true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     	View view = null;
  
   
	  // VideoPlay items get the layout with SD/HD toggles and several option rows; any other mode
	  // gets the game layout with a single option row.
	  if(record.playbackMode == PlaybackMode.VideoPlay) {
	      view = inflater.inflate(R.layout.payment_confirmation, container, false);
	    }else{
	    	view = inflater.inflate(R.layout.payment_screen_for_game, container, false);
	    }
    

    // The continue button exists in both layouts and gets a bold typeface that ViewUtils loads by
    // file name.
    Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
    btnContinue.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
    btnContinue.setOnClickListener(this);
    
    
    // find the views in the bottom record layout. Common for both the movie and game
    View bottomLayout = view.findViewById(R.id.bottom_record_layout);
    recordImage = (ImageView) bottomLayout.findViewById(R.id.ivPaymentRecord);
   
    recordImage = (ImageView) bottomLayout.findViewById(R.id.ivPaymentRecord);
    
    recordTitle = (TextView) bottomLayout.findViewById(R.id.txtPaymentRecordTitle);
    recordSubTitle = (TextView) bottomLayout.findViewById(R.id.txtPaymentRecordSubTitle);
    recordSize = (TextView) bottomLayout.findViewById(R.id.txtPaymentRecordSize);
    
    subMainContainer = (LinearLayout)view.findViewById(R.id.llSubMainContainer);
    subscriptionFor = (TextView)view.findViewById(R.id.tvSubscriptionfor);
    subscriptionPrice = (TextView)view.findViewById(R.id.tvSubscriptinPrice);
    
    subscriptionSingleContainer = (RelativeLayout)view.findViewById(R.id.rlSubscriptionSingleContainer);
    subImageContainer = (RelativeLayout)view.findViewById(R.id.rlSubImageContainer);
    
    // The subscription row is shown only for online items, labelled with record.country and
    // record.version. Its views are looked up whether or not the item is online, so onClick can
    // restyle them in either case.
    if(record.online){
    	 subMainContainer.setVisibility(View.VISIBLE);
    	 subscriptionFor.setText(record.country);
    	 subscriptionPrice.setText(String.valueOf(record.version));
    	 
    	 //Touch event for the price subscription
         subscriptionSingleContainer.setOnClickListener(this);
         subImageContainer.setOnClickListener(this);
         
    }
     
    if(record.playbackMode == PlaybackMode.VideoPlay) {
    	//TextView list
    	singleMovieTitle = (TextView)view.findViewById(R.id.tvSingleMovie);
    	// Titles read indexes 0 and 1 of the stream list, so a VideoPlay item with fewer than two
    	// streams throws at the List.get call.
    	singleMovieTitle.setText(record.getStreams().get(0).label);
    	
    	unlimitedMovieTitle = (TextView)view.findViewById(R.id.tvUnlimitedMovie);
    	unlimitedMovieTitle.setText(record.getStreams().get(1).label);
    	
    	//TextView price
    	singleMoviePrice = (TextView)view.findViewById(R.id.tvSingleMoviePrice);
    	unlimitedMoviePrice = (TextView)view.findViewById(R.id.tvUnlimitedMoviePrice);
    	
    
    	
    	//Relative layout for movies
    	singleMovieContainer =(RelativeLayout)view.findViewById(R.id.rlSingleMovieContainer);
    	singleMovieContainer.setOnClickListener(this);
    	
    	imageContainer = (RelativeLayout)view.findViewById(R.id.rlImageContainer);
    	imageContainer.setOnClickListener(this);
    	
    	unlimitedMovieContainer =(RelativeLayout)view.findViewById(R.id.rlUnlimitedMovieContainer);
    	unlimitedMovieContainer.setOnClickListener(this);
    	
    	unlimitedMoviePriceContainer =(RelativeLayout)view.findViewById(R.id.rlUnlimitedMoviePrice);
    	unlimitedMoviePriceContainer.setOnClickListener(this);
    	
    	//Relative Layout for games
    	moviesGamesContainer = (RelativeLayout)view.findViewById(R.id.rlMoviesGamesContainer);
    	moviesGamesContainer.setOnClickListener(this);
    	
    	movieGamesPriceContainer = (RelativeLayout)view.findViewById(R.id.rlMovieGamesPrice);
    	movieGamesPriceContainer.setOnClickListener(this);
    	
    	// Kept local because only its visibility is set, at the end of this branch.
    	RelativeLayout mainContainer=(RelativeLayout)view.findViewById(R.id.rlMainGamesMovieContainer);
    	
    	sdButton = (TextView)view.findViewById(R.id.btn_sd);
    	sdButton.setOnClickListener(this);
    	hdButton =(TextView)view.findViewById(R.id.btn_hd);
    	hdButton.setOnClickListener(this);
    	
    	movieLogo = (ImageView)view.findViewById(R.id.ivMovieLogo);
    	unlimitedMovieLogo = (ImageView)view.findViewById(R.id.ivUnlimitedMovie);
    	
    	movieGameLogo = (ImageView)view.findViewById(R.id.ivMovieGame);
    	
    	
    	//Initializing the Request
		paymentRequest.isHd=false;
		paymentRequest.isTrial = false;
		
		
    	
    	
    	// Streams serve as the SD list and downloads as the HD list for the rest of the fragment.
    	sdPrices = record.getStreams();
    	hdPrices = record.getDownloads();
    	
    	sdSingleOption  =sdPrices.get(0);
    	sdUnlimitedOption = sdPrices.get(1);
    	
    	hdSingleOption = hdPrices.get(0);
    	hdUnlimitedOption = hdPrices.get(1);
    	
    	//Selecting the position in the object
    	paymentRequest.setPosition(sdSingleOption.contentId);
    		
		// Highlight pattern used throughout: the chosen row gets the selection background and
		// filled circle, and every other row gets the plain background and empty circle.
		singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    	imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
		
		unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
		unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
		
		moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
		movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
		    	

		singleMoviePrice.setText(String.valueOf(sdPrices.get(0).contentId));
    	unlimitedMoviePrice.setText(String.valueOf(sdPrices.get(1).contentId));
    	
				
    	//Show/hide the movie game option
    	if(record.getDownloads().size()<3 || record.getStreams().size()<3){
    		mainContainer.setVisibility(View.GONE);
    	}
    	


    }else{
    	 //TextView list 
    	singleMovieTitle = (TextView)view.findViewById(R.id.tvSingleMovie);
    	// The game layout shows only the first stream, and its contentId becomes both the price
    	// text and the request position.
    	singleMovieTitle.setText(record.getStreams().get(0).label);
    	//TextView price
    	singleMoviePrice = (TextView)view.findViewById(R.id.tvSingleMoviePrice);
    	singleMoviePrice.setText(String.valueOf(record.getStreams().get(0).contentId));
    	
    	//Relative layout for games
    	singleMovieContainer = (RelativeLayout)view.findViewById(R.id.rlSingleMovieContainer);
    	singleMovieContainer.setOnClickListener(this);
    	
        imageContainer = (RelativeLayout)view.findViewById(R.id.rlImageContainer);
        imageContainer.setOnClickListener(this);
        
        movieLogo = (ImageView)view.findViewById(R.id.ivMovieLogo);
        
		paymentRequest.setPosition(((ContentTag) record.getStreams().get(0)).contentId);		
		singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    	imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    	
    	//Payment option text for games
    	String paymentLabel =ActivityUtils.findActivity(this).getResources().getString(R.string.ratecard_line_games);
    	paymentLabel = String.format(paymentLabel,String.valueOf(paymentRequest.position));
    	
    }

    //Changing the color of the logo
    if(MediaItem.ContentCategory.fromId(record.getSortIndex()) == MediaItem.ContentCategory.games){
    	movieLogo.setImageResource(R.drawable.games_w);
    	
    }else if(MediaItem.ContentCategory.fromId(record.getSortIndex()) == MediaItem.ContentCategory.movie){
    	movieLogo.setImageResource(R.drawable.movie_pro_w);
    	if(record.playbackMode == PlaybackMode.VideoPlay) {
    		movieGameLogo.setImageResource(R.drawable.movie_pro_w);
    		unlimitedMovieLogo.setImageResource(R.drawable.movie_pro_w);
    	}
    	
    }else if(MediaItem.ContentCategory.fromId(record.getSortIndex()) == MediaItem.ContentCategory.video){
    	movieLogo.setImageResource(R.drawable.video_w);
    	if(record.playbackMode == PlaybackMode.VideoPlay) {
    		movieGameLogo.setImageResource(R.drawable.video_w);
    		unlimitedMovieLogo.setImageResource(R.drawable.video_w);
    	}
    	
    }else if(MediaItem.ContentCategory.fromId(record.getSortIndex()) == MediaItem.ContentCategory.shortmovies){
    	movieLogo.setImageResource(R.drawable.shortfilmsw);
    	if(record.playbackMode == PlaybackMode.VideoPlay) {
    		movieGameLogo.setImageResource(R.drawable.shortfilmsw);
    		unlimitedMovieLogo.setImageResource(R.drawable.shortfilmsw);
    	}
    	
    }else{
    	movieLogo.setImageResource(R.drawable.apps_w);
    	
    }
    return view;

  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // place the title, sub title
    recordTitle.setText(record.getDescription());
    recordSubTitle.setText(record.getShortDescription());
    recordSize.setText(record.getCast());
    // place the thumbnail
    com.squareup.picasso.Picasso.with(ActivityUtils.findActivity(this)).load(record.getSummary()).into(recordImage, null);

  }

  /**
   * getDrawable(int) and getColor(int) on Resources are the deprecated forms, hence the
   * suppression.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onClick(View v) {

	  // Each option case records whether the subscription is chosen, restyles the rows, sets the
	  // request fields and, in the video layout, proceeds at once. In the game layout only the
	  // subscription row and btnContinue go on to proceed.
	  switch(v.getId()) {
      case R.id.rlImageContainer:
      case R.id.rlSingleMovieContainer:
    	  
      isSubscription=false;
      
    		  // The video layout has four rows plus the subscription row to reset; the game layout
    		  // only has the single row and the subscription row.
    		  if(record.playbackMode == PlaybackMode.VideoPlay) {
    			  subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	  subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
    			  singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    	    	  imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    	    	  
    	    	  unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	  unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
    	    	  moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	  movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
    	      }else{
    	    	  
    	    	  subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	  subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
    	    	  singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    	    	  imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    	      }
    	
    	      //Providing the data to the selected row
    			if(paymentRequest.isHd){
    			  paymentRequest.setPosition(((ContentTag) record.getDownloads().get(0)).contentId);
    			 
    			}else{
    				paymentRequest.setPosition(((ContentTag) record.getStreams().get(0)).contentId);
    			}
    			
    		// isTrial false marks the single option, so proceed's mapping keeps this choice.
    		paymentRequest.isTrial = false;

	      if(record.playbackMode == PlaybackMode.VideoPlay) {
	    			proceed();
	      }
	      break;
      // This case changes neither position nor isTrial. In the video layout, proceed then sets
      // position from the current isHd and isTrial flags alone.
      case R.id.rlMoviesGamesContainer:
      case R.id.rlMovieGamesPrice:
    	  isSubscription=false;
    	  
    	  if(record.playbackMode == PlaybackMode.VideoPlay) {
    		  
    		  subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
	    	  subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
	    	  
    		  moviesGamesContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
        	  movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
        	  
        	  singleMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
	    	  imageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
        	  
        	  unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
        	  unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
        	  
        	  
    	 }else{
    		 
    		 subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
	    	  subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
	    	  
	    	  moviesGamesContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
       	   movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    	 }
    	 
    	 
    	 // Check if the paluback type is video or game 
    	  if(record.playbackMode == PlaybackMode.VideoPlay) {
    			proceed();
    	  }	  
    	   
    	  break;
      case R.id.rlUnlimitedMovieContainer:
      case R.id.rlUnlimitedMoviePrice:
    	  isSubscription=false;
    	  
    		if(record.playbackMode == PlaybackMode.VideoPlay) {
    			
    			subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
          		unlimitedMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
          		unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
          		
          		singleMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	imageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
         	
          		moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
        	  movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
        		  
        	 }else{
        		
        		 subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	    	 subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	    	  
        		 unlimitedMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
            	 unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
        	 }
  
    	// Unlimited choice takes the second entry of the current list. isTrial true is what lets
    	// proceed keep it; under SD, for example, the result is sdUnlimitedOption, the second
    	// stream.
    	if(paymentRequest.isHd){
    		paymentRequest.setPosition(hdUnlimitedOption.contentId);
 
		  }else{
			  paymentRequest.setPosition(sdUnlimitedOption.contentId);
		  }
    	  
    		 paymentRequest.isTrial = true;
    		 // Check if the playback type is video or game 
    		 if(record.playbackMode == PlaybackMode.VideoPlay) {
    			 proceed();
    		 }
    		 
      break;

    // In the game layout this is the only way to go on after a non-subscription pick.
    case R.id.btnContinue:
    	proceed();
      break;
    case R.id.btn_sd:
    	// The SD toggle swaps the button styling and rewrites prices and titles from the stream
    	// list. It then resets the whole selection to the SD single option, dropping any
    	// subscription choice.
    	sdButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.payment_confirmation_rounded_left_edges));
    	hdButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.payment_confirmation_rounded_right_edges));

    	sdButton.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.payment_confirmation_gray_color));
    	hdButton.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(android.R.color.white));
    	
		singleMoviePrice.setText(String.valueOf(sdPrices.get(0).contentId));
		unlimitedMoviePrice.setText(String.valueOf(sdPrices.get(1).contentId));
		
		singleMovieTitle.setText(record.getStreams().get(0).label);
		unlimitedMovieTitle.setText(record.getStreams().get(1).label);
		
    	paymentRequest.isHd = false;
    	paymentRequest.isTrial = false;
    	
	     singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
	     imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
		
		 unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
		 unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
	
		 moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
		 movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
	
		 isSubscription=false;
		
    //SubScription
    	subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
   	    subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	
    	paymentRequest.setPosition(sdSingleOption.contentId);

    	break;
    case R.id.btn_hd:
    	// The HD toggle mirrors the SD case using the download list and the selector drawables,
    	// and ends on the HD single option.
    	hdButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.payment_confirmation_rounded_right_edges_selector));
    	sdButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.payment_confirmation_rounded_left_edges_selector));
    	
    	sdButton.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(android.R.color.white));
    	 hdButton.setTextColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.payment_confirmation_gray_color));

    	singleMoviePrice.setText(String.valueOf(hdPrices.get(0).contentId));
    	unlimitedMoviePrice.setText(String.valueOf(hdPrices.get(1).contentId));
    	
    	singleMovieTitle.setText(record.getDownloads().get(0).label);
		unlimitedMovieTitle.setText(record.getDownloads().get(1).label);
		
    	paymentRequest.isHd = true;
    	paymentRequest.isTrial = false;
    	
        singleMovieContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
        imageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    	
    	unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    	unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	
    	moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
   	   movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
   	   
   	isSubscription=false;
   	
   	//layout for subscription
   	   subscriptionSingleContainer.setBackgroundResource(R.drawable.first_payment_option_background);
   	   subImageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	
    	paymentRequest.setPosition(hdSingleOption.contentId);

    	break;
    
    case R.id.rlSubImageContainer:
    case R.id.rlSubscriptionSingleContainer:
    	
    	// Leaves the request fields as they were, since proceed opens the subscription screen
    	// without passing the request.
    	isSubscription=true;
    	 
    	if(record.playbackMode == PlaybackMode.VideoPlay) {
    		subscriptionSingleContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    		subImageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    		
    		unlimitedMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
    		unlimitedMoviePriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    		
    		singleMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
			imageContainer.setBackgroundResource(R.drawable.paymentcircleoption);

			moviesGamesContainer.setBackgroundResource(R.drawable.first_payment_option_background);
			movieGamesPriceContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    		
    	}else{
    		
    		subscriptionSingleContainer.setBackgroundResource(R.drawable.payment_option_selection_background);
    		subImageContainer.setBackgroundResource(R.drawable.paymentcircleoptionselected);
    		
    		singleMovieContainer.setBackgroundResource(R.drawable.first_payment_option_background);
			imageContainer.setBackgroundResource(R.drawable.paymentcircleoption);
    	}
	
    	// A subscription pick proceeds immediately in both layouts.
    	proceed();
    	  
    	break;
      
      
  	}
  }

  /**
   * Packs the item, the request and three flags into the extras for the second confirmation
   * screen. isDownloadable is copied straight from this fragment's arguments, so those must still
   * be attached when this runs.
   */
  private void startConfirmation() {
    final Bundle args = new Bundle();
    final Intent intent = new Intent(ActivityUtils.findActivity(this), PaymentConfirmationSecondActivity.class);
   

    args.putSerializable("record", this.record);
    args.putSerializable("request", this.paymentRequest);
    // is_video is true only for VideoPlay items.
    args.putBoolean("is_video", record.playbackMode == PlaybackMode.VideoPlay);
    args.putBoolean("isDownload", this.isDownload);
    args.putBoolean("isDownloadable", getArguments().getBoolean("isDownloadable"));

    intent.putExtras(args);
    startActivity(intent);
  }

  /**
   * Routes the current choice. A subscription opens SubscriptionActivity with only the item.
   * Otherwise the request position is recomputed in video mode and startConfirmation runs.
   */
  private void proceed(){
	  //Proceeding for the subscription
	  if(isSubscription){
		  final Bundle args = new Bundle();
		    final Intent intent = new Intent(ActivityUtils.findActivity(this), SubscriptionActivity.class);
		    args.putSerializable("record", this.record);
		    intent.putExtras(args);
		    startActivity(intent);
		
	  }else{
	  
	  //Proceeding to the payment confirmation
    if (record.playbackMode == PlaybackMode.VideoPlay) {
      // When offline, a short toast is shown and the position is not recomputed; startConfirmation
      // below runs after either outcome.
      if (NetworkUtils.getConnectionType(ActivityUtils.getAppContext(this)) == ConnectionType.NOT_CONNECTED)  {
        Toast.makeText(ActivityUtils.findActivity(this), this.getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT)
            .show();
      } else {
		
    	  if(record.playbackMode == PlaybackMode.VideoPlay) {
    	    	// Four-way mapping from the flags to the cached options: HD with trial gives
    	    	// hdUnlimitedOption, HD alone gives hdSingleOption, trial alone gives
    	    	// sdUnlimitedOption, and neither gives sdSingleOption. It overrides whatever
    	    	// position the click handler set.
    	    	if(paymentRequest.isHd && paymentRequest.isTrial) {
    	    		paymentRequest.setPosition(hdUnlimitedOption.contentId);
    	    	}else if(paymentRequest.isHd && !paymentRequest.isTrial) {
    	    		paymentRequest.setPosition(hdSingleOption.contentId);
    	    	}else if(!paymentRequest.isHd && paymentRequest.isTrial) {
    	    		paymentRequest.setPosition(sdUnlimitedOption.contentId);
    	    	}else if(!paymentRequest.isHd && !paymentRequest.isTrial) {
    	    		paymentRequest.setPosition(sdSingleOption.contentId);
    	    	}
		}
      }
    }
    // Game items reach here with the position set by the last single-row tap, or by onCreateView
    // if none happened.
    startConfirmation();
	  }
    
  }
}
