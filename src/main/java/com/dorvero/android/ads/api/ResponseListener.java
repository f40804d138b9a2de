/*
 * Works out from the response headers what kind of ad a fetch returned and builds the object that
 * will show it. It first marks no-fill and may store the X-VSERV-UNIVERSAL and X-VSERV-STORE
 * header values. It then checks in a fixed order: mediated native, any other mediated response,
 * native, HTML or MRAID, VAST, and finally any non-empty body as HTML. Each branch sets the
 * requester's mediated and nativeAd flags and its listener, and the non-mediated branches also
 * report fill status to the ad view. An empty body without a mediation header, or an exception
 * when the requester has an ad view, ends in error "1001".
 */
package com.dorvero.android.ads.api;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.NativeAd2;
import com.dorvero.android.ads.common.cache.AdCache;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.net.RequestCallbacks;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.HashMap;
import java.util.Map;

final class ResponseListener implements RequestCallbacks.ResponseCallback {

	final AdRequester adRequester;
	final VmaxAdView adView;
	final AdDisplay.Callback callback;

	@Override
	public final void onResponse(Object responseObject, Map raw_headers) {
		String response = (String) responseObject;
		// A null body or null headers ends the call silently, with no callback and no error.
		if (response == null || raw_headers == null) {
			return;
		}
		try {
			// Only an exactly empty string counts as no-fill here, so a whitespace-only body is
			// marked as filled even though later branches trim it.
			if(response.isEmpty()){
				adRequester.adView.isNoFill = true;
			} else{
				adRequester.adView.isNoFill = false;
			}
			Utility.longInfo(raw_headers.toString());
			Utility.longInfo(response);
			// The universal header is written only when external-storage write permission is
			// granted. run() is called directly, so the write happens on this thread.
			if (this.adRequester.context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if (raw_headers.containsKey("X-VSERV-UNIVERSAL")) {
					new StoreUniversalTask(this.adRequester, adView.getContext(), raw_headers).run();
				}
			}
			if (raw_headers.containsKey("X-VSERV-STORE")) {
				final SharedPreferences.Editor edit = adView.getContext().getSharedPreferences("vser_app_preference", 0).edit();
				// A null or empty header value is stored as "blank_header". commit() writes
				// synchronously.
				edit.putString("X-VSERV-STORE", (String) (TextUtils.isEmpty((String) raw_headers.get("X-VSERV-STORE")) ? "blank_header" : raw_headers.get("X-VSERV-STORE")));
				edit.commit();
			}
			// Mediated native is checked first. Markup, headers and callback are kept on the
			// requester for the later mediation step, and the callback gets null instead of the
			// markup.
			if (raw_headers.containsKey("X-VSERV-MEDIATION") && raw_headers.containsKey("X-VSERV-MARKUP") && TextUtils.isEmpty((String) raw_headers.get("X-VSERV-MARKUP")) == false && ((String) raw_headers.get("X-VSERV-MARKUP")).equals("native")) {
				adRequester.mediated = true;
				adRequester.nativeAd = true;
				this.adRequester.markup = response.trim();
				this.adRequester.headers = raw_headers;
				this.adRequester.callback = this.callback;
				adRequester.listener = new NativeAd2(response.trim(), raw_headers, this.callback, adView);
				this.callback.onAdResponse(null);
			} else {
				// Any other mediated response is handled the same way, except that nativeAd is
				// false.
				if (raw_headers.containsKey("X-VSERV-MEDIATION")) {
					this.adRequester.mediated = true;
					this.adRequester.nativeAd = false;
					this.adRequester.markup = response.trim();
					this.adRequester.headers = raw_headers;
					this.adRequester.callback = this.callback;
					adRequester.listener = new NativeAd2(response.trim(), raw_headers, this.callback, adView);
					this.callback.onAdResponse(null);
				} else {
					if (raw_headers.containsKey("X-VSERV-MARKUP") && TextUtils.isEmpty((String) raw_headers.get("X-VSERV-MARKUP")) == false && ((String) raw_headers.get("X-VSERV-MARKUP")).equals("native") && !raw_headers.containsKey("X-VSERV-MEDIATION") && TextUtils.isEmpty(response) == false) {
						Log.i("vmax", "Vmax Native Ad");

						if (adView != null) {
							if (adView.getVmaxAdPartner() != null) {
								adView.getVmaxAdPartner().setPartnerName("VMAX");
								adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
							}
						}

						// A whitespace-only body passes the earlier isEmpty check but is empty
						// once trimmed, so it ends here as error "1001".
						if (response.trim() != null && !response.trim().equals("")) {
							adRequester.nativeAd = true;
							adRequester.mediated = false;
							if (adRequester.adView != null) {
								Log.i("vmax", "Vmax Native Ad sending fill status");
								// Fill status is reported before the native listener is built, and
								// the callback then receives the trimmed markup.
								adRequester.adView.sendFillStatus(raw_headers, adRequester.adView.stsFill, true);
							}
							adRequester.listener = new NativeAd2(response.trim(), raw_headers, this.callback, adView);
							this.callback.onAdResponse(response.trim());
						} else {
							VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
							error.setErrorDescription("No Ad in Inventory");
							this.adRequester.adView.onAdError(error);
						}
					} else {
						// HTML or MRAID markup goes to an MraidAdController with its parser
						// enabled. Unlike the native branch, this branch makes no callback call.
						if (adRequester.isHtml(raw_headers) && !raw_headers.containsKey("X-VSERV-MEDIATION") && TextUtils.isEmpty(response) == false) {
							Log.i("vmax", "Vmax Mraid or HTML Ad");

							if (adView != null) {
								if (adView.getVmaxAdPartner() != null) {
									adView.getVmaxAdPartner().setPartnerName("VMAX");
									adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
								}
							}

							adRequester.mediated = false;
							adRequester.nativeAd = false;
							if (adRequester.adView != null) {
								adRequester.adView.sendFillStatus(raw_headers, adRequester.adView.stsFill, true);
							}
							adRequester.listener = new MraidAdController(response.trim(), raw_headers, this.callback, adView);
							((MraidAdController) adRequester.listener).setParserEnabled(true);
						} else {
							if (raw_headers.containsKey("X-VSERV-MEDIATION") == false && adRequester.isVast(raw_headers) && TextUtils.isEmpty(response) == false) {
								Log.i("vmax", "Vmax Vast Ad");
								if (adView != null) {
									if (adView.getVmaxAdPartner() != null) {
										adView.getVmaxAdPartner().setPartnerName("VMAX");
										adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
									}
								}
								adRequester.mediated = false;
								adRequester.nativeAd = false;

								// The raw VAST markup is handed to the ad view only when the
								// header is exactly "1". Any other value, or a missing header,
								// sets it to null.
								if (raw_headers.containsKey("X-VSERV-ALLOW-EXTRACTION")) {
									if (((String) (raw_headers.get("X-VSERV-ALLOW-EXTRACTION"))).equals("1")) {
										VmaxVastAd vastAd = new VmaxVastAd();
										vastAd.setVastMarkup(response);
										adView.setVastAD(vastAd);
									} else {
										adView.setVastAD(null);
									}
								} else {
									adView.setVastAD(null);
								}

								if (adRequester.adView != null) {
									adRequester.adView.sendFillStatus(raw_headers, adRequester.adView.stsFill, true);
								}
								AdCache cache = AdCache.getInstance();
								// The handler is registered in the cache's sources map under
								// adSpot plus the view's hash before initialize is called. For
								// example, spot "S1" with hash 42 gives the key "S142".
								Map _sources = cache.getSources() == null ? new HashMap() : cache.getSources();
								adRequester.listener = new VastAdHandler();
								_sources.put(adRequester.adSpot + adView.getHash(), (VastAdHandler) adRequester.listener);
								// The map is written back even when it came from the cache, so a
								// newly created map also gets stored.
								cache.setSources((HashMap) _sources);
								((VastAdHandler) adRequester.listener).initialize(response, raw_headers, this.callback, adView);
							} else {
								// Fallback: a non-empty body with no recognised markup, for
								// example with no X-VSERV-MARKUP header at all, is treated as an
								// HTML ad.
								if (TextUtils.isEmpty(response) == false) {
									Log.i("vmax", "Vmax HTML Ad");
									if (adView != null) {
										if (adView.getVmaxAdPartner() != null) {
											adView.getVmaxAdPartner().setPartnerName("VMAX");
											adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
										}
									}
									adRequester.mediated = false;
									adRequester.nativeAd = false;
									if (adRequester.adView != null) {
										adRequester.adView.sendFillStatus(raw_headers, adRequester.adView.stsFill, true);
									}
									adRequester.listener = new MraidAdController(response.trim(), raw_headers, this.callback, adView);
									((MraidAdController) adRequester.listener).setParserEnabled(true);
								} else {
									// No-fill status and error "1001" are sent only when the
									// requester has an ad view; otherwise nothing is reported.
									if (adRequester.adView != null) {
										adRequester.adView.sendFillStatus(raw_headers, adRequester.adView.stsNoFill, true);
										VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
										error.setErrorDescription("No Ad in Inventory");
										this.adRequester.adView.onAdError(error);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception in the branches above, such as a ClassCastException from a header
			// value that isn't a String, is reported as error "1001", "No Ad in Inventory".
			if (adRequester.adView != null) {
				VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
				error.setErrorDescription("No Ad in Inventory");
				this.adRequester.adView.onAdError(error);
			}
		}
	}

	ResponseListener(final AdRequester adRequester, final VmaxAdView adView, final AdDisplay.Callback callback) {
		super();
		this.adRequester = adRequester;
		this.adView = adView;
		this.callback = callback;
	}
}
