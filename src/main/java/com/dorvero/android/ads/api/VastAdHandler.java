/*
 * Pulls tracking events, impression URLs, a click URL, click-tracking URLs, a media URL and
 * companion creative data out of the first response of a parsed VAST result. It stores them in
 * lists and fields that the player side reads through getters. initialize creates the fetcher,
 * stores the callback and view, then starts a VastParseTask, whose result arrives in onVastParsed.
 * When the first response has an adPlacement it is handled as a wrapper: loadWrapperAd fetches
 * adPlacement.name and passes the result back to requestVast, so the lists keep growing across
 * wrapper levels. A response without adPlacement reaches setAdResponse and callback.onAdReady
 * instead. Most other methods forward playback, dismissal and context calls to the held VmaxAdView
 * and do nothing while it is null.
 */
package com.dorvero.android.ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.vast.VastParseTask;
import com.dorvero.android.ads.common.response.AdSource;
import com.dorvero.android.ads.common.response.ClickTracking;
import com.dorvero.android.ads.common.response.Tracking;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.net.Response;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.IntentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends AdDisplay and also acts as its Listener, so the parse task reports back to this object
 * through onVastParsed; the shared AdFetcher, callback and cookie handling come from the parent.
 */
public class VastAdHandler extends AdDisplay
		implements
		 AdDisplay.Listener,
		Constants.VastTrackingEvents {

	/**
	 * Static slot for the handler; in the shown code reset is the only place that touches it,
	 * setting it to null.
	 */
	private static VastAdHandler	instance;
	VmaxAdView						adView;
	/**
	 * Video tracking events taken from the first ad set's settings. getTrackingUrls and
	 * removeTrackingEvents match them by event name, ignoring case.
	 */
	private List<Tracking>			trackingEvents			= new ArrayList<Tracking>();
	private List<String>			impressionUrls			= new ArrayList<String>();
	/**
	 * Click-tracking URLs copied from the cacheEntries of the videoClicks source.
	 */
	private List<String>			videoTrackingUrls		= new ArrayList<String>();

	private List<Tracking>			companionEvents			= new ArrayList<Tracking>();
	private List<String>			companionClickTrackers	= new ArrayList<String>();

	/**
	 * Gets at most one entry per parse, the first non-empty of type, vastVersion and response
	 * description; wrapper levels add further entries.
	 */
	private List<String>			adTagUrls				= new ArrayList<String>();

	private String					clickUrl;
	private String					mediaUrl;
	private VastParseTask			requestTask;

	/**
	 * Either companionHtml or companionResource marks a companion as present; showCompanionAd
	 * checks for that.
	 */
	private String					companionHtml;
	private String					companionResource;
	private int						companionWidth;
	private int						companionHeight;

	private boolean					adStarted				= false;
	/**
	 * Held weakly so this handler does not keep the Activity from being garbage-collected.
	 */
	private WeakReference<Activity>	activityRef;


	public void setAdStarted(boolean isAdStarted) {
		this.adStarted = isAdStarted;
	}

	public boolean isAdStarted() {
		return adStarted;
	}

	/**
	 * Cancels the latest parse task with interruption allowed; does nothing if no request was ever
	 * started.
	 */
	public void cancelRequest() {
		if (requestTask != null)
			requestTask.cancel(true);
	}

	/**
	 * Cancels any pending parse first so a late result cannot arrive after the view is dismissed.
	 */
	public void stopAd() {
		if (requestTask != null)
			requestTask.cancel(true);

		if (adView != null) {
			adView.dismissAd();

		}
	}

	public void pauseAd() {
		if (adView != null) {
			adView.pauseVastAd();
		}	
	}

	public void resumeAd() {
		if (adView != null) {
			adView.resumeVastAd();
		}
	}

	/**
	 * Shows the companion only when a companion resource was parsed and a view exists; it clears
	 * handleCompanionDismissCase before showing so the view does not treat the companion as
	 * already dismissed. Any exception is swallowed.
	 */
	public void showCompanionAd() {
		try {
			if (!(companionHtml != null || companionResource != null) || adView == null) {
			} else {
				adView.showCompanionAd = true;
				adView.handleCompanionDismissCase = false;
				adView.showCompanionAdView();
			}

		} catch (Exception e) {
		}
	}

	public void dismissPopup() {
		if (adView != null) {
			// The dummy popup is closed before the VAST popup itself.
			adView.dismissDummyPopupImmediat();
			adView.dismissVastPopup();
		}
	}

	public void markCompanionDismissed() {
		if (adView != null) {
			adView.handleCompanionDismissCase = true;
		}
	}

	public void showCompanion() {
		if (adView != null) {
			adView.showVastCompanion();
		}
	}

	/**
	 * Collects matches first and removes them afterwards, because removing from trackingEvents
	 * inside its own for-each loop would throw ConcurrentModificationException. With events start,
	 * START and complete and eventName "start", the first two are removed. An exception, such as a
	 * null event name, is printed and stops the removal partway.
	 */
	public void removeTrackingEvents(String eventName) {
		try {

			List<Tracking> tempTrackingUrls = new ArrayList<Tracking>();
			for (Tracking videoTracking : trackingEvents) {
				if (videoTracking.event.equalsIgnoreCase(eventName)) {
					tempTrackingUrls.add(videoTracking);
				}
			}

			for (int i = 0; i < tempTrackingUrls.size(); i++) {
				if (trackingEvents != null) {
					trackingEvents.remove(tempTrackingUrls.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list of URLs whose event matches ignoring case, empty when nothing matches. If
	 * an entry has a null event, the URLs gathered before it are returned.
	 */
	public List<String> getTrackingUrls(String eventName) {
		List<String> trackingUrls = new ArrayList<String>();
		try {
			for (Tracking videoTracking : trackingEvents) {
				if (videoTracking.event.equalsIgnoreCase(eventName)) {
					trackingUrls.add(videoTracking.url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trackingUrls;
	}

	/**
	 * Clears all six collected lists and the started flag, drops the view and the static instance,
	 * then lets the parent clear its ad data.
	 */
	public void reset() {
		instance = null;
		adView = null;
		trackingEvents.clear();
		impressionUrls.clear();
		videoTrackingUrls.clear();
		companionEvents.clear();
		companionClickTrackers.clear();
		adTagUrls.clear();
		adStarted = false;
		clearAdData();
	}

	/**
	 * adView has to be stored before requestVast runs, because requestVast reads it to choose
	 * between audio and video format.
	 */
	public void initialize(String url, Map<String, String> cookies, Callback callback, VmaxAdView adView) {
		adFetcher = new AdFetcher();
		this.callback = callback;
		this.adView = adView;
		requestVast(url, cookies);
	}

	public void setAudioEnabled(boolean playAudioAd) {
		if (adView != null) {
			adView.setAudioAdEnabled(playAudioAd);
		}
	}

	/**
	 * Uses "audio" when the view reports an in-content audio ad, otherwise "video". Each call
	 * replaces requestTask, so cancelRequest and stopAd only reach the most recent task.
	 */
	public void requestVast(String url, Map<String, String> cookies) {
		String adFormat = "video";
		if (adView != null && adView.inIncontentAudioAd()) {
			adFormat = "audio";
		}
		requestTask = new VastParseTask(this, cookies, adFormat);
		requestTask.execute(url);
	}

	public void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void onVastParsed(VideoSelector vast, Map<String, String> cookies) {
		try {
			VmaxAdError error = null;
			if (vast.responses.size() > 0) {
				try {
					List<Tracking> videoEvents = null;
					// Prefers the adPlacement path when it exists and has ad sets, and otherwise
					// falls back to the adGroup path.
					if (vast.responses.size() > 0 && vast.responses.get(0).adPlacement != null
							&& vast.responses.get(0).adPlacement.adSets.size() > 0) {
						videoEvents = vast.responses.get(0).adPlacement.adSets.get(0).settings.trackingEvents;
					} else if (vast.responses.size() > 0 && vast.responses.get(0).adGroup.adSets.size() > 0) {
						videoEvents = vast.responses.get(0).adGroup.adSets.get(0).settings.trackingEvents;
					}
					if (videoEvents != null) {
						trackingEvents.addAll(videoEvents);
					}

				} catch (Exception e) {
					reportError("Error in parsing Vast Ad");
				}

				try {
					List<String> impressionUrls;
					// Impression tags come from adPlacement when present, otherwise from adGroup;
					// a null tag list throws and is reported.
					if (vast.responses.get(0).adPlacement != null)
						impressionUrls = vast.responses.get(0).adPlacement.tags;
					else
						impressionUrls = vast.responses.get(0).adGroup.tags;
					this.impressionUrls.addAll(impressionUrls);
				} catch (Exception e) {
					reportError("Error in parsing Vast Ad");
				}

				try {
					String clickUrl = null;
					if (vast.responses.get(0).adPlacement != null && vast.responses.get(0).adPlacement.adSets != null && vast.responses.get(0).adPlacement.adSets.get(0) != null
							&& vast.responses.get(0).adPlacement.adSets.get(0).settings != null && vast.responses.get(0).adPlacement.adSets.get(0).settings.videoClicks != null) {
						if (vast.responses.get(0).adPlacement.adSets.get(0).settings.videoClicks.name != null)
							clickUrl = vast.responses.get(0).adPlacement.adSets.get(0).settings.videoClicks.name;
					} else if (vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets != null && vast.responses.get(0).adGroup.adSets.get(0) != null && vast.responses.get(0).adGroup.adSets.get(0).settings != null
							&& vast.responses.get(0).adGroup.adSets.get(0).settings.videoClicks != null) {
						if (vast.responses.get(0).adGroup.adSets.get(0).settings.videoClicks.name != null)
							clickUrl = vast.responses.get(0).adGroup.adSets.get(0).settings.videoClicks.name;
					}
					// Line breaks inside the value are removed, so a URL split across two lines in
					// the XML is stored as one string. An empty or null value leaves any earlier
					// clickUrl unchanged.
					if (!TextUtils.isEmpty(clickUrl))
						this.clickUrl = clickUrl.replace("\n", "");
				} catch (Exception e) {
					reportError("Error in parsing Vast Ad");
				}

				try {
					AdSource adSource = null;
					// A null videoClicks source adds nothing; otherwise every cacheEntries URL is
					// appended to videoTrackingUrls.
					if (vast.responses.get(0).adPlacement != null)
						adSource = vast.responses.get(0).adPlacement.adSets.get(0).settings.videoClicks;
					else
						adSource = vast.responses.get(0).adGroup.adSets.get(0).settings.videoClicks;

					List<String> trackingUrls = new ArrayList<String>();
					if (adSource != null) {
						for (ClickTracking clickTracker : adSource.cacheEntries) {
							trackingUrls.add(clickTracker.url);
						}
						this.videoTrackingUrls.addAll(trackingUrls);
					}
				} catch (Exception e) {
					reportError("Error in parsing Vast Ad");
				}

				try {
					String adTagUrl = null;
					if (vast.responses.get(0).adPlacement != null)
						adTagUrl = vast.responses.get(0).adPlacement.type;
					else if (vast != null && vast.responses.get(0).adGroup != null)
						adTagUrl = vast.responses.get(0).adGroup.type;

					// Fallback order: first the response type, then the document's vastVersion,
					// then the response description.
					if (!TextUtils.isEmpty(adTagUrl)) {
						this.adTagUrls.add(adTagUrl);
					} else if (!TextUtils.isEmpty(vast.vastVersion)) {
						this.adTagUrls.add(vast.vastVersion);
					} else if (!TextUtils.isEmpty(vast.responses.get(0).description)) {
						this.adTagUrls.add(vast.responses.get(0).description);
					}
				} catch (Exception e) {
					reportError("Error in parsing Vast Ad");
				}

				try {

					String mediaUrl = null;
					// The media URL is read only on the adGroup path, from the first creative of
					// the second ad set (index 1). The first ad set is the one used for tracking
					// and clicks.
					if (vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets != null && vast.responses.get(0).adGroup.adSets.size() > 1
							&& vast.responses.get(0).adGroup.adSets.get(1) != null && vast.responses.get(0).adGroup.adSets.get(1).creatives != null && vast.responses.get(0).adGroup.adSets.get(1).creatives.size() > 0
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0) != null) {
						if (vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).format != null) {
							mediaUrl = vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).format;
						}
					}
					if (mediaUrl != null) {
						if (!TextUtils.isEmpty(mediaUrl))
							this.mediaUrl = mediaUrl.replace("\n", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					reportError("Error in parsing Vast Ad");
				}

				// Runs outside the surrounding try blocks but catches and reports its own
				// failures.
				parseCompanionClickTrackers(vast);

				try {
					List<Tracking> companionTracking = null;
					// Companion tracking events come from the same creative as the media URL, the
					// first creative of the second adGroup ad set.
					if (vast.responses.size() > 0     && vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets.size() >= 2
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives != null && vast.responses.get(0).adGroup.adSets.get(1).creatives.size() > 0) {
						if (vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).events != null) {
							companionTracking = vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).events;
						}
					}
					if (companionTracking != null) {
						companionEvents.addAll(companionTracking);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reportError("Error in parsing Vast Ad");		
				}

				try {
					// the HTML resource wins; the other resource and its size are only read without it
					if (vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets != null && vast.responses.get(0).adGroup.adSets.size() > 1
							&& vast.responses.get(0).adGroup.adSets.get(1) != null && vast.responses.get(0).adGroup.adSets.get(1).creatives != null
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.size() > 0
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0) != null
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).mediaId != null) {
						companionHtml = vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).mediaId;
					} else if (vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets != null && vast.responses.get(0).adGroup.adSets.size() > 1
							&& vast.responses.get(0).adGroup.adSets.get(1) != null && vast.responses.get(0).adGroup.adSets.get(1).creatives != null
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.size() > 0
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0) != null
							&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).type != null) {
						companionResource = vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).type;
						if (vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).url != null) {
							// The value is turned into a string before parsing; a non-numeric
							// value throws NumberFormatException, which is caught and reported,
							// and a width already set is kept.
							companionWidth = Integer.parseInt("" + vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).url);
						}
						if (vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).bitrate != null) {
							companionHeight = Integer.parseInt("" + vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).bitrate);
						}
					}
					new StringBuilder("resources=").append(companionHtml).append(" & ").append(companionResource);

				} catch (Exception e) {
					e.printStackTrace();
					reportError("Error in parsing Vast Ad");
				}

				// Cookies are stored before either branch below, so they are kept whether a
				// wrapper is fetched or the ad is reported ready.
				if (cookies != null) {
					setCookies(cookies);
				}
				// a wrapper only points to the actual VAST document, which is fetched next
				if (vast != null && vast.responses != null && vast.responses.size() > 0 && vast.responses.get(0) != null
						&& vast.responses.get(0).adPlacement != null) {
					loadWrapperAd(vast);
				} else {
					// The response is stored on the parent before onAdReady so the callback can
					// already read it.
					setAdResponse((Object) vast);
					callback.onAdReady(vast);
				}
			} else {
				// On empty responses error 1010 is taken from the shared error list and its
				// description is overwritten before it is handed to the view.
				error = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
				error.setErrorDescription("Rendering error");
				adView.handleAdError(error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportError("Error in parsing Vast Ad");
		}
	}

	/**
	 * Adds the URL of every tracker on the companion creative, the first creative of the second
	 * adGroup ad set, to companionClickTrackers. A missing link in that chain adds nothing.
	 */
	private void parseCompanionClickTrackers(VideoSelector vast) {
		try {
			if (vast.responses.get(0).adGroup != null && vast.responses.get(0).adGroup.adSets != null && vast.responses.get(0).adGroup.adSets.size() > 1
					&& vast.responses.get(0).adGroup.adSets.get(1) != null && vast.responses.get(0).adGroup.adSets.get(1).creatives != null
					&& vast.responses.get(0).adGroup.adSets.get(1).creatives.size() > 0
					&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0) != null
					&& vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).trackers != null) {
				for (ClickTracking clickTracker : vast.responses.get(0).adGroup.adSets.get(1).creatives.get(0).trackers) {
					companionClickTrackers.add(clickTracker.url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportError("Error in parsing Vast Ad");
		}
	}

	/**
	 * Fetches the URL held in the first response's adPlacement.name. A result is passed on only
	 * when both the result and the headers are non-null; it goes to requestVast as the next URL
	 * with no cookies.
	 */
	public void loadWrapperAd(VideoSelector vast) {
		adFetcher.fetch(new Response.ResponseCallback() {

			@Override
			public void onResponse(Object result, Map headers) {
				if (result != null && headers != null) {
					requestVast((String) result, null);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onError(Object error) {
				// A failed wrapper fetch marks the view as no-fill and reports error 1001, with
				// the error's text appended to the description.
				if (adView != null) {
					adView.isNoFill = true;
					VmaxAdError vmaxAdError = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
					vmaxAdError.setErrorDescription("Invalid request URL: statusCode"	+ error.toString());
					adView.handleAdError(vmaxAdError);
				}
			}
		}, vast.responses.get(0).adPlacement.name);
	}

	public void onAdEnded() {
		if (adView != null)
			adView.onVastAdEnded();
	}

	public void onAdDismissed() {
		if (adView != null)
			adView.onVastAdDismissed();
	}

	/**
	 * Drops the billboard and audio activity contexts held by the view.
	 */
	public void clearVastContexts() {
		if (adView != null) {
			VmaxAdView ad = adView;
			ad.vastBillBoardContext = null;
			ad.vastAudioActivityContext = null;
		}
	}

	public void setBillboardContext(Activity activity) {
		if (adView != null) {
			adView.setVastBillBoardContext(activity);
		}
	}

	public void setAudioActivityContext(Activity activity) {
		if (adView != null) {
			adView.setVastAudioActivityContext(activity);
		}
	}

	/**
	 * Routes parse failures to the view's onAdError with code 1010; onVideoAdError uses
	 * handleAdError for the same code instead. Without a view the message is dropped.
	 */
	public void reportError(String message) {
		VmaxAdError error = null;
		if (adView != null) {
			error = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
			error.setErrorDescription(message);
			adView.onAdError(error);
		}
	}

	public void onVideoAdError() {
		VmaxAdError error;
		if (adView != null) {
			error = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
			error.setErrorDescription("Video Ad Error");
			adView.handleAdError(error);
		}
	}

	public void onAdView(int event) {
		if (adView != null) {
			adView.onAdView(event);
		}
	}

	/**
	 * Acts only while handleCompanionStartedCase is set and clears it first, so repeated calls
	 * notify the listener and controller at most once per setting of the flag. The state becomes
	 * STATE_AD_STARTED before the listener runs.
	 */
	public void onAdStarted() {
		if (adView != null) {
			VmaxAdView ad = adView;
			Log.i("vmax", "Inside onAdStarted: ");
			if (ad.handleCompanionStartedCase) {
				ad.handleCompanionStartedCase = false;
				ad.adState = VmaxAdView.AdState.STATE_AD_STARTED;
				new StringBuilder("vmax_").append(ad.adSpotId);
				if (ad.adListener != null) {	
					ad.adListener.onAdMediaStart();
				}
				if (ad.vastAdController != null) {		
					ad.onVastAdStarted();		
				}
			}
		}
	}

	/**
	 * Tries three routes in turn: open the click URL directly when an activity can view it; for an
	 * intent: scheme, parse it as an Intent; otherwise try its browser_fallback_url. Any
	 * exception, such as a malformed intent URI, is swallowed.
	 */
	public void openClickUrl(Context context) {
		try { 
			if (clickUrl != null && !TextUtils.isEmpty(clickUrl)) {
				boolean isIntentActivityAvailable = IntentUtils.isIntentActivityAvailable(context, clickUrl);
				Uri uri = Uri.parse(clickUrl);
				String scheme = uri.getScheme();
				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (isIntentActivityAvailable) {
					intent.setData(uri);
					context.startActivity(intent);
				} else if ("intent".equals(scheme)) {
					Intent launchIntent = Intent.parseUri(clickUrl, Intent.URI_INTENT_SCHEME);
					// Adding CATEGORY_BROWSABLE and clearing component and selector makes
					// resolution go through browsable intent filters instead of a named component.
					launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					launchIntent.setComponent(null);
					launchIntent.setSelector(null);
					if (IntentUtils.deviceCanHandleIntent(context, launchIntent)) {
						context.startActivity(launchIntent);
					} else {
						String fallbackUrl = launchIntent.getStringExtra("browser_fallback_url");
						boolean isFallbackActivityAvailable = IntentUtils.isIntentActivityAvailable(context, fallbackUrl);
						if (isFallbackActivityAvailable) {
							intent.setData(Uri.parse(fallbackUrl));
							context.startActivity(intent);
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Getters return the fields themselves, not copies, so callers see later additions and the
	 * clearing done by reset.
	 */
	public List<String> getImpressionUrls() {
		return this.impressionUrls;
	}

	public List<String> getAdTagUrls() {
		return this.adTagUrls;
	}

	public String getClickUrl() {
		return this.clickUrl;
	}

	public List<String> getVideoTrackingUrls() {
		return videoTrackingUrls;
	}

	public String getMediaUrl() {
		return this.mediaUrl;
	}

	public List<Tracking> getCompanionEvents() {
		return this.companionEvents;
	}

	public List<String> getCompanionClickTrackers() {
		return this.companionClickTrackers;
	}

	public String getCompanionHtml() {
		return this.companionHtml;
	}

	public String getCompanionResource() {
		return this.companionResource;
	}

}
