/*
 * Adapts the InMobi SDK to the mediation layer's custom native ad contract. loadAd takes targeting
 * values from tpParams and ids from serverParams, initialises the SDK once through a shared flag
 * in Constants, then loads either a carousel strand or a single native ad, depending on adtype.
 * The SDK calls back into the two listener fields: load results go to nativeListener, with the
 * native ad's JSON rewritten into the mediation layer's key names, while shown, click and dismiss
 * events go to nativeAdListener1. handleImpression works only after a successful load, since it
 * renders the strand or binds the nativeAd that loadAd created; onInvalidate and onDestroy release
 * those objects.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.InMobiNativeStrand;
import com.inmobi.sdk.InMobiSdk;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiNative extends VmaxCustomAd {

	private InMobiNativeStrand       strand;
	/**
	 * Any adtype other than "carousel", in any case, takes the single native ad path, so this
	 * value only selects that path.
	 */
	private static String            defaultAdType= "default";
	private String                   adType = defaultAdType;
	/**
	 * Gates only some debug logs; the logs written on load success and in the error paths ignore
	 * it.
	 */
	public boolean 			         LOGS_ENABLED     = true;
	private Context                  context          = null;
	public InMobiNative              nativeAd         = null;
	private JSONObject               adJson = null;
	/**
	 * Receives load outcomes. It is set only when tpParams carries "nativeListener", and every
	 * report checks it for null, so without it success and failure go unreported.
	 */
	VmaxCustomNativeAdListener    nativeListener;
	/**
	 * Receives display-time events (shown, clicked, dismissed), separately from the load outcomes
	 * sent to nativeListener.
	 */
	private VmaxCustomAdListener nativeAdListener1;
	private CountDownTimer         timer;
	/**
	 * Time in milliseconds that the single native ad has to call back before the timer reports a
	 * failure.
	 */
	private int                      timeoutMillis    = 30000;

	private VmaxAdPartner adPartner;

	@Override
	public void loadAd(final Context context, final VmaxCustomAdListener nativeAdListener1,
					   final Map<String, Object> tpParams, final Map<String, Object> serverParams) {
		// Anything thrown outside the inner try, such as a cast error or a null serverParams, ends
		// in the catch below and is reported as 1012 with the exception's message.
		try {
			InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
			this.nativeAdListener1 = nativeAdListener1;
			this.context = context;
			if (tpParams != null) {
				if (tpParams.containsKey("vmaxAdPartner")) {
					// The partner record gets the name and the running SDK version, so the
					// mediation layer can see which network served.
					adPartner = (VmaxAdPartner) tpParams.get("vmaxAdPartner");
					adPartner.setPartnerName("Inmobi");
					adPartner.setPartnerSDKVersion(InMobiSdk.getVersion());
				}
				if (tpParams.containsKey("nativeListener")) {
					nativeListener = (VmaxCustomNativeAdListener) tpParams.get("nativeListener");
				}
				if (tpParams.containsKey("location")) {
					if(LOGS_ENABLED)
						Log.i("vmax", "location : " + (Location) tpParams.get("location"));
					InMobiSdk.setLocation((Location) tpParams.get("location"));
				}
				if (tpParams.containsKey("gender")) {
					if(LOGS_ENABLED)
						Log.i("vmax", "Gender : " + tpParams.get("gender").toString());
					// Only M or F, in any case, set a gender. Gender has no constant for "unknown",
					// so that value, like any other, leaves the gender unset.
					if (tpParams.get("gender").toString().equalsIgnoreCase("M")) {
						InMobiSdk.setGender(InMobiSdk.Gender.MALE);
					}
					else if (tpParams.get("gender").toString().equalsIgnoreCase("F")) {
						InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
					}
				}
				if (tpParams.containsKey("age")) {
					if(LOGS_ENABLED)
						Log.i("vmax", "age : " + tpParams.get("age").toString());
					// The age is turned into a string and mapped by Utility.fetchAgeConstants
					// before being handed to the SDK.
					InMobiSdk.setAge(Utility.fetchAgeConstants("" + tpParams.get("age").toString()));
				}
				if (tpParams.containsKey("language")) {
					if(LOGS_ENABLED)
						Log.i("vmax", "language : " + tpParams.get("language").toString());
					InMobiSdk.setLanguage(tpParams.get("language").toString());
				}
				if (tpParams.containsKey("keyword")) {
					if(LOGS_ENABLED)
						Log.i("vmax", "keyword : " + (String) tpParams.get("keyword"));
					InMobiSdk.setInterests((String) tpParams.get("keyword"));
				}
			}

			// Both ids are needed; without either one, nothing is loaded and 1009 is reported.
			boolean mandatoryParamsForInit = (
					serverParams.containsKey("accountid") &&
							serverParams.containsKey("placementid"));
			if (mandatoryParamsForInit) {
				final String spotId    = serverParams.get("placementid").toString();
				final String accountID = serverParams.get("accountid").toString();

				if(serverParams.containsKey("adtype")){
					adType = serverParams.get("adtype").toString();
				}else{
					adType = defaultAdType;
				}
				// The flag lives in Constants and is static, so every adapter instance shares it
				// and init runs once per process. The context must be an Activity, or the cast
				// throws and the outer catch reports 1012.
				if(!Constants.isInmobiSDKInitialised) {
					InMobiSdk.init((Activity) context, accountID);
					Constants.isInmobiSDKInitialised=true;
					Log.i("vmax", "Inmobi Initialised");
				}
				// These extras tag the request with the integration name and version, and both
				// load paths attach them.
				final Map<String, String> tpParams1 = new HashMap<String, String>();
				tpParams1.put("tp", "c_vmax");
				tpParams1.put("tp-ver",   "A-AN-3.7.8");
				// A placement id that is not a number, for example "abc", makes Long.parseLong
				// throw, and this try reports it as 1013 rather than the generic 1012.
				try {
					if (adType.equalsIgnoreCase("carousel")) {
						strand = new InMobiNativeStrand((Activity) context, Long.parseLong(spotId), strandListener);
                        strand.setExtras(tpParams1);
						strand.load();
					}
					else {
						nativeAd = new InMobiNative((Activity) context, Long.parseLong(spotId), nativeAdListener);
						nativeAd.setExtras(tpParams1);
						nativeAd.load();

						// If no load callback arrives within 30000 ms, onFinish reports 1004;
						// every load callback cancels the timer first. The carousel path starts no
						// timer, so a strand has no timeout.
						timer = new CountDownTimer(timeoutMillis, 10 * 1000) {
							public void onTick(long millisUntilFinished) {
							}

							public void onFinish() {
								if (nativeListener != null) {
									nativeListener.onAdFailed("1004", "InMobi Interstitial ad not loaded");
								}
							}
						};
						timer.start();
					}
				}
				catch (Exception e){
					if (nativeListener != null) {
						nativeListener.onAdFailed("1013", "InmobiNative Placement id is not properly configured");
					}
				}
			}
			else {
				if (nativeListener != null) {
					nativeListener.onAdFailed("1009", "InmobiNative Mandatory parameters missing");
				}
			}
		}
		catch (Exception e) {
			if (nativeListener != null) {
				nativeListener.onAdFailed("1012", "InmobiNative " + e.getMessage());
			}
			e.printStackTrace();
		}

	}



	InMobiNativeStrand.NativeStrandAdListener strandListener = new InMobiNativeStrand.NativeStrandAdListener()
	{
		@Override
		public void onAdLoadSucceeded(InMobiNativeStrand con) {
			if (timer != null) {
				timer.cancel();
			}
			// The array starts empty, so if building the JSON fails, onAdLoaded still fires with
			// no elements.
			Object[] adParam=new Object[0];
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", "Inmobi Carousel");
				adParam=new Object[]{jsonObject};
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			if (nativeListener != null) {
				nativeListener.onAdLoaded(adParam);
			}
		}

		@Override
		public void onAdLoadFailed(InMobiNativeStrand con, InMobiAdRequestStatus status) {
			if (timer != null) {
				timer.cancel();
			}
			// A null status carries no code to map, so it is reported as the generic 1001.
			if(status !=null) {
				handleErrorCode(status);
			}
			else {
				if (nativeListener != null) {
					nativeListener.onAdFailed("1001", "InmobiNative Unknown error");
				}
			}
		}

		@Override
		public void onAdImpressed(InMobiNativeStrand native1) {
			if (nativeAdListener1 != null) {
				nativeAdListener1.onAdShown();
			}

		}

		@Override
		public void onAdClicked(InMobiNativeStrand native1) {
			if (nativeAdListener1 != null) {
				nativeAdListener1.onAdClicked();
			}
		}

	};

	InMobiNative.NativeAdListener nativeAdListener = new InMobiNative.NativeAdListener() {
		@Override
		public void onAdLoadSucceeded(final InMobiNative native1) {
			if (timer != null) {
				timer.cancel();
			}
			Object[] adParam=new Object[0];
			JSONObject temp_json = new JSONObject();
			try {
				Log.i("vmax", " " + native1.getAdContent());
				// The ad content is parsed as JSON. If it is not valid JSON, the catch at the end
				// skips the key rewriting and onAdLoaded still fires with an empty array.
				adJson = new JSONObject(String.valueOf(native1.getAdContent()));
				if(adJson!=null) {
					// A value that is a JSON object is treated as an image and written as key,
					// key_height and key_width. Any other value fails getJSONObject and is copied
					// as a string in the catch below.
					for (Iterator<String> keys = adJson.keys(); keys.hasNext(); ) {
						String key = keys.next();
						try {
							JSONObject json_temp = adJson.getJSONObject(key);
							if(key.equals("screenshots")){ //Replacing key name for main and medium ads with different aspectRatio.
								// The screenshot's slot comes from the aspectRatio prefix: "1.91"
								// gives imageMain, "1" or "1.0" gives imageMedium, and "6.4" gives
								// imageBanner. A ratio matching none of the prefixes keeps the key
								// "screenshots".
								if(json_temp.getString("aspectRatio").startsWith("1.9") || json_temp.getString("aspectRatio").startsWith("1.7")){
									key = "imageMain";
								}
								else if(json_temp.getString("aspectRatio").startsWith("1.0")|| json_temp.getString("aspectRatio").equals("1")){
									key = "imageMedium";
								}
								else if(json_temp.getString("aspectRatio").startsWith("0.6") || json_temp.getString("aspectRatio").startsWith("1.5")){
									key = "imageMedium";
								}
								else if(json_temp.getString("aspectRatio").startsWith("6.4")){
									key = "imageBanner";
								}
							}
							else{
								key = translateKey(key);
							}
							temp_json.put(key,json_temp.getString("url"));
							temp_json.put(key + "_height",json_temp.getString("height"));
							temp_json.put(key + "_width",json_temp.getString("width"));
							// The medium image is also written as imageTile, so a layout asking
							// for a tile gets the same picture.
							if (key.equals("imageMedium")){
								temp_json.put("imageTile",json_temp.getString("url"));
								temp_json.put("imageTile" + "_height",json_temp.getString("height"));
								temp_json.put("imageTile" + "_width",json_temp.getString("width"));
							}
						}
						catch (JSONException e) {
							String value = adJson.getString(key);
							key = translateKey(key);
							temp_json.put(key, value);
							if( "desc".equals(key) ){
								temp_json.put( "desc2", value);
							}
						}
						catch (Exception e){
							Log.i("vmax", "temp_json exception : ");
						}
					}
					// The ad needs at least one image. Without one, 1010 is reported and the
					// return skips onAdLoaded. Any large image makes the type Content_stream; an
					// ad with just an icon, title and description becomes Infeed.
					if(!(temp_json.has("imageMain") || temp_json.has("imageMedium") || temp_json.has("imageTile")||
							temp_json.has("imageBanner") || temp_json.has("imageIcon")))
					{
						if(nativeListener != null){
							nativeListener.onAdFailed("1010", "InmobiNative Insufficient native elements");
						}
						return;
					}else{
						if(temp_json.has("imageMain") || temp_json.has("imageMedium") || temp_json.has("imageTile")||
								temp_json.has("imageBanner")){
							temp_json.put("type", "Inmobi Content_stream");
						}else{
							temp_json.put("type", "Inmobi Infeed");
						}
					}
					Log.i("vmax", "temp_json : " + temp_json);


				}

				adParam=new Object[]{temp_json};
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			if (nativeListener != null) {
				nativeListener.onAdLoaded(adParam);
			}
		}

		@Override
		public void onAdLoadFailed(final InMobiNative native1, final InMobiAdRequestStatus status) {
			if (timer != null) {
				timer.cancel();
			}
			// handleErrorCode is reached here only when nativeListener is set, while the strand
			// path calls it unconditionally and relies on its own null check.
			if(status !=null) {
				if (nativeListener != null) {
					handleErrorCode(status);
				}
			}
			else {
				if (nativeListener != null) {

					nativeListener.onAdFailed("1001", "InmobiNative Unknown error");
				}
			}
		}

		@Override
		public void onAdDismissed(InMobiNative native1) {
			if (nativeAdListener1 != null) {
				nativeAdListener1.onAdDismissed();
			}
		}

		@Override
		public void onAdDisplayed(InMobiNative native1) {
			if (nativeAdListener1 != null) {
				nativeAdListener1.onAdShown();
			}
		}

		@Override
		public void onUserLeftApplication(InMobiNative native1) {

		}



		// Maps InMobi field names to the mediation layer's names. A key not listed comes back
		// unchanged, so "title" stays "title".
		private String translateKey(String key) {
			try {
				switch (key) {
					case "description" :
						key = "desc";
						break;
					case "cta" :
						key = "ctaText";
						break;
					case "landingURL" :
						key = "linkUrl";
						break;
					case "icon" :
						key = "imageIcon";
						break;
					case "url" :
						key = "url";
						break;
				}
			} catch (Exception e) {

			}
			return key;
		}

	};

	/**
	 * Does nothing, because the app shows the ad itself by calling handleImpression.
	 */
	@Override
	public void showAd() {

	}



	/**
	 * Cancelling the timer first stops a pending timeout from reporting a failure after
	 * invalidation. nativeAd is only dereferenced, while the strand is also destroyed through the
	 * SDK.
	 */
	@Override
	public void onInvalidate() {
		try {
			if (timer != null) {
				timer.cancel();
			}
			if(nativeAd != null) {
				nativeAd = null;
				nativeAdListener = null;
			}
			if(strand!=null){
				strand.destroy();
				strand = null;
                strandListener = null;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * Called when the view for a mediated ad is rendered on the screen.
	 * @param convertView Container the ad is bound to.
	 * @param clickableViews View that contains the clickable views, or is itself clickable when no list is given.
	 * @param clickableViewList Views that can be listened for a click event.
	 */
	private int impressionState=-1;
	/**
	 * On the carousel path, all children of convertView are replaced by the strand view. If the
	 * SDK returns no view, the container is left as it was.
	 */
	public void handleImpression(ViewGroup convertView, View clickableViews,List<View> clickableViewList) {
		try{
			if (LOGS_ENABLED)
				Log.i("vmax", "handleImpressions inmobi: ");

			// This check ignores case, like the one in loadAd.
			if(adType.equalsIgnoreCase("carousel")) {
				View strandView = strand.getStrandView(null,convertView);
				if (strandView == null) {
					Log.e("vmax", "Could not render Strand!");
				}
				else {
					convertView.removeAllViews();
					convertView.addView(strandView);
				}
			}
			else
			{
				if (nativeAd != null) {
					InMobiNative.bind(convertView, nativeAd);
					// Every view in the list must be found by id inside clickableViews; at the
					// first miss, impressionState becomes 0 and no listeners are set. For example,
					// with three views and the second missing, the loop stops at the second. An
					// empty list keeps impressionState from an earlier call, or -1 the first time,
					// and registers nothing.
					if(clickableViewList!=null) {
						for (int i = 0; i < clickableViewList.size(); i++) {
							View cta = clickableViews.findViewById(clickableViewList.get(i).getId());
							if (cta == null) {
								impressionState = 0;
								break;
							} else {
								impressionState = 1;
							}
						}
						// Registering the views
						if (impressionState == 1) {
							for (int i = 0; i < clickableViewList.size(); i++) {
								// Each click is reported to nativeAdListener1, and the SDK is
								// asked to record it and open the landing page.
								clickableViewList.get(i).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (nativeAdListener1 != null) {
											nativeAdListener1.onAdClicked();
										}

										if (nativeAd != null) {
											nativeAd.reportAdClickAndOpenLandingPage(null);
										}
									}

								});
							}

						}
					}
					else{
						// With no list, the whole clickableViews becomes the single click target.
						if (clickableViews!=null){
							clickableViews.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (LOGS_ENABLED)
										Log.i("vmax", "handleImpressions inmobi onClick: " + v);
									if (nativeAdListener1 != null) {
										nativeAdListener1.onAdClicked();
									}
									if (nativeAd != null) {
										nativeAd.reportAdClickAndOpenLandingPage(null);
									}
								}

							});

						}
					}

				}

			}
		}
		catch (Exception ignore){}

	}


	/**
	 * The adapter takes no action on pause or resume.
	 */
	public void onPause() {

	}

	public void onResume() {

	}

	/**
	 * Releases the same objects as onInvalidate but leaves the timer running.
	 */
	public void onDestroy() {
		try {
			if(nativeAd != null) {
				nativeAd = null;
				nativeAdListener = null;
			}
			if(strand!=null){
				strand.destroy();
				strand = null;
				strandListener = null;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The mapping goes by the status enum's ordinal, its declaration position, not by name, so the
	 * codes follow the order the SDK declares them in. Ordinals 0, 6 and anything above 10 give
	 * 1012; 4, 8 and 9 give 1002. The message appends the enum's name to "InmobiNative ".
	 */
	public void handleErrorCode(InMobiAdRequestStatus status){
		if(nativeListener != null) {
			if (status.getStatusCode().ordinal() == 0) {

				nativeListener.onAdFailed("1012", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 1) {

				nativeListener.onAdFailed("1008", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 2) {

				nativeListener.onAdFailed("1001", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 3) {

				nativeListener.onAdFailed("1013", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 4) {

				nativeListener.onAdFailed("1002", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 5) {

				nativeListener.onAdFailed("1004", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 6) {

				nativeListener.onAdFailed("1012", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 7) {

				nativeListener.onAdFailed("1005", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 8) {

				nativeListener.onAdFailed("1002", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 9) {

				nativeListener.onAdFailed("1002", "InmobiNative " + status.getStatusCode().toString());
			} else if (status.getStatusCode().ordinal() == 10) {

				nativeListener.onAdFailed("1014", "InmobiNative " + status.getStatusCode().toString());
			} else {

				nativeListener.onAdFailed("1012", "InmobiNative " + status.getStatusCode().toString());
			}
		}
	}


}
