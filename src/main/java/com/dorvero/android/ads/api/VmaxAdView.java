/*
 * Drives one ad spot through the AdState machine. cacheAd releases the previous ad and starts an
 * AdRequester, whose handler calls back onAdResponse (native or mediated), onResponseReady (HTML)
 * or onAdReady(Object) (VAST). Each of these stores its handler and ends in the private onAdReady,
 * which marks the ad ready, tells the listener, and renders at once when showAd came first. render
 * picks the first handler present, so release must clear them all before a new request. Every
 * failure goes through onAdError, which also cancels a pending show.
 */
package com.dorvero.android.ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.AdWebViewClient;
import com.dorvero.android.ads.common.NativeAd2;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.response.Tracking;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.nativeHelper.Infeed.VmaxNativeInfeed;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.response.headers.ResponseHeaders;
import com.dorvero.android.ads.vast.InlineVastVideo;
import com.dorvero.android.ads.vast.VmaxAudioAdActivity;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The ad view the app places for an ad spot. cacheAd requests an ad of the view's kind (banner,
 * interstitial, native, billboard) and tells the listener when it is ready or failed; showAd shows
 * a ready ad (or requests one and shows it once ready): HTML/MRAID in a web view (an interstitial
 * in a full-screen popup), VAST video inline (audio in its own screen), native ads through the
 * in-feed helper. Closing or finishing the ad reaches the listener as onAdClose/onAdMediaEnd.
 */
public class VmaxAdView extends RelativeLayout implements AdDisplay.Callback {

	public static final int UX_BANNER = 0;
	public static final int UX_INTERSTITIAL = 1;
	public static final int UX_NATIVE = 2;
	public static final int UX_BILLBOARD = 3;

	/** Life of the view's current ad. */
	public enum AdState {
		/**
		 * cacheAd ignores calls while in REQUESTED. showAd renders in READY, waits in REQUESTED,
		 * does nothing in STARTED or INTERACTED, and otherwise requests a new ad.
		 */
		STATE_AD_NOT_REQUESTED, STATE_AD_REQUESTED, STATE_AD_READY, STATE_AD_STARTED, STATE_AD_INTERACTED, STATE_AD_DISMISSED, STATE_AD_ERROR
	}

	/** MRAID states reported to a creative. */
	public enum MraidState {
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
	}

	/** MRAID placement types reported to a creative. */
	public enum PlacementType {
		INLINE, INTERSTITIAL
	}

	/** The host is a Unity or Cocos2d game, which handles orientation itself. */
	public static boolean isUnityPresent = false;
	public static boolean isCocos2dPresent = false;
	/** The device's advertising id sent with click reports, when the app has one. */
	public static String mAdvertisingId;
	/**
	 * Static, so every ad view shares it; onUpdateVirtualCurrency forwards a reward only when this
	 * list is non-null.
	 */
	public static List<VmaxAdReward> rewardListeners;
	public static String rewardedInterstitialId;

	public String adSpotId;
	public VmaxAdListener adListener;
	/**
	 * Public and also moved from outside (setAdState, the mediation selector on a click), so this
	 * class is not the only thing that changes the state.
	 */
	public AdState adState = AdState.STATE_AD_NOT_REQUESTED;
	public boolean isNoFill;
	public int stsFill = 1;
	public int stsNoFill = 0;
	public boolean isClickTracked;
	/**
	 * The Activity found by unwrapping the constructor's context, or that context itself. The
	 * orientation methods act only when this is an Activity.
	 */
	public Context sContext;
	public boolean isVMAXNATIVEAD;
	public boolean isVMAXICON;
	/**
	 * Reset by cacheAd; while it is true, a native rendering failure is not reported.
	 */
	public boolean renderingCancelled;
	/** Size of an express native ad in dp; width 1 is the screen's width, height 2 wraps. */
	public int nativeAdWidth = 320;
	public int nativeAdHeight = 80;
	public boolean showCompanionAd;
	public boolean handleCompanionDismissCase;
	public boolean handleCompanionStartedCase;
	public boolean isVideoComplete;
	public VastAdHandler vastAdController;
	public Activity vastBillBoardContext;
	public Activity vastAudioActivityContext;

	private final int uxType;
	private AdRequester adRequester;
	private AdWebView webView;
	private AdWebViewClient webViewClient;
	private MraidAdController mraidController;
	private NativeAd nativeAd;
	private VmaxMediationSelector mediationSelector;
	private InlineVastVideo inlineVideo;
	private final VmaxAdPartner adPartner = new VmaxAdPartner();
	private VmaxVastAd vastAd;
	/**
	 * Headers of the latest filled response, read for its impression and reward URLs; null until
	 * sendFillStatus runs.
	 */
	private Map<String, String> fillHeaders;
	/**
	 * Set when showAd arrives before an ad is ready, so that onAdReady shows the ad. Cleared on
	 * render, on error and on destroy.
	 */
	private boolean showWhenReady;
	private boolean audioAdEnabled;
	/**
	 * Keeps the impression URL to at most one call per request; cacheAd resets it.
	 */
	private boolean impressionSent;
	/**
	 * The activity's orientation, saved when an interstitial renders and restored by
	 * applyDefaultOrientation.
	 */
	private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private int timeOut = 10000;

	public VmaxAdView(Context context, String adSpotId, int uxType) {
		super(context);
		this.sContext = unwrap(context);
		this.adSpotId = adSpotId;
		this.uxType = uxType;
	}

	/** An ad view placed in a layout as a placeholder: a banner without a spot. */
	public VmaxAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.sContext = unwrap(context);
		this.uxType = UX_BANNER;
	}

	/**
	 * Walks down the ContextWrapper base contexts until it finds an Activity. It stops at a null
	 * or self-referencing base so it cannot loop forever. When no Activity is found, the original
	 * context is returned unchanged; for example, an application context stays as given.
	 */
	private static Context unwrap(Context context) {
		Context base = context;
		while (!(base instanceof Activity) && base instanceof ContextWrapper && ((ContextWrapper) base).getBaseContext() != null
				&& ((ContextWrapper) base).getBaseContext() != base) {
			base = ((ContextWrapper) base).getBaseContext();
		}
		return base instanceof Activity ? base : context;
	}

	public static void initRewardedInterstitial(Context context, String appId) {
		rewardedInterstitialId = appId;
	}

	public void setAdListener(VmaxAdListener adListener) {
		this.adListener = adListener;
	}

	public int getUxType() {
		return uxType;
	}

	public String getHash() {
		return Integer.toHexString(System.identityHashCode(this));
	}

	public VmaxAdPartner getVmaxAdPartner() {
		return adPartner;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public void setAdState(AdState adState) {
		this.adState = adState;
	}

	public int getTimeOut() {
		return timeOut;
	}

	/** Requests an ad for the spot (unless ads are blocked); the listener hears onAdReady or onAdError. */
	public void cacheAd() {
		// A request already in flight is left alone, so repeated calls never start parallel
		// requests.
		if (adState == AdState.STATE_AD_REQUESTED) {
			return;
		}
		// Tears down the previous request and its handlers first, even when the new request then
		// turns out to be blocked.
		release();
		if (isAdBlocked()) {
			// getErrorList builds fresh instances, so setting this description does not touch any
			// other error.
			VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
			error.setErrorDescription("Ads are blocked for this user or country");
			onAdError(error);
			return;
		}
		adState = AdState.STATE_AD_REQUESTED;
		// Per-request flags are reset so the new ad records its own click and its own impression.
		isClickTracked = false;
		impressionSent = false;
		renderingCancelled = false;
		adRequester = new AdRequester();
		adRequester.requestAd(adSpotId, getContext(), uxType, this, getHash(), null, 0, false, null, null, null, this, 0, null, null,
				null, null, false, null);
	}

	/** The app blocked ads (VmaxSdk.setBlockAd) or the user's country is one that gets none (setBlockCountries). */
	private boolean isAdBlocked() {
		// A missing key reads as false, meaning ads are allowed; the SDK's shown flag must also be
		// true.
		boolean blocked = getContext().getSharedPreferences("vmax_BlockAd", Context.MODE_MULTI_PROCESS).getBoolean("blockAdKey", false);
		return blocked || !VmaxSdk.getInstance().loadAdShownFlag(getContext());
	}

	/** Shows the ready ad, or requests one and shows it once it is ready. */
	public void showAd() {
		if (adState == AdState.STATE_AD_READY) {
			showWhenReady = false;
			render();
		} else if (adState == AdState.STATE_AD_REQUESTED) {
			showWhenReady = true;
		} else if (adState != AdState.STATE_AD_STARTED && adState != AdState.STATE_AD_INTERACTED) {
			// Reached from NOT_REQUESTED, ERROR or DISMISSED: a fresh request is made and shown
			// when it arrives. STARTED and INTERACTED fall through and do nothing.
			showWhenReady = true;
			cacheAd();
		}
	}

	private void render() {
		adState = AdState.STATE_AD_STARTED;
		// Order matters here. A mediated native ad also sets nativeAd, so the in-feed helper
		// renders it rather than the selector.
		if (mediationSelector != null && nativeAd == null) {
			mediationSelector.showAd();
		} else if (nativeAd != null) {
			VmaxNativeInfeed infeed = new VmaxNativeInfeed(this, nativeAd);
			infeed.setNativeViewListener(new NativeRendering());
			infeed.setNativeAd();
		} else if (vastAdController != null) {
			// The handler's response must be a VideoSelector; its URL is passed on as "video_url"
			// to either player.
			String url = ((VideoSelector) vastAdController.getAdResponse()).getUrl(getContext());
			Bundle extras = new Bundle();
			extras.putString("video_url", url);
			if (audioAdEnabled) {
				extras.putString("adSpotId", adSpotId);
				extras.putString("hashValue", getHash());
				extras.putString("bgColor", "#000000");
				Intent intent = new Intent(getContext(), VmaxAudioAdActivity.class).putExtras(extras);
				// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
				// or Android throws.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
			} else {
				inlineVideo = new InlineVastVideo(getContext(), this, extras, adSpotId, false, -1);
			}
		} else if (webView != null) {
			// An interstitial saves the current orientation and then goes to the MRAID
			// controller's showWebView. Inline kinds replace this view's children with the web
			// view.
			if (uxType == UX_INTERSTITIAL) {
				Activity activity = sContext instanceof Activity ? (Activity) sContext : null;
				previousOrientation = activity != null ? activity.getRequestedOrientation() : previousOrientation;
				mraidController.showWebView(webView, false, "#000000", true);
			} else {
				removeAllViews();
				addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Counts as seen at once, which fires the impression URL the first time.
				onAdView(2);
			}
		}
	}

	/** Renders the native ad through the in-feed helper into this view. */
	private final class NativeRendering implements NativeViewListener {
		@Override
		public void onAttachSuccess(ViewGroup adLayout) {
			removeAllViews();
			addView(adLayout);
		}

		@Override
		public void onAttachFailed(String error) {
			if (!renderingCancelled) {
				VmaxAdError vmaxAdError = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
				vmaxAdError.setErrorDescription(error);
				onAdError(vmaxAdError);
			}
		}
	}

	/** The ad page's load, and the user leaving it through one of its links (a click). */
	private final class PageListener implements AdDisplay.Listener {
		@Override
		public void onVastParsed(VideoSelector vast, Map<String, String> cookies) {
		}

		@Override
		public void onDisplay() {
			// Turning loading off first stops onDisplay from firing again, and makes later
			// navigations open outside as clicks.
			webViewClient.setLoading(false);
			mraidController.initMraid();
		}

		@Override
		public void onClose() {
			// Leaving through a link counts as an interaction, which stops showAd from rendering
			// again.
			setAdState(AdState.STATE_AD_INTERACTED);
			if (adListener != null) {
				adListener.onAdClick();
			}
		}
	}

	@Override
	public void onAdResponse(String response) {
		// Mediated responses skip native parsing. The selector loads the partner's ad and reports
		// back through onMediationAdReady, onMediationNativeAd or onAdError.
		if (adRequester.mediated) {
			mediationSelector = new VmaxMediationSelector(this, adRequester.markup);
			mediationSelector.loadAd();
			return;
		}
		// Only a NativeAd2 handler yields a native ad. Any other handler, or a response that was
		// not a JSON object, leads to the rendering error below.
		nativeAd = adRequester.getListener() instanceof NativeAd2 ? ((NativeAd2) adRequester.getListener()).getNativeAd() : null;
		if (nativeAd == null) {
			VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
			error.setErrorDescription("Error in rendering native Ad");
			onAdError(error);
		} else {
			nativeAd.setAdListener(adListener);
			onAdReady();
		}
	}

	@Override
	public void onResponseReady(String markup) {
		if (markup == null) {
			VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
			error.setErrorDescription("No Ad in Inventory");
			onAdError(error);
			return;
		}
		// The handler of an HTML response is expected to be the MRAID controller; any other type
		// fails this cast.
		mraidController = (MraidAdController) adRequester.getListener();
		webView = new AdWebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webViewClient = new AdWebViewClient(true, new PageListener());
		webViewClient.setMraidController(mraidController);
		webView.setWebViewClient(webViewClient);
		// The page starts loading here, but the ad is declared ready without waiting for it. The
		// base URL gives the markup the ad server's origin.
		webView.loadDataWithBaseURL(AdFetcher.adServerUrl, markup, "text/html", "UTF-8", null);
		onAdReady();
	}

	@Override
	public void onAdReady(Object ad) {
		vastAdController = (VastAdHandler) adRequester.getListener();
		handleCompanionStartedCase = true;
		onAdReady();
	}

	/**
	 * The common end of every ready path. If showAd was called earlier, this re-enters showAd,
	 * which now sees READY and renders.
	 */
	private void onAdReady() {
		adState = AdState.STATE_AD_READY;
		if (adListener != null) {
			adListener.onAdReady(this);
		}
		if (showWhenReady) {
			showAd();
		}
	}

	/** A mediated ad loaded by its partner. */
	public void onMediationAdReady() {
		onAdReady();
	}

	/** A mediated native ad loaded by its partner; it is shown like the SDK's own. */
	public void onMediationNativeAd(NativeAd ad) {
		// The adapter's ad replaces any earlier native ad and receives this view's listener.
		nativeAd = ad;
		nativeAd.setAdListener(adListener);
		onAdReady();
	}

	public void onAdError(VmaxAdError error) {
		// Every failure path ends here. Clearing showWhenReady means that an ad arriving later
		// waits for a new showAd.
		adState = AdState.STATE_AD_ERROR;
		showWhenReady = false;
		if (adListener != null) {
			adListener.onAdError(error);
		}
	}

	public void handleAdError(VmaxAdError error) {
		removeAllViews();
		onAdError(error);
	}

	public void notifyAdError(VmaxAdError error) {
		onAdError(error);
	}

	/** The request was filled (stsFill) or not (stsNoFill): the response's headers are kept for its trackers. */
	public void sendFillStatus(Map<String, String> headers, int status, boolean vmaxAd) {
		// Each call replaces the headers, so the impression and reward URLs come from the latest
		// response.
		this.fillHeaders = headers;
	}

	/** The ad is seen (2) or out of sight (1); the first sight calls the response's impression URL. */
	public void onAdView(int event) {
		// Other event values and repeat sightings do nothing. The flag is set before the header is
		// read, so a missing impression header still counts as sent.
		if (event == 2 && !impressionSent) {
			impressionSent = true;
			String impression = new ResponseHeaders(fillHeaders).getImpression();
			if (impression != null) {
				new AdFetcher().fireImpressionUrls(Collections.singletonList(impression));
			}
		}
	}

	public void onAdImpression() {
		impressionSent = true;
	}

	public void hitMediationImpression() {
		onAdView(2);
	}

	public void renderAd() {
		adState = AdState.STATE_AD_STARTED;
	}

	/** A native ad's video came into view; the media view itself resumes. */
	public void onAdVisible() {
	}

	/** A native ad's video went out of view; the media view itself pauses. */
	public void onAdHidden() {
	}

	/** Closes the ad: the view is emptied and the listener hears onAdClose. */
	public void dismissAd() {
		// Repeat dismissals are ignored, so onAdClose fires once until a new request changes the
		// state.
		if (adState == AdState.STATE_AD_DISMISSED) {
			return;
		}
		adState = AdState.STATE_AD_DISMISSED;
		removeAllViews();
		if (adListener != null) {
			adListener.onAdClose();
		}
	}

	public void onAdExpanded() {
		adState = AdState.STATE_AD_INTERACTED;
		// An expanded ad counts as interacted, so showAd will not render over it.
		pauseRefresh();
	}

	public void onAdCollapsed() {
		resumeRefresh();
	}

	public void handleAdExpand() {
		onAdExpanded();
	}

	/** Banners here are not refreshed on a timer, so there is no refresh to hold while expanded. */
	public void pauseRefresh() {
	}

	public void resumeRefresh() {
	}

	public void dissmissNativeIconExpandView() {
	}

	public void dismissDummyPopupImmediat() {
	}

	public int getRequestedOrientation() {
		return sContext instanceof Activity ? ((Activity) sContext).getRequestedOrientation() : -1;
	}

	public int getPreviousOrientation() {
		return previousOrientation;
	}

	/**
	 * Restores the orientation saved by an interstitial render; if no such render happened, it
	 * sets UNSPECIFIED.
	 */
	public void applyDefaultOrientation() {
		if (sContext instanceof Activity) {
			((Activity) sContext).setRequestedOrientation(previousOrientation);
		}
	}

	public boolean isSpecificOrientation() {
		return false;
	}

	public PlacementType getPlacementType() {
		return uxType == UX_INTERSTITIAL ? PlacementType.INTERSTITIAL : PlacementType.INLINE;
	}

	public void setVastAD(VmaxVastAd vastAd) {
		this.vastAd = vastAd;
	}

	/** The VAST markup of the last ad, when the server let it be extracted; else null. */
	public VmaxVastAd getVastAD() {
		return vastAd;
	}

	public void setAudioAdEnabled(boolean audioAdEnabled) {
		this.audioAdEnabled = audioAdEnabled;
	}

	public boolean inIncontentAudioAd() {
		return audioAdEnabled;
	}

	public void pauseVastAd() {
		if (inlineVideo != null) {
			inlineVideo.handlePauseVideo();
		}
	}

	public void resumeVastAd() {
		if (inlineVideo != null) {
			inlineVideo.handleResumeVideo();
		}
	}

	public void onVastAdStarted() {
		adState = AdState.STATE_AD_STARTED;
	}

	/** The VAST ad played to its end. */
	public void onVastAdEnded() {
		isVideoComplete = true;
		if (adListener != null) {
			// Dividing by 1000 turns milliseconds into the seconds the listener expects; for
			// example, 30500 gives 30. Without an inline player, as on the audio path, the
			// duration is 0.
			adListener.onAdMediaEnd(true, inlineVideo != null ? inlineVideo.getDuration() / 1000 : 0);
		}
	}

	/** The inline VAST video left its slot for full screen (InlineVastVideo's tap to expand). */
	public void onVastAdDismissed() {
		onAdExpanded();
	}

	public void dismissVastPopup() {
		if (inlineVideo != null) {
			// Stops playback before the view is removed and the reference dropped; does nothing
			// when there is no player.
			inlineVideo.cleanIfMediaAlreadyPlaying();
			removeView(inlineVideo);
			inlineVideo = null;
		}
	}

	/** Shows the VAST ad's companion (its HTML) in place of the video. */
	public void showCompanionAdView() {
		showVastCompanion();
	}

	public void showVastCompanion() {
		// Needs both a VAST handler and companion HTML; otherwise the current content is left as
		// it is.
		if (vastAdController == null || vastAdController.getCompanionHtml() == null) {
			return;
		}
		WebView companion = new WebView(getContext());
		companion.loadDataWithBaseURL(AdFetcher.adServerUrl, vastAdController.getCompanionHtml(), "text/html", "UTF-8", null);
		removeAllViews();
		addView(companion, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		List<String> views = new ArrayList<String>();
		// Only creativeView trackers fire, matched case-insensitively, and they fire again on
		// every call.
		for (Tracking tracking : vastAdController.getCompanionEvents()) {
			if ("creativeView".equalsIgnoreCase(tracking.event)) {
				views.add(tracking.url);
			}
		}
		new AdFetcher().fireTrackingUrls(views);
	}

	public void setVastBillBoardContext(Activity activity) {
		vastBillBoardContext = activity;
	}

	public void setVastAudioActivityContext(Activity activity) {
		vastAudioActivityContext = activity;
	}

	/** A rewarded ad earned the user this reward: the SDK's reward listeners hear it. */
	public void onUpdateVirtualCurrency(long reward) {
		if (rewardListeners != null) {
			VmaxSdk.getInstance().notifyVmaxAdRewardListeners(reward);
		}
	}

	/** A rewarded ad was watched to its end: the response's reward URL (X-VSERV-REWARD) is called. */
	public void hitConverionURLRequest() {
		// Read from the latest fill headers; nothing is called when the header is absent.
		String reward = new ResponseHeaders(fillHeaders).getReward();
		if (reward != null) {
			new AdFetcher().fireTrackingUrls(Collections.singletonList(reward));
		}
	}

	/**
	 * Cancels the request and frees every handler and view so that render's checks start from
	 * nothing. The state and the listener are left to the caller.
	 */
	private void release() {
		if (adRequester != null) {
			adRequester.cancel();
		}
		if (mraidController != null) {
			mraidController.dismissExpandView();
		}
		if (mediationSelector != null) {
			mediationSelector.onDestroy();
			mediationSelector = null;
		}
		if (webView != null) {
			removeView(webView);
			webView.destroy();
			webView = null;
		}
		dismissVastPopup();
		nativeAd = null;
		vastAdController = null;
		mraidController = null;
	}

	/** Releases the view's ad; the app calls it when its screen goes. */
	public void onDestroy() {
		release();
		removeAllViews();
		showWhenReady = false;
		// Back to NOT_REQUESTED, so a later showAd or cacheAd starts a new request.
		adState = AdState.STATE_AD_NOT_REQUESTED;
	}
}
