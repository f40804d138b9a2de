/*
 * Bridges AdColony interstitial and rewarded video to the mediation listener. loadAd reads zones
 * and targeting from clientParams and serverParams, configures AdColony with the activity and
 * requests an interstitial. The anonymous AdColonyInterstitialListener posts each outcome through
 * handler and keeps the filled ad in adColonyAd. showAd runs early-return checks on that ad and on
 * SDK state before it sends a launch message. onReward credits the ad view, and onInvalidate drops
 * the ad, unregisters rewards and stops the executor; showAd does nothing until loadAd has led to
 * a fill.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.adcolony.sdk.ac;
import com.adcolony.sdk.aq;
import com.adcolony.sdk.bb;
import com.adcolony.sdk.bd;
import com.adcolony.sdk.o;
import com.adcolony.sdk.p;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.util.Utility;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

public class AdColonyInterstitial extends VmaxCustomAd implements  AdColonyRewardListener {
	
	/**
	 * Gates most info logs, though a few in loadAd are written regardless.
	 */
	public boolean LOGS_ENABLED = true;
	/**
	 * Set by loadAd; each posted callback and each catch block checks it for null.
	 */
	VmaxCustomAdListener listener;
	public String packagename;
	private String language;
	private String gender;
	private String city;
	private String keyword;
	Context context;
	/**
	 * Filled ad kept by onRequestFilled; showAd needs it non-null, and onInvalidate clears it.
	 */
	com.adcolony.sdk.AdColonyInterstitial adColonyAd;
	private AdColonyInterstitialListener adListener;
	private int age;
	private VmaxAdPartner partner;
	private VmaxAdView adView; 
	/**
	 * Marks that loadAd registered this object for rewards, so onInvalidate unregisters only in
	 * that case.
	 */
	private boolean v4vcEnabled;
	private String zoneId = null;
	/**
	 * Stays 20 unless serverParams holds an Integer under timeOut.
	 */
	private int timeoutSeconds = 20;
	/**
	 * Credited on reward; it stays 0 unless serverParams holds a Long rewardAmount, and a value of
	 * another type fails the cast and the whole load.
	 */
	private long rewardAmount = 0;
	private String adType;
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(10);
	/**
	 * Created with the constructing thread's Looper, so SDK callbacks reach the listener on that
	 * thread; constructing this object on a thread without a Looper throws.
	 */
	Handler handler = new Handler();
	
	/**
	 * Sends failure 1009 unless clientParams has both appid and zoneid. Exceptions, such as a null
	 * clientParams or a wrong-typed server value, report 1012 directly on the calling thread
	 * instead of through handler.
	 */
	@Override
	public void loadAd(Context context,
					   VmaxCustomAdListener listener,
					   Map<String, Object> serverParams,
					   Map<String, Object> clientParams) {

		
		 try {
			 this.context = context;
			 if (LOGS_ENABLED) Log.i("vmax", "load adcolonyInterstitial:: ");
			 this.listener = listener;
			 boolean canLoadAd = (clientParams.containsKey("appid") && clientParams.containsKey("zoneid")) ? true : false;
			 if(canLoadAd){
				String appid = clientParams.get("appid").toString();
				zoneId = clientParams.get("zoneid").toString();
				
				String[] t_allzones = null;
				if(clientParams.containsKey("allzoneids")){
					String result = clientParams.get("allzoneids").toString();
					if (LOGS_ENABLED) Log.i("vmax", "result:: " + result);
					// An empty allzoneids falls back to zoneId alone; otherwise "z1,z2" gives two
					// zones, with any spaces kept.
					if (result.length() == 0)
						t_allzones = new String[]{zoneId};
					else 
						t_allzones = result.split(",");
					if (LOGS_ENABLED) Log.i("vmax", "t_allzones:: " + t_allzones.length);
				}else{
					t_allzones = new String[]{zoneId};
				}	
				 // Missing adtype means v4vc, and any other value loads without reward handling.
				 adType = clientParams.containsKey("adtype") ? clientParams.get("adtype").toString() : "v4vc";

				 String store = clientParams.containsKey("store") ? clientParams.get("store").toString() : "google";
				 String final_clientOptions = null;
					
				 if(serverParams != null){
					 if(serverParams.containsKey("vmaxAdPartner")){
						 // The caller's partner object gets the name AdColony and AdColony.a() as
						 // its SDK version.
						 partner = (VmaxAdPartner)serverParams.get("vmaxAdPartner");
						 partner.setPartnerName("AdColony");
							partner.setPartnerSDKVersion(AdColony.a());
					 }
					 if(serverParams.containsKey("appversion")){
					        // Built only when appversion is present, e.g. appversion 7 gives
					        // version=7,store:google, and it is later passed through ac.d before
					        // being used as app_version.
					        final_clientOptions = "version="+serverParams.get("appversion").toString()+",store:"+store;
					        if (LOGS_ENABLED) Log.i("vmax", "final_clientOptions:: " + final_clientOptions);
					    }
					 
					 if(serverParams.containsKey("adview")){
						 adView = (VmaxAdView)serverParams.get("adview");
					 }
					 
					 if(serverParams.containsKey("timeOut")){
						 timeoutSeconds =  (Integer)serverParams.get("timeOut");
						 if (LOGS_ENABLED) Log.i("vmax", "Adcolony timeOut::  " + timeoutSeconds);
					 }
					 
					 if(serverParams.containsKey("rewardAmount")){
						 rewardAmount =  (Long)serverParams.get("rewardAmount");
					 }
					 
					 if(serverParams.containsKey("age")){
						 // Only a positive mapped age is added to the metadata.
						 age =  Utility.fetchAgeConstants(serverParams.get("age").toString());
					 }
					 
					 if(serverParams.containsKey("gender")){
						 gender =  (String)serverParams.get("gender");
					 }
					 
					 if(serverParams.containsKey("city")){
						 city =  (String)serverParams.get("city");
					 }
					 
					 if(serverParams.containsKey("keyword")){
						 keyword =  (String)serverParams.get("keyword");
					 }
					 
					 if(serverParams.containsKey("language")){
						 language =  (String)serverParams.get("language");
					 }
					 
					 if(serverParams.containsKey("packagename")){
						 packagename =  (String)serverParams.get("packagename");
					 }
				 }
			
				
				AdColonyUserMetadata app_data = new AdColonyUserMetadata();
				if(age>0){
					app_data.a("age",age);
				}
				if(gender != null){
					// Any value other than M or m is sent as female.
					if(gender.equalsIgnoreCase("M")){
						app_data.a("male");
					}else{
						app_data.a("female");
					}
					
				}
				if(city != null){
					app_data.c = new Location(city);
					app_data.a("longitude", app_data.c.getLongitude());
			        app_data.a("latitude", app_data.c.getLatitude());
			        app_data.a("speed", app_data.c.getSpeed());
			        app_data.a("altitude", app_data.c.getAltitude());
			        app_data.a("time", app_data.c.getTime());
			        app_data.a("accuracy", app_data.c.getAccuracy());
				}
			        
			     
				AdColonyAdOptions adOptions = new AdColonyAdOptions();
				 
			     //Set whether pre/post-popup dialogs will be shown before or after showing an ad.
			     adOptions.a = false;
			     bb.a(adOptions.d,  "confirmation_enabled", true);
			     adOptions.b = false;
			     bb.a(adOptions.d, "results_enabled", true);

			     //Set the user meta data that we defined above.
			     adOptions.c = app_data;
			     bb.a(adOptions.d, "user_metadata", app_data.b);

			     AdColonyAppOptions appOptions = new AdColonyAppOptions();
			     if(ac.d(final_clientOptions)){
			    	 appOptions.a("app_version", final_clientOptions);
			     }
			     if(keyword != null)
			     appOptions.a("keyword", keyword);
			     if(language != null)
			     appOptions.a("language", language);
			     if(packagename != null)
			     appOptions.a("packagename", packagename);
				
				Log.i("vmax", "configure :: ");
				// The cast requires an Activity; any other Context throws, and the load fails with
				// 1012.
				AdColony.configure((Activity) context,appOptions, appid, t_allzones);
				// Callbacks that reach the listener post through handler, while onLeftApplication
				// does nothing.
				this.adListener = new AdColonyInterstitialListener() {
					
					@Override
					public void onClicked(com.adcolony.sdk.AdColonyInterstitial  ad) {
						handler.post(new Runnable() {
							public void run() {
								if (AdColonyInterstitial.this.listener != null) {
									AdColonyInterstitial.this.listener.onAdClicked();
								}
								
				    	   }
						});
					  }
				
					// Video end, with ad.a(), is reported before dismissal; a null ad reports
					// dismissal only.
					@Override
					public void onClosed (com.adcolony.sdk.AdColonyInterstitial ad){
						handler.post(new Runnable() {
							public void run() {
								if (AdColonyInterstitial.this.listener != null) {
									if(ad != null)
										AdColonyInterstitial.this.listener.onVideoAdEnd(ad.a());
									AdColonyInterstitial.this.listener.onAdDismissed();
								}
								
				    	   }
						});
					}
					
					@Override
					public void onLeftApplication (com.adcolony.sdk.AdColonyInterstitial ad){
						
				   }
				        
					@Override
					public void onOpened (com.adcolony.sdk.AdColonyInterstitial ad){
						handler.post(new Runnable() {
							public void run() {
								if (AdColonyInterstitial.this.listener != null) {
									// Shown is reported before media start.
									AdColonyInterstitial.this.listener.onAdShown();
									AdColonyInterstitial.this.listener.onAdMediaStart();

								}
				    	   }
						});
				   }
				        
					@Override
					public void onExpiring (final com.adcolony.sdk.AdColonyInterstitial ad){
						   // Expiry becomes failure 1014 only when ad.a() is true; otherwise it is
						   // ignored.
						   if(ad != null){
							   if(ad.a()){
								   handler.post(new Runnable() {
										public void run() {
											if (AdColonyInterstitial.this.listener != null) {
												AdColonyInterstitial.this.listener.onAdFailed("1014", "AdColonyInterstitial ad expired");
											}
							    	   }
										});
							   }
						   }
				   }
				        
					// No fill is reported as failure 1001.
					@Override
					public void onRequestNotFilled (AdColonyZone zone){
					   handler.post(new Runnable() {
							public void run() {
								if (AdColonyInterstitial.this.listener != null) {
									AdColonyInterstitial.this.listener.onAdFailed("1001", "AdColonyInterstitial no ad available");
								}
				    	   }
						});
				   }
					
					@Override
					public void onRequestFilled (com.adcolony.sdk.AdColonyInterstitial ad){
						// Stored before the post, so by the time onAdLoaded runs, a showAd call
						// finds the ad.
						adColonyAd = ad;
						handler.post(new Runnable() {
							public void run() {
								if (AdColonyInterstitial.this.listener != null) {
									AdColonyInterstitial.this.listener.onAdLoaded();

								}
				    	   }
						});
				   }
				};
				 
				 
				 // The reward listener is registered before the request, and only for v4vc.
				 if(adType.equalsIgnoreCase("v4vc")){
							v4vcEnabled = true;
							AdColony.setRewardListener(AdColonyInterstitial.this);
							Log.i("vmax", "init v4vc :: ");
				 }
				 // Results arrive only through adListener's callbacks.
				 AdColony.requestInterstitial(zoneId, adListener, adOptions);
				 
			 }else{
				    handler.post(new Runnable() {
						public void run() {
							if (AdColonyInterstitial.this.listener != null) {
								AdColonyInterstitial.this.listener.onAdFailed("1009", "AdColonyInterstitial Mandatory parameters missing");
							}
			    	   }
					});
				    
			 }
		 }catch (Exception e) {
			 if (listener != null) {
				 listener.onAdFailed("1012",  "AdColonyInterstitial "+ e.getMessage());
				}
		 }
	
	
	}

	/**
	 * Returns without telling the listener when no ad is stored, when o.b() is false or when any
	 * check below stops the show; exceptions report 1010.
	 */
	@Override
	public void showAd(){
		try {
	    	   if (LOGS_ENABLED) Log.i("vmax", "show adcolonyInterstitial:: ");
	    	   
	    	   if(adColonyAd != null){
	    		   com.adcolony.sdk.AdColonyInterstitial ad = adColonyAd;
	    		   if (o.b() ) {
						aq controller = o.a();
						// Checks run in order, and the first true one logs and returns.
						if ( ad.i ) {
							bd.e.a("This ad object has already been shown. Please request a new ad via AdColony.requestInterstitial.");
				            return;
			            }
			            
			            if ( ad.h ) {
			            	bd.e.a("This ad object has expired. Please request a new ad via AdColony.requestInterstitial.");
							return;
			            }
			            
			            if ( controller.t_2 ) {
			            	 bd.e.a("Can not show ad while an interstitial is already active.");
						     return;
			            }
			            boolean skip_show = false;
			            AdColonyZone zone = controller.p.get(ad.g);

			            // Without zone information the show is skipped; zones counting several views
			            // only show once the countdown has run out.
			            if ( zone != null )
			            {
			                // E.g. with zone.a() of 3 and k at 0, the first call sets k to 2 and
			                // shows, the next two calls lower k to 1 and then 0 and skip, and the
			                // fourth call shows again. With a zone present, a zone.a() of 1 or
			                // less always shows.
			                if ( zone.a() <= 1 )
			                    skip_show = false;
			                else
			                {
			                    if ( zone.k == 0 )
			                    {
			                        zone.k = zone.a() - 1;
			                        skip_show = false;
			                    }
			                    else
			                    {
			                        zone.k--;
			                        skip_show = true;
			                    }
			                }
			            }
			            else
			            {
			                skip_show = true;
			            }
			            if ( skip_show )
			            {
			                bd.d.a( "Skipping show()" );
			                return;
			            }
			            
			            // The message carries the zone id, type 0 and the ad id, plus the two ad.c
			            // values when ad.c is set.
			            JSONObject message = new JSONObject();

						bb.a(message, "zone_id", ad.g);
						bb.b(message, "type", 0);
						bb.a(message, "id", ad.e);
			          
						if( ad.c != null )
						{
							bb.a(message, "pre_popup", ad.c.a);
							bb.a(message, "post_popup", ad.c.b);
			            }

			            // When zone.m is set and controller.k is null, a warning is only logged,
			            // and the launch still goes ahead.
			            zone = controller.p.get(ad.g);
			            if ( zone != null && zone.m && controller.k == null ) {
			            	bd.e.a( "Rewarded ad: show() called with no reward listener set.");
			            }

			            // No listener call happens here on success; onAdShown comes later from
			            // onOpened.
			            new p("AdSession.launch_ad_unit", 1, message).a();
	    		   }
	    	   }
	    	   
		} catch (Exception e) {

			e.printStackTrace();
			if (listener != null) {
				listener.onAdFailed("1010",  "AdColonyInterstitial "+ e.getMessage());
			}
		}
	 } 
	
	 /**
	  * Clears the stored ad's a field and then the ad itself, unregisters rewards if this object
	  * set them, and shuts the executor down; afterwards showAd does nothing until another fill.
	  * Exceptions report 1012.
	  */
	 @Override
	 public void onInvalidate(){
		 try {
				if(adColonyAd != null){
					adColonyAd.a = null;
				}
				if(v4vcEnabled){
					v4vcEnabled = false;
					AdColony.setRewardListener(null);
				}
				 adColonyAd = null;
				 adListener = null;
				 executor.shutdownNow();
		 }catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onAdFailed("1012",  "AdColonyInterstitial "+ e.getMessage());
			}
	 	  }
	 }
	 
	 /**
	  * The SDK reward object is ignored. rewardAmount from serverParams is credited after the
	  * video is marked complete, and then the conversion request is made, all only when an adview
	  * was passed in.
	  */
	 @Override
	 public void onReward(AdColonyReward reward){
    	 if(adView != null){
	    	 adView.isVideoComplete = true;
	    	 adView.onUpdateVirtualCurrency(rewardAmount);
    	 }
    	 
    	 if(adView != null){
    		 adView.hitConverionURLRequest();
    	 }
     }
	 
	 /**
	  * Lifecycle hooks need no work in this adapter.
	  */
	 public void onPause(){ }
     
	 public void onResume(){ }
     
     public void onDestroy(){ }
	
}
