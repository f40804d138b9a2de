/*
 * Binds one native ad, held as a JSON object, to host views and tracks its impressions, visibility
 * and clicks. showNativeCustomAd fills tagged views from the ad data and queues image downloads.
 * It also sets up adchoice handling for each partner, then passes the layout to
 * registerViewForInteraction. That method adds the adchoice icon, renders through the VmaxAdView
 * or the mediation selector, and attaches click, attach and scroll listeners. Scroll and attach
 * callbacks recompute the visible percentage, fire the impression once at 50 percent, and drive
 * visible/hidden reports or video playback. setMediation must run before registration for the
 * mediated path to be taken.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dorvero.android.ads.R;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxImage;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.network.ConnectionManager;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.NetUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NativeAd is the controller for the contents (images, icon, texts etc.) of a
 * native ad which are presented to the user. It binds the contents to the
 * views of a layout and tracks the impressions and clicks of the ad.
 */
public class NativeAd implements ViewTreeObserver.OnScrollChangedListener,
		View.OnAttachStateChangeListener {
	/**
	 * The Constant MIN_VISIBLE_PERCENT.
	 */
	public final static int MIN_VISIBLE_PERCENT = 50;
	/**
	 * The Constant TAG.
	 */
	public static final String TAG = "vmax";
	/**
	 * Used only when setMediation has marked the ad as mediated; registerViewForInteraction then
	 * hands impression handling to it instead of binding clicks itself.
	 */
	private VmaxMediationSelector mediationSelector;
	/**
	 * Filled as a side effect of hasAdChoiceAction, so it stays null until that method has run and
	 * found a non-empty "adchoiceActionURL".
	 */
	String adChoiceActionUrl;
	/**
	 * Tracks which image loads are still running, keyed "mainElements", "fbAdchoice" and
	 * "flurryAdchoice"; false means pending and true means finished, whether the load succeeded or
	 * failed. It is created fresh on each showNativeCustomAd call and stays null otherwise, which
	 * turns the download listeners into no-ops.
	 */
	HashMap<String, Boolean> loadStatus = null;
	VmaxAdListener adListener = null;
	NativeViewListener nativeViewListener = null;
	/**
	 * Set only in showNativeCustomAd, from whether the Facebook MediaView class can be loaded at
	 * runtime.
	 */
	boolean facebookMediaAvailable = false;
	/**
	 * Latches to true the first time trackVisibility passes the threshold, so the impression
	 * trackers and onAdImpression run at most once per NativeAd.
	 */
	private boolean impressionRegistered = false;
	private String mediationName;
	/**
	 * Derived from the mediation name in setMediation and compared by exact string ("admob",
	 * "facebook", "flurry", "Vmax") when showNativeCustomAd picks media and adchoice handling.
	 */
	private String nativeAdPartner = "Vmax";
	/**
	 * Chosen in registerClickListeners and read by openClickUrl; openClickUrl may overwrite it
	 * with the fallback link when the primary link cannot be opened.
	 */
	private String clickUrl;
	/**
	 * True while clickUrl holds the primary "linkUrl". It becomes false once the fallback is in
	 * use, which stops openClickUrl from retrying the fallback more than once.
	 */
	private boolean linkClickable;
	private VmaxAdView adView;
	private ViewGroup adContainer;
	private boolean mediated;
	/**
	 * This flag and adHiddenReported alternate, so onScrollChanged reports visible and hidden only
	 * on a change of state, not on every scroll event.
	 */
	private boolean adViewReported = false;
	private boolean adHiddenReported = false;
	/**
	 * Lazily created caches that each image getter refills from adData on every call, so repeated
	 * calls return the same VmaxImage instance.
	 */
	private VmaxImage iconImage = null;
	private VmaxImage adChoiceImage = null;
	private VmaxImage bannerImage = null;
	private VmaxImage mainImage = null;
	private VmaxImage mediumImage = null;
	private VmaxImage tileImage = null;
	/**
	 * Result of the last click-view check in registerClickListeners: -1 before any check, 0 when a
	 * listed view was not found inside the ad view, and 1 when every listed view was found.
	 */
	private int clickViewState = -1;

	private ImageView adChoiceIcon;
	private VmaxNativeMediaView mediaView;
	/**
	 * URLs already sent as impression trackers; never cleared, so a URL listed twice in
	 * "impTrackers" is requested only once.
	 */
	private HashMap<String, Boolean> impressionTrackerSent;
	/**
	 * URLs sent during the current click; cleared after each click's loop, so duplicates within
	 * one click are skipped but every new click sends all trackers again.
	 */
	private HashMap<String, Boolean> clickTrackerSent;
	JSONObject adData;
	Context context;
	/**
	 * Entry point after the views are filled: stores the ad view and container, shows the adchoice
	 * icon for non-mediated ads, renders the ad, and binds clicks. It then runs an immediate
	 * visibility check and keeps checking on attach and scroll. A null view makes the call a
	 * no-op. completeAdView and listOfClickView are passed to registerClickListeners, or to the
	 * mediation selector when mediated.
	 */
	public void registerViewForInteraction(VmaxAdView view,RelativeLayout adcontainerLay,View completeAdView, List<View> listOfClickView) {
		if (view != null) {
			this.adView = view;
			this.adContainer = adcontainerLay;
			// Call order matters here: hasAdChoiceAction fills adChoiceActionUrl, which the click
			// listener below opens.
			if (hasAdChoiceAction() && !mediated) {

					// The view id is resolved by resource name at runtime, so the host layout may
					// or may not contain "vmax_adchoice_action"; the layout's
					// "vmax_adChoiceLayout" is hidden when the icon is found.
					adChoiceIcon = (ImageView) adcontainerLay
							.findViewById(context.getResources().getIdentifier(
									"vmax_adchoice_action", "id", context.getPackageName()));
				if (adChoiceIcon != null) {
					adChoiceIcon.setVisibility(View.VISIBLE);
					LinearLayout ll_adChoiceLayout = (LinearLayout) adcontainerLay
																			.findViewById(context
																					.getResources()
																					.getIdentifier(
																							"vmax_adChoiceLayout",
																							"id",
																							context.getPackageName()));
					if (ll_adChoiceLayout != null) {
						ll_adChoiceLayout.setVisibility(View.GONE);
					}

				} else {
					// Without an icon in the layout, an ImageButton with the bundled adchoices
					// drawable is pinned to the container's top-right corner, which requires
					// adcontainerLay to be a RelativeLayout (as the parameter type states).
					adChoiceIcon = new ImageButton(context);
					adChoiceIcon.setImageResource(R.drawable.vmax_adchoices);
					adChoiceIcon.setBackgroundColor(Color.TRANSPARENT);
					adChoiceIcon.setPadding(5, 5, 5, 5);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					adcontainerLay.addView(adChoiceIcon, params);
				}

				if (adChoiceIcon != null) {
					adChoiceIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Uri uri = Uri.parse(adChoiceActionUrl);

							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);


						}

					});
				}
			}
			Log.i(TAG, "registerImpression from NativeAd");
			// Mediated ads let the selector bind the network's own views; the ad is still flagged
			// as a native ad and rendered, and no click listeners are set here.
			if (mediated) {
				mediationSelector.handleMediationImpression(adcontainerLay,
						completeAdView, listOfClickView);
				adView.isVMAXNATIVEAD = true;
				adView.renderAd();
			}else{
				// Rendering happens before the media view starts; the media view gets the link
				// from getClickUrl, which may differ from the clickUrl that registerClickListeners
				// chooses afterwards.
				adView.isVMAXNATIVEAD = true;
				adView.renderAd();
				if (adData != null && adData.has("mediaView")) {
					mediaView = (VmaxNativeMediaView) getMediaView();
					mediaView.setLinkURL(getClickUrl());
					mediaView.startVideo();
				}
				// for native implementation
				registerClickListeners(completeAdView, listOfClickView);
			}

			// The check runs when no impression has been counted yet, or whenever a media view
			// exists, because its playback still depends on visibility after the impression.
			if (adContainer != null) {
				if (!impressionRegistered || mediaView != null) {
					int visiblePercent = getVisiblePercent(adContainer);
					trackVisibility(visiblePercent);
					adContainer.addOnAttachStateChangeListener(this);
					// A null window token means the container is not attached yet;
					// onViewAttachedToWindow registers the scroll listener once it is.
					if (adContainer.getWindowToken() != null) {
						registerScrollListener(adContainer);
					}
				}
			}
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Stops scroll callbacks once the container leaves the window; an observer that is no
		// longer alive throws IllegalStateException, which is caught and printed.
		ViewGroup viewGroup = adContainer;
		try {
			viewGroup.getViewTreeObserver().removeOnScrollChangedListener(this);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			new StringBuilder(" At unregisterObserver() of NativeAd ")
					.append(ex.getMessage());
		}

	}

	/**
	 * Marks the given ad view as cancelled and in error state, then notifies it with the shared
	 * error entry stored under key "1010", after setting that entry's description. A null view
	 * does nothing.
	 */
	public void cancelRenderingNativeAd(VmaxAdView view) {
		if (view != null) {
			view.renderingCancelled = true;
			view.adState = VmaxAdView.AdState.STATE_AD_ERROR;
			VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1010");
			error.setErrorDescription("Error in rendering native Ad");
			view.notifyAdError(error);
		}
	}

	/**
	 * Only stores the JSON and context and creates the tracker maps; no views are touched until
	 * showNativeCustomAd or registerViewForInteraction runs.
	 */
	public NativeAd(JSONObject jsonObject, Context context) {
		this.context = context;
		impressionTrackerSent = new HashMap<String, Boolean>();
		clickTrackerSent = new HashMap<String, Boolean>();
		adData = jsonObject;

	}

	public void setAdListener(VmaxAdListener adListener) {
		this.adListener = adListener;

	}

	/**
	 * Returns the raw JSON value for a key, or null when adData is null, the key is absent or the
	 * read throws; callers cast the result themselves.
	 */
	private Object getAdValue(String specifiedKey) {
		Object object = null;
		if (adData != null && adData.has(specifiedKey)) {
			try {
				object = adData.get(specifiedKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;

	}

	/**
	 * Counts the impression once the visible percentage reaches MIN_VISIBLE_PERCENT. For example,
	 * 49 does nothing and 50 fires. The network work runs on a new background thread. Mediated ads
	 * call hitMediationImpression. Other ads send each "impTrackers" URL, or pass it to the media
	 * view when one exists, and then notify onAdImpression.
	 */
	private void trackVisibility(final int _percentage) {
		if (!impressionRegistered && (_percentage >= MIN_VISIBLE_PERCENT)) {
			// Track impression
			new Thread() {
				public void run() {
					if (mediated) {
						adView.hitMediationImpression();
					} else {
						// for native server rendered ad request implementation
						if (adData != null && adData.has("impTrackers")) {
							try {
								JSONArray imgArray = adData
										.getJSONArray("impTrackers");
								if (imgArray != null && imgArray.length() > 0) {
									for (int i = 0; i < imgArray.length(); i++) {
										String impressionUrl = imgArray
												.getString(i);
										// A URL is marked as sent before its request starts, so a
										// duplicate entry later in the same array is skipped.
										if (!impressionTrackerSent
												.containsKey(impressionUrl)) {
											// allow to request impression
											impressionTrackerSent.put(impressionUrl, true);
											// With a media view the trackers are handed over
											// instead of sent, so the media view decides when they
											// fire.
											if (mediaView == null) {
												new ConnectionManager().new RequestTask(0,
														impressionUrl.trim(),
														null,
														null,
														NetUtils.getUserAgentHeader(context),
														0,
														context)
														.execute();

											} else {
												List<String> trackerUrlList = new ArrayList<String>();
												trackerUrlList.add(impressionUrl);
												mediaView.addBodyImpressionToImpressionList(trackerUrlList);
											}

										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					if (adView != null) {
						adView.onAdImpression();
					}
				}
			}.start();
			// The flag is set on the calling thread right after the thread starts, so a second
			// call that arrives before the thread runs still sees it and does not start another
			// impression.
			impressionRegistered = true;

		}
	}

	/**
	 * Synchronized on this NativeAd. At 50 percent or more it reports the ad in view and resumes a
	 * started, unfinished video that is not already resumed, or starts it if it never started.
	 * Below 50 it pauses a started video unless it is already paused. Each resume or pause is
	 * paired with onAdVisible or onAdHidden.
	 */
	private synchronized void updateMediaPlayback(int perc, VmaxNativeMediaView nativeMV) {
		if (perc >= MIN_VISIBLE_PERCENT) {
			nativeMV.sendStatusForAdInView();
			if (nativeMV.isStartVideoFired()) {
				if (!nativeMV.isVideoAlreadyResumed() && !nativeMV.isVideoCompleted()) {
					nativeMV.handleResumeVideo();
					adView.onAdVisible();
				}
			} else {
				nativeMV.startVideo();
			}
		} else {
			// only do it when started
			if (nativeMV.isStartVideoFired() && !nativeMV.isVideoAlreadyPaused()) {
				nativeMV.handlePauseVideo();
				adView.onAdHidden();
			}
		}
	}

	/**
	 * Picks the click URL and attaches the same click behaviour to the chosen views: mark
	 * interacted, notify the listener, force the impression, send click trackers on a background
	 * thread, then open the link. With no usable URL no listener is attached at all. Any exception
	 * is caught and printed.
	 */
	private void registerClickListeners(final View completeAdView, List<View> listOfView) {
		try {
			new StringBuilder("processClick: ").append(completeAdView);

			new StringBuilder("processClick listOfView: ").append(listOfView);

			if (completeAdView == null) {
				Log.e(TAG, "Must provide a View");
				return;
			}
			// "linkUrl" wins when non-empty; otherwise "linkFallback" is used and linkClickable is
			// cleared so openClickUrl will not fall back again.
			clickUrl = (String) getAdValue("linkUrl");
			Log.i(TAG, "Native click url: " + clickUrl);
			linkClickable = true;
			if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
				linkClickable = false;
				clickUrl = (String) getAdValue("linkFallback");
				Log.i(TAG, "fallback click url: " + clickUrl);
			}
			if (listOfView != null) {
				if (clickUrl == null || clickUrl.equals("")) {
					// nothing to do if no click url is present
					return;
				}

				// Every listed view must be found by id inside completeAdView; the first miss sets
				// state 0 and stops the loop. For example, three views where the second is missing
				// give state 0, and nothing is bound.
				for (int i = 0; i < listOfView.size(); i++) {
					View childView = listOfView.get(i);

					if (completeAdView.findViewById(childView.getId()) == null) {
						clickViewState = 0;
						break;
					} else {
						clickViewState = 1;
					}
				}
				// With an empty list the loop above never runs, so clickViewState keeps its
				// earlier value: -1 on a first call, which rejects the list.
				if (clickViewState != 1) {
					Log.e(TAG,"Invalid view provided for registering click");
					return;
				}

				// Listeners go only on the listed views; the container itself stays unclickable in
				// this branch.
				for (int i = 0; i < listOfView.size(); i++) {
					View childView = listOfView.get(i);
					childView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Interaction state and the expand-view dismissal are tied to having a
							// listener; tracking and opening the link below happen either way.
							if (adListener != null) {
								adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
								adListener.onAdClick();
								adView.dissmissNativeIconExpandView();
							}
							// 51 passes the 50 percent threshold, so a click on an ad that never
							// scrolled into view still counts the impression, unless one was
							// already counted.
							trackVisibility(51);
							if (mediaView != null) {
								mediaView.performImpressionTask();
							}
							// send the click trackers
							new Thread() {
								// Reads "clickTrackers" when the click happens, not when the
								// listener is bound, so changes to adData in between are picked
								// up.
								public void run() {

									if (adData != null
											&& adData.has("clickTrackers")) {
										try {
											JSONArray jsonArray = adData
													.getJSONArray("clickTrackers");
											if (jsonArray != null
													&& jsonArray.length() > 0) {

												for (int i = 0; i < jsonArray
														.length(); i++) {
													String clickUrl = jsonArray
															.getString(i);
													if (!clickTrackerSent
															.containsKey(clickUrl)) {
														// allow to request click
														clickTrackerSent.put(clickUrl, true);
														new ConnectionManager().new RequestTask(0,
																clickUrl.trim(),
																null,
																null,
																NetUtils.getUserAgentHeader(context),
																0,
																context)
																.execute();
													}
												}
												// Clearing here resets de-duplication for the next
												// click, which then sends every tracker again.
												clickTrackerSent.clear();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}
							}.start();
							// Runs on the click thread right after the tracker thread starts, so
							// navigation does not wait for the trackers.
							openClickUrl();
						}
					});

				}
			} else {

				if (clickUrl == null || clickUrl.equals("")) {
					// nothing to do if no click url is present
					return;
				}
				// Without a list, only the direct children of the group get listeners; deeper
				// descendants and the group itself are not bound.
				if (completeAdView instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) completeAdView;
					// Go through all child views
					for (int i = 0; i < viewGroup.getChildCount(); i++) {
						View childView = viewGroup.getChildAt(i);
						childView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (adListener != null) {
									adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
									adListener.onAdClick();
									adView.dissmissNativeIconExpandView();
								}
								trackVisibility(51);
								if (mediaView != null) {
									mediaView.performImpressionTask();
								}
								// send the click trackers
								new Thread() {
									public void run() {

										if (adData != null
												&& adData.has("clickTrackers")) {
											try {
												JSONArray jsonArray = adData
														.getJSONArray("clickTrackers");
												if (jsonArray != null
														&& jsonArray.length() > 0) {
													for (int i = 0; i < jsonArray
															.length(); i++) {
														String clickUrl = jsonArray
																.getString(i);
														if (!clickTrackerSent
																.containsKey(clickUrl)) {
															// allow to request click
															clickTrackerSent.put(clickUrl, true);
															new ConnectionManager().new RequestTask(0,
																	clickUrl.trim(),
																	null,
																	null,
																	NetUtils.getUserAgentHeader(context),
																	0,
																	context)
																	.execute();
														}
													}
													clickTrackerSent.clear();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}
								}.start();

								new StringBuilder(
										"onClick list of view: ")
										.append(v);
								openClickUrl();
							}
						});
					}
				} else {
					// A plain view that is not a group gets the single listener itself.
					completeAdView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adListener != null) {
								adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
								adListener.onAdClick();
								adView.dissmissNativeIconExpandView();
							}
							trackVisibility(51);
							if (mediaView != null) {
								mediaView.performImpressionTask();
							}
							// send the click trackers
							new Thread() {
								public void run() {

									if (adData != null
											&& adData.has("clickTrackers")) {
										try {
											JSONArray jsonArray = adData
													.getJSONArray("clickTrackers");
											if (jsonArray != null
													&& jsonArray.length() > 0) {

												for (int i = 0; i < jsonArray
														.length(); i++) {
													String clickUrl = jsonArray
															.getString(i);
													if (!clickTrackerSent
															.containsKey(clickUrl)) {
														// allow to request click
														clickTrackerSent.put(clickUrl, true);
														new ConnectionManager().new RequestTask(0,
																clickUrl.trim(),
																null,
																null,
																NetUtils.getUserAgentHeader(context),
																0,
																context)
																.execute();
													}
												}
												clickTrackerSent.clear();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}
							}.start();
							openClickUrl();
						}
					});
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds this as scroll listener and schedules a delayed check, so visibility is evaluated even
	 * if the user never scrolls.
	 */
	private void registerScrollListener(ViewGroup viewGroup) {
		try {
			viewGroup.getViewTreeObserver().addOnScrollChangedListener(this);
			scheduleScrollCheck();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			new StringBuilder(" At registerObserver() of NativeAd ")
					.append(ex.getMessage());
		}
	}

	/**
	 * Uses the image view's content description as the slot name ("NativeImageMain",
	 * "NativeImageMedium", "NativeImageTile" or "NativeImageBanner"), compared without case. It
	 * queues that slot's URL at 320 by 200. Unknown or missing descriptions queue nothing.
	 */
	private void queueImageDownload(ImageView imageView,
			HashSet<NativeImageDownload> imagesToDownload) {

		CharSequence description = imageView.getContentDescription();
		String contentDesc = description != null ? description.toString() : null;
		String imageUrlToDownload = null;
		// The description is cleared before matching, so a second call on the same view finds no
		// slot name and queues nothing.
		imageView.setContentDescription(null);
		if (contentDesc != null
				&& contentDesc.equalsIgnoreCase("NativeImageMain")) {
			VmaxImage vImage = getImageMain();
			if (vImage != null && vImage.getUrl() != null
					&& !TextUtils.isEmpty(vImage.getUrl())) {
				imageUrlToDownload = vImage.getUrl();
			}

		} else if (contentDesc != null
				&& contentDesc.equalsIgnoreCase("NativeImageMedium")) {
			VmaxImage vImage = getImageMedium();
			if (vImage != null && vImage.getUrl() != null
					&& !TextUtils.isEmpty(vImage.getUrl())) {
				imageUrlToDownload = vImage.getUrl();
			}

		} else if (contentDesc != null
				&& contentDesc.equalsIgnoreCase("NativeImageTile")) {
			VmaxImage vImage = getImageTile();
			if (vImage != null && vImage.getUrl() != null
					&& !TextUtils.isEmpty(vImage.getUrl())) {
				imageUrlToDownload = vImage.getUrl();
			}

		} else if (contentDesc != null
				&& contentDesc.equalsIgnoreCase("NativeImageBanner")) {
			VmaxImage vImage = getImageBanner();
			if (vImage != null && vImage.getUrl() != null
					&& !TextUtils.isEmpty(vImage.getUrl())) {
				imageUrlToDownload = vImage.getUrl();
			}

		}
		if (imageUrlToDownload != null) {
			imagesToDownload.add(new NativeImageDownload(imageUrlToDownload,
					imageView, 320, 200));
		}
	}

	/**
	 * Returns true only for a non-empty "adchoiceActionURL", and stores that value in
	 * adChoiceActionUrl as it goes.
	 */
	private boolean hasAdChoiceAction() {
		boolean hasAdChoiceAction = false;
		if (adData != null) {
			if (adData.has("adchoiceActionURL")) {
				try {
					adChoiceActionUrl = (String) adData
							.get("adchoiceActionURL");
					if (adChoiceActionUrl == null
							|| TextUtils.isEmpty(adChoiceActionUrl)) {
						return hasAdChoiceAction;
					}
					hasAdChoiceAction = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return hasAdChoiceAction;
	}

	/**
	 * True when the layout has a descendant tagged "NativeMediaLayout"; the found view is cast to
	 * RelativeLayout.
	 */
	static boolean hasMediaLayout(RelativeLayout adView) {
		boolean hasMediaLayout = false;
		RelativeLayout ll = (RelativeLayout) adView
													.findViewWithTag("NativeMediaLayout");
		if (ll != null) {
			hasMediaLayout = true;
		}
		return hasMediaLayout;
	}

	/*
	 * Returns the link URL, or the fallback link when the link URL is empty
	 * or can't be handled on the device.
	 */
	private String getClickUrl() {
		// When "linkUrl" is present but no activity resolves it and "linkFallback" is absent, the
		// unresolved link is still returned. Null is returned when neither key exists or adData is
		// null.
		String clickType = null;
		if (adData != null) {
			if (adData.has("linkUrl")) {
				try {
					clickType = (String) getAdValue("linkUrl");
					Log.i(TAG, "Native click url: " + clickType);
					if (clickType != null
							&& !clickType.equals("")
							&& IntentUtils
									.isIntentActivityAvailable(context, clickType)) {
						return clickType;
					} else if (adData.has("linkFallback")) {
						clickType = (String) getAdValue("linkFallback");
						Log.i(TAG, "Native fallback click url: " + clickType);
					}
				} catch (Exception js) {
					js.printStackTrace();
				}

			} else if (adData.has("linkFallback")) {
				try {
					clickType = (String) getAdValue("linkFallback");
					Log.i(TAG, "Native Fallback click url: " + clickType);
				} catch (Exception js) {
					js.printStackTrace();
				}

			}
		}
		return clickType;
	}

	/**
	 * Main visibility hook, also run by scheduleScrollCheck. The "onConfigChangehappened" flag in
	 * adData suppresses tracking while it is true and is removed one second later. Otherwise the
	 * visible percentage feeds the impression check and either the video or the visible/hidden
	 * reports. All exceptions are caught and printed.
	 */
	@Override
	public void onScrollChanged() {
		try {
			// Despite its name, isConfigChanged is true when tracking should run: when the flag is
			// absent, or present and false.
			boolean isConfigChanged = true;
			if (adData.has("onConfigChangehappened")) {
				isConfigChanged = !((Boolean) (getAdValue("onConfigChangehappened")))
						.booleanValue();
			}

			if (isConfigChanged) {
				// While the media view is fullscreen the in-layout percentage says nothing about
				// what the user sees, so visibility is not recomputed.
				if (mediaView == null || !mediaView.isNativeFullscreen()) {
					int visiblePercent = getVisiblePercent(adContainer);
					trackVisibility(visiblePercent);
					if (mediaView != null) {
						updateMediaPlayback(visiblePercent, mediaView);
					} else {
						// Reports flip only on a change of state. For example, 80 percent reports
						// onAdView(2) and visible once; a later 30 percent reports onAdView(1) and
						// hidden once; further scrolls in the same range report nothing.
						if (visiblePercent >= MIN_VISIBLE_PERCENT) {
							if (!adViewReported && adView != null) {
								adViewReported = true;
								adHiddenReported = false;
								adView.onAdView(2);
								adView.onAdVisible();
							}
						} else if (!adHiddenReported && adView != null) {
							adViewReported = false;
							adHiddenReported = true;
							adView.onAdView(1);
							adView.onAdHidden();
						}
					}
				}

			} else {
				// The flag is cleared after 1000 ms on the current thread's Handler, so scroll
				// events in that window are ignored and tracking resumes afterwards.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							adData.remove("onConfigChangehappened");

						} catch (Exception e) {
						}

					}
				}, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Re-adds the scroll listener each time the container is attached, pairing with its removal on
	 * detach.
	 */
	@Override
	public void onViewAttachedToWindow(View v) {
		registerScrollListener(adContainer);
	}

	/**
	 * Runs the visibility check of the ad after a short delay.
	 */
	private void scheduleScrollCheck() {
		// Waits 1200 ms, giving layout time to settle, then runs onScrollChanged; exceptions from
		// that run are swallowed. The Handler binds to the calling thread's Looper, so callers
		// need one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					onScrollChanged();
				} catch (Exception ex) {
				}
			}
		}, 1200);
	}

	/**
	 * Opens clickUrl in one of three ways. A link some activity can handle opens directly in a new
	 * task. An "intent:" URI is rebuilt and launched, or its "browser_fallback_url" is opened
	 * instead. If neither works and the primary link was in use, the ad's "linkFallback" is tried
	 * once. Other unhandled links do nothing.
	 */
	private void openClickUrl() {
		Uri uri = Uri.parse(clickUrl);

		boolean canHandleIntent = IntentUtils.isIntentActivityAvailable(context,
				uri.toString());
		String scheme = uri.getScheme();

		if (canHandleIntent) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} else if ("intent".equals(scheme)) {
			// Intent.URI_INTENT_SCHEME parses the whole "intent:" string, including extras such as
			// browser_fallback_url used below.
			try {
				Intent browserIntent = Intent.parseUri(uri.toString(),
						Intent.URI_INTENT_SCHEME);
				// an intent from ad data may only open what a browser link could open
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setComponent(null);
				browserIntent.setSelector(null);
				if (IntentUtils.deviceCanHandleIntent(context, browserIntent)) {
					context.startActivity(browserIntent);
				} else {
					// Reached when no app handles the rebuilt intent; the fallback URL comes from
					// the intent's own extras, not from the ad JSON.
					Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
					String fallbackUrl = browserIntent
							.getStringExtra("browser_fallback_url");
					boolean canhandleFallBackIntent = IntentUtils
							.isIntentActivityAvailable(context, fallbackUrl);
					if (canhandleFallBackIntent) {
						fallbackIntent.setData(Uri.parse(fallbackUrl));
						fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(fallbackIntent);
					} else if (linkClickable
							&& !TextUtils.isEmpty((String) getAdValue("linkFallback"))) {
						// linkClickable is cleared before recursing, so the nested call cannot
						// reach this branch again; the recursion is at most one level deep.
						clickUrl = (String) getAdValue("linkFallback");
						linkClickable = false;
						openClickUrl();
					}
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Percentage of the view's own area that is on screen, from 0 to 100. It is -1 when the view
	 * is null, not shown, or has no visible rectangle. For example, a 1000x500 view with a visible
	 * rect of 1000x300 gives 300000 * 100 / 500000 = 60.
	 */
	public static int getVisiblePercent(View targetView) {
		int percent = -1;

		if (targetView != null) {
			if (targetView.isShown()) {
				Rect targetRect = new Rect();
				if (targetView.getGlobalVisibleRect(targetRect)) {
					long visibleArea = targetRect.width() * targetRect.height();
					long totalViewArea = targetView.getWidth()
														* targetView.getHeight();
					// The division is done in double and truncated by the int cast, so 59.9
					// becomes 59.
					percent = (int) (visibleArea * 100.0 / totalViewArea);
				}
			}
		}
		return percent;
	}

	/**
	 * This getter and the plain text getters below share one pattern: return the key's value cast
	 * to String, or null when adData is null or the key is absent.
	 */
	public String getAdChoiceUrl() {
		if (adData != null && adData.has("adChoiceUrl")) {
			try {
				return (String) adData.get("adChoiceUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Object getAdChoiceView() {
		if (adData != null && adData.has("adChoiceView")) {
			try {
				return adData.get("adChoiceView");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getAdchoiceActionUrl() {
		return adChoiceActionUrl;
	}

	public String getAddress() {
		if (adData != null && adData.has("address")) {
			try {
				return (String) adData.get("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getCtaText() {
		if (adData != null && adData.has("ctaText")) {
			try {
				return (String) adData.get("ctaText");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getDesc() {
		if (adData != null && adData.has("desc")) {
			try {
				return (String) adData.get("desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getDesc2() {
		if (adData != null && adData.has("desc2")) {
			try {
				return (String) adData.get("desc2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getDisplayurl() {
		if (adData != null && adData.has("displayUrl")) {
			try {
				return (String) adData.get("displayUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getDownloads() {
		if (adData != null && adData.has("downloads")) {
			try {
				return (String) adData.get("downloads");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Refills the cached icon from "imageIcon" and its "_width", "_height" and "_imageView" keys
	 * on each call. It returns the same object even when a step throws, so a bad width leaves the
	 * fields set up to that point.
	 */
	public VmaxImage getIcon() {
		try {
			if (iconImage == null) {
				iconImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageIcon")) {
					String imageUrl = (String) adData.get("imageIcon");
					if (iconImage != null) {
						iconImage.setUrl(imageUrl);
					}
				}
				// Sizes are stored as strings and parsed; a non-numeric value throws
				// NumberFormatException, which the outer catch turns into a partially filled icon.
				if (adData.has("imageIcon_width")) {
					int imageIconWidth = Integer.parseInt((String) adData
																		.get("imageIcon_width"));
					if (iconImage != null) {
						iconImage.setWidth(imageIconWidth);
					}
				}
				if (adData.has("imageIcon_height")) {
					int imageIconHeight = Integer.parseInt((String) adData
																			.get("imageIcon_height"));
					if (iconImage != null) {
						iconImage.setHeight(imageIconHeight);
					}

				}
				if (adData.has("imageIcon_imageView")) {
					ImageView iconImageView = (ImageView) adData
																.get("imageIcon_imageView");
					if (iconImage != null) {
						iconImage.setImageView(iconImageView);
					}
				}
				return iconImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return iconImage;
		}
		return iconImage;

	}

	/**
	 * The same refill pattern for the adchoice image keys, but failures here are swallowed without
	 * a stack trace.
	 */
	public VmaxImage getImageAdChoice() {
		try {
			if (adChoiceImage == null) {
				adChoiceImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageAdChoiceIcon")) {
					String imageAdChoiceUrl = (String) adData
																.get("imageAdChoiceIcon");
					if (adChoiceImage != null) {
						adChoiceImage.setUrl(imageAdChoiceUrl);
					}
				}
				if (adData.has("imageAdChoiceIcon_width")) {
					int imageAdChoiceIconWidth = Integer
							.parseInt((String) adData
												.get("imageAdChoiceIcon_width"));
					if (adChoiceImage != null) {
						adChoiceImage.setWidth(imageAdChoiceIconWidth);
					}
				}
				if (adData.has("imageAdChoiceIcon_height")) {
					int imageAdChoiceIconHeight = Integer
							.parseInt((String) adData
												.get("imageAdChoiceIcon_height"));
					if (adChoiceImage != null) {
						adChoiceImage.setHeight(imageAdChoiceIconHeight);
					}

				}
				if (adData.has("imageAdChoiceIcon_imageView")) {
					ImageView iconImageView = (ImageView) adData
															.get("imageAdChoiceIcon_imageView");
					if (adChoiceImage != null) {
						adChoiceImage.setImageView(iconImageView);
					}
				}
				return adChoiceImage;
			}
		} catch (Exception e) {

			return adChoiceImage;
		}
		return adChoiceImage;

	}

	public VmaxImage getImageBanner() {
		try {
			if (bannerImage == null) {
				bannerImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageBanner")) {
					String imageUrl = (String) adData.get("imageBanner");
					if (bannerImage != null) {
						bannerImage.setUrl(imageUrl);
					}
				}
				if (adData.has("imageBanner_width")) {
					int width = Integer.parseInt((String) adData
															.get("imageBanner_width"));
					if (bannerImage != null) {
						bannerImage.setWidth(width);
					}
				}
				if (adData.has("imageBanner_height")) {
					int height = Integer.parseInt((String) adData
																		.get("imageBanner_height"));
					if (bannerImage != null) {
						bannerImage.setHeight(height);
					}

				}
				if (adData.has("imageBanner_imageView")) {
					ImageView imageView = (ImageView) adData
															.get("imageBanner_imageView");
					if (bannerImage != null) {
						bannerImage.setImageView(imageView);
					}
				}
				return bannerImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return bannerImage;
		}
		return bannerImage;

	}

	/**
	 * The main, medium and tile getters repeat the icon pattern for their own key prefixes;
	 * showNativeCustomAd and queueImageDownload read only their URLs.
	 */
	public VmaxImage getImageMain() {
		try {
			if (mainImage == null) {
				mainImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageMain")) {
					String imageUrl = (String) adData.get("imageMain");
					if (mainImage != null) {
						mainImage.setUrl(imageUrl);
					}
				}
				if (adData.has("imageMain_width")) {
					int width = Integer.parseInt((String) adData
														.get("imageMain_width"));
					if (mainImage != null) {
						mainImage.setWidth(width);
					}
				}
				if (adData.has("imageMain_height")) {
					int height = Integer.parseInt((String) adData
															.get("imageMain_height"));
					if (mainImage != null) {
						mainImage.setHeight(height);
					}

				}
				if (adData.has("imageMain_imageView")) {
					ImageView imageView = (ImageView) adData
															.get("imageMain_imageView");
					if (mainImage != null) {
						mainImage.setImageView(imageView);
					}
				}
				return mainImage;
			}
		} catch (Exception e) {

			return mainImage;
		}
		return mainImage;

	}

	public VmaxImage getImageMedium() {
		try {
			if (mediumImage == null) {
				mediumImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageMedium")) {
					String imageUrl = (String) adData.get("imageMedium");
					if (mediumImage != null) {
						mediumImage.setUrl(imageUrl);
					}
				}
				if (adData.has("imageMedium_width")) {
					int width = Integer.parseInt((String) adData
															.get("imageMedium_width"));
					if (mediumImage != null) {
						mediumImage.setWidth(width);
					}
				}
				if (adData.has("imageMedium_height")) {
					int height = Integer.parseInt((String) adData
															.get("imageMedium_height"));
					if (mediumImage != null) {
						mediumImage.setHeight(height);
					}
				}
				if (adData.has("imageMedium_imageView")) {
					ImageView imageView = (ImageView) adData
																.get("imageMedium_imageView");
					if (mediumImage != null) {
						mediumImage.setImageView(imageView);
					}
				}
				return mediumImage;
			}
		} catch (Exception e) {
			return mediumImage;
		}
		return mediumImage;

	}

	public VmaxImage getImageTile() {
		try {
			if (tileImage == null) {
				tileImage = new VmaxImage();
			}

			if (adData != null) {
				if (adData.has("imageTile")) {
					String imageUrl = (String) adData.get("imageTile");
					if (tileImage != null) {
						tileImage.setUrl(imageUrl);
					}
				}
				if (adData.has("imageTile_width")) {
					int width = Integer.parseInt((String) adData
															.get("imageTile_width"));
					if (tileImage != null) {
						tileImage.setWidth(width);
					}
				}
				if (adData.has("imageTile_height")) {
					int height = Integer.parseInt((String) adData
																.get("imageTile_height"));
					if (tileImage != null) {
						tileImage.setHeight(height);
					}

				}
				if (adData.has("imageTile_imageView")) {
					ImageView imageView = (ImageView) adData
																.get("imageTile_imageView");
					if (tileImage != null) {
						tileImage.setImageView(imageView);
					}
				}
				return tileImage;
			}
		} catch (Exception e) {

			return tileImage;
		}
		return tileImage;

	}

	public String getLikes() {
		if (adData != null && adData.has("likes")) {
			try {
				return (String) adData.get("likes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the raw media object stored in adData. Callers cast it by partner: a view for
	 * Facebook and Flurry, a VmaxNativeMediaView otherwise.
	 */
	public Object getMediaView() {
		if (adData != null && adData.has("mediaView")) {
			try {
				return adData.get("mediaView");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getNativeAdPartner() {
		return nativeAdPartner;
	}

	/**
	 * Defaults to "Vmax" when the ad carries no "type" key, but returns null when adData itself is
	 * null.
	 */
	public String getNativeAdType() {
		String nativeAdType = null;
		if (adData != null) {
			if (adData.has("type")) {
				try {
					nativeAdType = (String) adData
														.get("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				nativeAdType = "Vmax";
			}
		}

		return nativeAdType;
	}

	public String getObjective() {
		if (adData != null && adData.has("objective")) {
			try {
				return (String) adData.get("objective");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getPhone() {
		if (adData != null && adData.has("phone")) {
			try {
				return (String) adData.get("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getPrice() {
		if (adData != null && adData.has("price")) {
			try {
				return (String) adData.get("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getRating() {
		if (adData != null && adData.has("rating")) {
			try {
				return (String) adData.get("rating");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getSalePrice() {
		if (adData != null && adData.has("salePrice")) {
			try {
				return (String) adData.get("salePrice");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getSponsored() {
		if (adData != null && adData.has("sponsored")) {
			try {
				return (String) adData.get("sponsored");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getTitle() {
		if (adData != null && adData.has("title")) {
			try {
				return (String) adData.get("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getVastVideoTag() {
		if (adData != null && adData.has("video")) {
			try {
				return (String) adData.get("video");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * With a media view the video pauses directly; without one, a delayed visibility check runs so
	 * the reports match the current screen.
	 */
	public void handlePauseAdEvent() {
		if (mediaView != null) {
			mediaView.handlePauseVideo();

		} else {
			scheduleScrollCheck();
		}

	}

	/**
	 * Only a fullscreen media view is resumed directly; in any other case a delayed visibility
	 * check resumes playback through updateMediaPlayback.
	 */
	public void handleResumeAdEvent() {
		if (mediaView != null && mediaView.isNativeFullscreen()) {
			if (adView != null) {
				adView.onAdVisible();
			}
			mediaView.handleResumeVideo();
		} else {
			scheduleScrollCheck();
		}
	}

	/**
	 * Reports visible again at 50 percent or more without touching adViewReported, so a later
	 * scroll may report the same state once more.
	 */
	public void handleResumeForLockCase() {
		int percent = getVisiblePercent(adContainer);
		if (percent >= MIN_VISIBLE_PERCENT) {
			if (adView != null) {
				adView.onAdView(2);
				adView.onAdVisible();
			}
		}
	}

	public void onAdExpandVmax() {
		if (adView != null) {
			adView.handleAdExpand();
		}
	}

	/**
	 * Marks the ad as mediated and maps the mediation name to a partner by substring. The checks
	 * run in order, so a name containing both "Inmobi" and "FlurryNative" maps to "inmobi". A null
	 * or unmatched name stays "Vmax".
	 */
	public void setMediation(String mediationUrl, VmaxMediationSelector mediationSelector) {
		this.mediationSelector = mediationSelector;
		mediated = true;
		this.mediationName = mediationUrl;
		if (mediationName != null) {
			if (mediationName.indexOf("GooglePlayServicesNative") != -1) {
				nativeAdPartner = "admob";
			} else if (mediationName.indexOf("Inmobi") != -1) {
				nativeAdPartner = "inmobi";
			} else if (mediationName.indexOf("FaceBookNative") != -1) {
				nativeAdPartner = "facebook";
			} else if (mediationName.indexOf("FlurryNative") != -1) {
				nativeAdPartner = "flurry";
			} else {
				nativeAdPartner = "Vmax";
			}

		} else {
			nativeAdPartner = "Vmax";
		}
	}

	public void setNativeViewListener(
			NativeViewListener nativeListener) {
		nativeViewListener = nativeListener;
	}

	public void showNativeAd() {
		if (adView != null) {
			adView.renderAd();
		}
	}

	/**
	 * Fills the host layout from the ad data and then registers it. Admob express ads get a
	 * dedicated child container. Every other ad binds icon, title, description, CTA, image or
	 * media, and the partner's adchoice, then queues downloads whose completion reports
	 * onAttachSuccess. Exceptions anywhere are caught and printed.
	 */
	public void showNativeCustomAd(VmaxAdView adView, RelativeLayout admobLayout) {
		try {
			RelativeLayout admobView = null;

			this.adView = adView;
			loadStatus = new HashMap<String, Boolean>();

			// Id 111 marks the child container this method creates for express ads; other ad types
			// remove it, so switching ad types on one layout does not leave it behind.
			admobView = (RelativeLayout) admobLayout.findViewById(111);

			admobLayout.setVisibility(View.VISIBLE);
			// check if express or custom ad

			if (getNativeAdPartner() != null
					&& getNativeAdPartner().equals("admob")
					&& getNativeAdType().equalsIgnoreCase("EXPRESS_AD")) {

				// The container is created once and reused across calls with the same layout.
				if (admobView == null) {
					admobView = new RelativeLayout(context);
					admobView
							.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT));
					admobLayout.addView(admobView);
					admobView.setId(111);
				}

				// A null click list makes registerClickListeners bind every direct child of the
				// express container.
				registerViewForInteraction(this.adView, admobView,admobView, null);

			} else {
				if (admobView != null) {
					admobLayout.removeView(admobView);
				}
				ImageView iconView = null;
				TextView titleView = null;
				TextView descriptionView = null;
				Button ctaButtonView = null;
				ImageView mainImage = null;
				ImageView mediumImage = null;
				ImageView tileImage = null;
				ImageView bannerImage = null;
				ImageView adChoiceImage = null;
				HashSet<NativeImageDownload> imagesToDown = new HashSet<NativeImageDownload>();
				List<View> listOfClickView = new ArrayList<View>();

				boolean iconClickable = false;
				boolean mainClickable = false;
				boolean titleClickable = false;
				boolean descriptionClickable = false;
				boolean ctaClickable = false;

				// getIcon never returns null, so the icon view is always looked up; a download is
				// queued only with a view and a non-empty URL, at 48 by 48.
				if (getIcon() != null) {
					iconView = (ImageView) admobLayout
							.findViewWithTag("NativeIcon");
					String icon_url = getIcon().getUrl();
					if (iconView != null && icon_url != null
							&& !TextUtils.isEmpty(icon_url)) {

						imagesToDown.add(new NativeImageDownload(icon_url,
								iconView, 48, 48));
					}
					// Views the layout marks clickable become click targets; the others are filled
					// but stay inert.
					if (iconView != null && iconView.isClickable()) {
						iconClickable = true;
						listOfClickView.add(iconView);
					}
				}
				if (getTitle() != null) {
					titleView = (TextView) admobLayout
							.findViewWithTag("NativeTitle");
					if (titleView != null) {

						titleView.setText(getTitle());
						if (titleView.isClickable()) {
							titleClickable = true;
							listOfClickView.add(titleView);
						}
					}
				}

				if (getDesc() != null) {
					descriptionView = (TextView) admobLayout
							.findViewWithTag("NativeDescrition");
					if (descriptionView != null) {
						descriptionView.setText(getDesc());
						if (descriptionView.isClickable()) {
							descriptionClickable = true;
							listOfClickView.add(descriptionView);
						}
					}
				}

				if (getCtaText() != null) {
					ctaButtonView = (Button) admobLayout
							.findViewWithTag("NativeCTA");
					if (ctaButtonView != null) {

						ctaButtonView.setText(getCtaText());
						if (ctaButtonView.isClickable()) {
							ctaClickable = true;
							listOfClickView.add(ctaButtonView);
						}
					}
				}

				RelativeLayout mediaLayout = (RelativeLayout) admobLayout
						.findViewWithTag("NativeMediaLayout");
				// get reference of the main/medium image view
				boolean viewMain = false;
				boolean viewMedium = false;
				boolean viewTile = false;
				boolean viewBanner = false;

				// Each found image view overwrites bannerImage, so the banner-tagged view wins,
				// then tile, then medium, then main.
				mainImage = (ImageView) admobLayout
						.findViewWithTag("NativeImageMain");
				if (mainImage != null) {
					viewMain = true;
					bannerImage = mainImage;
				}
				mediumImage = (ImageView) admobLayout
						.findViewWithTag("NativeImageMedium");
				if (mediumImage != null) {
					viewMedium = true;
					bannerImage = mediumImage;
				}
				tileImage = (ImageView) admobLayout
						.findViewWithTag("NativeImageTile");
				if (tileImage != null) {
					viewTile = true;
					bannerImage = tileImage;
				}
				// without a banner view the last found image view is used
				ImageView bannerTagView = (ImageView) admobLayout
						.findViewWithTag("NativeImageBanner");
				if (bannerTagView != null) {
					viewBanner = true;
					bannerImage = bannerTagView;
				}
				// handle media here for facebook
				if (getMediaView() != null
						&& getNativeAdPartner() != null
						&& getNativeAdPartner().equals("facebook")
						&& mediaLayout != null) {
					// Media
					try {
						// The Facebook media object is added only when the Facebook MediaView
						// class is on the classpath; it is cast to RelativeLayout when added.
						Class.forName("com.facebook.ads.MediaView");
						facebookMediaAvailable = true;
					} catch (final Exception e) {
						facebookMediaAvailable = false;
					}
					Object object = null;
					if (facebookMediaAvailable) {
						try {
							object = getMediaView();
						} catch (Exception ex) {
							object = null;
						}
					}
					// Showing a partner's media hides the static image view so the two do not
					// overlap.
					if (object != null && mediaLayout != null) {
						mediaLayout.removeAllViews();
						mediaLayout
								.addView((RelativeLayout) object);
						mediaLayout.setVisibility(View.VISIBLE);
						if (bannerImage != null) {
							bannerImage.setVisibility(View.GONE);
						}
					}
				} else if (getMediaView() != null
						&& getNativeAdPartner() != null
						&& getNativeAdPartner().equals("flurry")
						&& mediaLayout != null) {
					// Media
					View flurryMedia = (View) getMediaView();
					if (flurryMedia != null && mediaLayout != null) {
						mediaLayout.removeAllViews();
						mediaLayout.addView(flurryMedia);
						mediaLayout.setVisibility(View.VISIBLE);
						if (bannerImage != null) {
							bannerImage.setVisibility(View.GONE);
						}
					}

				} else if (getMediaView() != null
						&& getNativeAdPartner() != null
						&& getNativeAdPartner().equals("Vmax") && mediaLayout != null) {
					// Media
					VmaxNativeMediaView vaxMedia = (VmaxNativeMediaView) getMediaView();

					// Vmax media is added without a null check on the object itself.
					if (mediaLayout != null) {
						mediaLayout.removeAllViews();
						mediaLayout.addView(vaxMedia);
						mediaLayout.setVisibility(View.VISIBLE);
					}

					if (bannerImage != null) {
						bannerImage.setVisibility(View.GONE);
					}

				} else {
					// No partner media applies, so the media layout is emptied and hidden and the
					// static image is shown instead.
					if (bannerImage != null) {
						if (mediaLayout != null) {
							mediaLayout.removeAllViews();
							mediaLayout.setVisibility(View.GONE);
						}
						bannerImage.setVisibility(View.VISIBLE);

						// The URL follows which tags were found, checked main first, not which
						// view won bannerImage. For example, a layout with main and tile views
						// shows the main image URL in the tile view.
						if (viewMain) {
							VmaxImage bannerImageVmax = getImageMain();
							if (bannerImageVmax != null
									&& bannerImageVmax.getUrl() != null
									&& !TextUtils.isEmpty(bannerImageVmax
																			.getUrl())) {
								String main_url = bannerImageVmax.getUrl();
								imagesToDown
										.add(new NativeImageDownload(
												main_url, bannerImage, 320,
												200));

							} else {
								// With no URL for the chosen slot, the view's content description
								// decides which image to fetch.
								queueImageDownload(bannerImage, imagesToDown);
							}
						} else if (viewMedium) {
							VmaxImage bannerImageVmax = getImageMedium();
							if (bannerImageVmax != null
									&& bannerImageVmax.getUrl() != null
									&& !TextUtils.isEmpty(bannerImageVmax
																			.getUrl())) {
								String medium_url = bannerImageVmax.getUrl();
								imagesToDown
										.add(new NativeImageDownload(
												medium_url, bannerImage, 320,
												200));

							} else {
								queueImageDownload(bannerImage, imagesToDown);
							}

						} else if (viewTile) {
							VmaxImage bannerImageVmax = getImageTile();
							if (bannerImageVmax != null
									&& bannerImageVmax.getUrl() != null
									&& !TextUtils.isEmpty(bannerImageVmax
																			.getUrl())) {
								String tile_url = bannerImageVmax.getUrl();
								imagesToDown
										.add(new NativeImageDownload(
												tile_url, bannerImage, 320,
												200));

							} else {
								queueImageDownload(bannerImage, imagesToDown);
							}

						} else if (viewBanner) {
							VmaxImage bannerImageVmax = getImageBanner();
							if (bannerImageVmax != null
									&& bannerImageVmax.getUrl() != null
									&& !TextUtils.isEmpty(bannerImageVmax
																			.getUrl())) {
								String default_url = bannerImageVmax.getUrl();
								imagesToDown
										.add(new NativeImageDownload(
												default_url, bannerImage,
												320, 200));
							} else {
								queueImageDownload(bannerImage, imagesToDown);
							}
						}
						// The static image only counts as a click target when the layout marks it
						// clickable.
						if (bannerImage.isClickable()) {
							mainClickable = true;
							listOfClickView.add(bannerImage);
						}
					}
				}
				// When no element is clickable, the title becomes the click target so the ad still
				// has at least one, provided a title view exists.
				if (!iconClickable && !mainClickable && !titleClickable
						&& !descriptionClickable && !ctaClickable
						&& titleView != null) {
					listOfClickView.add(titleView);
				}
				// put image download here
				ImageLoader imageLoader = new ImageLoader(imagesToDown);
				imageLoader
						.setNativeImageDownloadListener(new NativeImageDownloadListener() {

							@Override
							public void onTaskError() {
								// Errors count as finished too, so a failed download cannot block
								// onAttachSuccess.
								if (loadStatus != null) {
									loadStatus.put("mainElements",
											true);
								}
								if (loadStatus != null) {
									// The outcome is the value of the last key present, checked in
									// the order mainElements, fbAdchoice, flurryAdchoice, starting
									// from true. For example, mainElements true with fbAdchoice
									// false waits; when the adchoice load finishes, fbAdchoice
									// becomes true and onAttachSuccess fires.
									boolean eminem = false;
									boolean smartPhone = false;
									boolean ab = true;
									if (loadStatus.containsKey("mainElements")) {
										ab = loadStatus
												.get("mainElements")
												.booleanValue();
									}
									eminem = ab;

									if (loadStatus
											.containsKey("fbAdchoice")) {
										ab = loadStatus
												.get("fbAdchoice")
												.booleanValue();
										eminem = ab;
									}

									if (loadStatus
											.containsKey("flurryAdchoice")) {
										ab = loadStatus
												.get("flurryAdchoice")
												.booleanValue();
										eminem = ab;
									}
									smartPhone = eminem;
									if (smartPhone
											&& nativeViewListener != null) {
										nativeViewListener
												.onAttachSuccess(null);
									}
								}
							}

							@Override
							public void onTaskDone() {
								if (loadStatus != null) {
									loadStatus.put("mainElements",
											true);
								}
								if (loadStatus != null) {
									boolean eminem = false;
									boolean smartPhone = false;
									boolean ab = true;
									if (loadStatus.containsKey("mainElements")) {
										ab = loadStatus
												.get("mainElements")
												.booleanValue();
									}

									eminem = ab;
									if (loadStatus
											.containsKey("fbAdchoice")) {
										ab = loadStatus
												.get("fbAdchoice")
												.booleanValue();
										eminem = ab;
									}

									if (loadStatus
											.containsKey("flurryAdchoice")) {
										ab = loadStatus
												.get("flurryAdchoice")
												.booleanValue();
										eminem = ab;
									}
									smartPhone = eminem;
									if (smartPhone
											&& nativeViewListener != null) {
										nativeViewListener
												.onAttachSuccess(null);
									}
								}
							}

						});
				// The pending flag is set after the listener is attached but before execute, and
				// only when there is something to download.
				if (imagesToDown.size() > 0) {
					if (loadStatus != null) {
						loadStatus.put("mainElements", false);
					}
				}
				// Starts the downloads; binding continues below without waiting for them.
				imageLoader.execute();

				// sponsored label for flurry

				TextView titleAdSource = (TextView) admobLayout
														.findViewWithTag("AdSource");
				// For Flurry ads the "AdSource" view shows the sponsored label, or is hidden when
				// the ad has none.
				if (getNativeAdPartner() != null
						&& getNativeAdPartner().equals("flurry")) {
					if (titleAdSource != null) {
						if (getSponsored() != null) {
							titleAdSource.setVisibility(View.VISIBLE);
							titleAdSource.setText(getSponsored());
						} else {
							titleAdSource.setVisibility(View.GONE);
						}

					}

				}

				FrameLayout admobAdChoiceLayout = (FrameLayout) admobLayout
																				.findViewWithTag("NativeAdchoice");

				// handle facebook Adchoice separately

				if (getNativeAdPartner() != null
						&& getNativeAdPartner().equals("facebook")) {

					// A fresh ImageView is added on every call; its 15 by 15 image loads under the
					// "fbAdchoice" status key.
					if (getImageAdChoice() != null && admobAdChoiceLayout != null) {
						String adchoice_url = null;
						adChoiceImage = new ImageView(context);

						if (getImageAdChoice().getUrl() != null
								&& !TextUtils.isEmpty(getImageAdChoice()
																			.getUrl())) {
							adchoice_url = getImageAdChoice().getUrl();
							HashSet<NativeImageDownload> imagesToDownloadAdChoice = new HashSet<NativeImageDownload>();
							imagesToDownloadAdChoice
									.add(new NativeImageDownload(
											adchoice_url, adChoiceImage, 15,
											15));

							ImageLoader adChoiceImageLoader = new ImageLoader(
									imagesToDownloadAdChoice);
							adChoiceImageLoader
									.setNativeImageDownloadListener(new NativeImageDownloadListener() {

										@Override
										public void onTaskError() {
											if (loadStatus != null) {
												loadStatus.put(
														"fbAdchoice", true);
											}
											if (loadStatus != null) {
												boolean eminem = false;
												boolean smartPhone = false;
												boolean ab = true;
												if (loadStatus
														.containsKey("mainElements")) {
													ab = loadStatus
															.get("mainElements")
															.booleanValue();
												}

												eminem = ab;
												if (loadStatus
														.containsKey("fbAdchoice")) {
													ab = loadStatus
															.get("fbAdchoice")
															.booleanValue();
													eminem = ab;
												}

												if (loadStatus
														.containsKey("flurryAdchoice")) {
													ab = loadStatus
															.get("flurryAdchoice")
															.booleanValue();
													eminem = ab;
												}
												smartPhone = eminem;
												if (smartPhone
														&& nativeViewListener != null) {
													nativeViewListener
															.onAttachSuccess(null);
												}
											}
										}

										@Override
										public void onTaskDone() {
											if (loadStatus != null) {
												loadStatus.put(
														"fbAdchoice", true);
											}
											if (loadStatus != null) {
												boolean eminem = false;
												boolean smartPhone = false;
												boolean ab = true;
												if (loadStatus
														.containsKey("mainElements")) {
													ab = loadStatus
															.get("mainElements")
															.booleanValue();
												}

												eminem = ab;
												if (loadStatus
														.containsKey("fbAdchoice")) {
													ab = loadStatus
															.get("fbAdchoice")
															.booleanValue();
													eminem = ab;
												}

												if (loadStatus
														.containsKey("flurryAdchoice")) {
													ab = loadStatus
															.get("flurryAdchoice")
															.booleanValue();
													eminem = ab;
												}
												smartPhone = eminem;
												if (smartPhone
														&& nativeViewListener != null) {
													nativeViewListener
															.onAttachSuccess(null);
												}
											}

										}
									});
							if (imagesToDownloadAdChoice.size() > 0) {
								if (loadStatus != null) {
									loadStatus.put("fbAdchoice", false);
								}
							}
							adChoiceImageLoader.execute();
						}
						// A tap opens the ad's "adChoiceUrl" with a plain ACTION_VIEW intent.
						adChoiceImage
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Uri uri = Uri.parse(getAdChoiceUrl());

										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										context.startActivity(intent);

									}

								});
						adChoiceImage.setVisibility(View.VISIBLE);
						admobAdChoiceLayout.addView(adChoiceImage);
						admobAdChoiceLayout.setVisibility(View.VISIBLE);
					}
				} else if (getNativeAdPartner() != null
						&& getNativeAdPartner().equals("flurry")) {
					// Same as the Facebook case, with the new view tagged "AdChoiceImage", the
					// "flurryAdchoice" status key and no click listener.
					if (getImageAdChoice() != null && admobAdChoiceLayout != null) {
						String adchoice_url = null;
						adChoiceImage = new ImageView(context);
						adChoiceImage.setTag("AdChoiceImage");

						if (getImageAdChoice().getUrl() != null
								&& !TextUtils.isEmpty(getImageAdChoice()
																			.getUrl())) {
							adchoice_url = getImageAdChoice().getUrl();
							HashSet<NativeImageDownload> imagesToDownloadAdChoice = new HashSet<NativeImageDownload>();
							imagesToDownloadAdChoice
									.add(new NativeImageDownload(
											adchoice_url, adChoiceImage, 15,
											15));

							ImageLoader adChoiceImageLoader = new ImageLoader(
									imagesToDownloadAdChoice);
							adChoiceImageLoader
									.setNativeImageDownloadListener(new NativeImageDownloadListener() {

										@Override
										public void onTaskError() {
											if (loadStatus != null) {
												loadStatus.put(
														"flurryAdchoice",
														true);
											}
											if (loadStatus != null) {
												boolean eminem = false;
												boolean smartPhone = false;
												boolean ab = true;
												if (loadStatus
														.containsKey("mainElements")) {
													ab = loadStatus
															.get("mainElements")
															.booleanValue();
												}

												eminem = ab;
												if (loadStatus
														.containsKey("fbAdchoice")) {
													ab = loadStatus
															.get("fbAdchoice")
															.booleanValue();
													eminem = ab;
												}

												if (loadStatus
														.containsKey("flurryAdchoice")) {
													ab = loadStatus
															.get("flurryAdchoice")
															.booleanValue();
													eminem = ab;
												}
												smartPhone = eminem;
												if (smartPhone
														&& nativeViewListener != null) {
													nativeViewListener
															.onAttachSuccess(null);
												}
											}
										}

										@Override
										public void onTaskDone() {
											if (loadStatus != null) {
												loadStatus.put(
														"flurryAdchoice",
														true);
											}
											if (loadStatus != null) {
												boolean eminem = false;
												boolean smartPhone = false;
												boolean ab = true;
												if (loadStatus
														.containsKey("mainElements")) {
													ab = loadStatus
															.get("mainElements")
															.booleanValue();
												}

												eminem = ab;
												if (loadStatus
														.containsKey("fbAdchoice")) {
													ab = loadStatus
															.get("fbAdchoice")
															.booleanValue();
													eminem = ab;
												}

												if (loadStatus
														.containsKey("flurryAdchoice")) {
													ab = loadStatus
															.get("flurryAdchoice")
															.booleanValue();
													eminem = ab;
												}
												smartPhone = eminem;
												if (smartPhone
														&& nativeViewListener != null) {
													nativeViewListener
															.onAttachSuccess(null);
												}
											}
										}
									});
							if (imagesToDownloadAdChoice.size() > 0) {
								if (loadStatus != null) {
									loadStatus.put("flurryAdchoice", false);
								}
							}

							adChoiceImageLoader.execute();

						}
						adChoiceImage.setVisibility(View.VISIBLE);
						admobAdChoiceLayout.addView(adChoiceImage);
						admobAdChoiceLayout.setVisibility(View.VISIBLE);
					}

				} else if (getNativeAdPartner() != null
						&& getNativeAdPartner().equals("admob")) {
					// For Admob the layout is emptied first; a stored ad view is added only if it
					// is one of the two Google native ad view types.
					if (admobAdChoiceLayout != null) {
						admobAdChoiceLayout.removeAllViews();
					}
					if (getAdChoiceView() != null) {
						if (getAdChoiceView() instanceof NativeAppInstallAdView) {
							NativeAppInstallAdView adChoiceView = null;
							adChoiceView = (NativeAppInstallAdView) getAdChoiceView();
							admobAdChoiceLayout.addView(adChoiceView);
						} else if (getAdChoiceView() instanceof NativeContentAdView) {
							NativeContentAdView adChoiceView = null;
							adChoiceView = (NativeContentAdView) getAdChoiceView();
							admobAdChoiceLayout.addView(adChoiceView);
						}
						Log.i(TAG, "add admob adchoice  :");
						admobAdChoiceLayout.setVisibility(View.VISIBLE);
					}

				} else {
					// Partners without adchoice handling get an empty, hidden adchoice layout.
					if (admobAdChoiceLayout != null) {
						admobAdChoiceLayout.removeAllViews();
						admobAdChoiceLayout.setVisibility(View.GONE);
					}
				}
				// The ad view is made visible before registration, so the first visibility check
				// can measure it.
				adView.setVisibility(View.VISIBLE);

				// The same layout acts as both visibility container and click root, with the
				// collected click views as targets.
				registerViewForInteraction(this.adView, admobLayout,admobLayout, listOfClickView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
