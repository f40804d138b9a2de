/*
 * Builds ad requests as query strings on the ad server URL or a given one. Every network call runs
 * on a shared cached thread pool, and the outcome is posted back to the main thread. There are
 * three paths: call() fetches documents whose text goes to RequestCallbacks, fetchImage fetches
 * Bitmaps, and beacon() hits trackers and ignores their answers. cancel() works through a counter.
 * Each call() remembers the counter's value at its start and drops its answer if the counter has
 * moved since then. This covers ad requests and fetches but not images or trackers.
 */
package com.dorvero.android.ads.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorvero.android.ads.api.VmaxSdk;
import com.dorvero.android.ads.network.AdCallbacks;
import com.dorvero.android.ads.network.ConnectionManager;
import com.dorvero.android.ads.util.NetUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Talks to the ad server: requests an ad for a spot (with the SDK-wide targeting), fetches VAST
 * wrappers and images, and calls tracking, impression and click URLs. Answers reach the callbacks
 * on the main thread; after cancel() the pending answer of an ad request is dropped.
 */
public class AdFetcher {

	/** The ad server's ad request URL; a run points it at its own server. */
	public static String adServerUrl = "https://ads.example/delivery/adapi.php";

	/**
	 * Shared by all instances; a cached pool adds threads as needed, so many trackers can run at
	 * once.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String appId;
	private String lastRequestUrl;
	private final AtomicInteger cancelCount = new AtomicInteger();

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** Requests an ad of the given kind (VmaxAdView.UX_*) for the spot. */
	public void fetchAd(Context context, int adType, RequestCallbacks.ResponseCallback callback, RequestCallbacks.ErrorListener errorListener,
			String adSpot, String uniqueAdId, Map<String, String> adKeys, int wrapperCount, boolean cacheEnabled, String incomeB,
			String incomeS, String category, int minHtmlSize, String url, Map<String, String> customData, String customTemplate,
			boolean adShowControls, String language) {
		// An explicit url replaces adServerUrl for this request only; the spot, the ad kind and
		// the SDK version are always sent.
		Uri.Builder request = Uri.parse(url != null ? url : adServerUrl).buildUpon()
				.appendQueryParameter("zoneid", adSpot)
				.appendQueryParameter("ux", String.valueOf(adType))
				.appendQueryParameter("sdkver", VmaxSdk.getSDKVersion());
		// append() skips null and empty values, so an optional setting that isn't set simply
		// leaves its parameter out.
		append(request, "reqid", uniqueAdId);
		append(request, "appid", appId);
		append(request, "category", category);
		append(request, "lang", language);
		append(request, "template", customTemplate);
		append(request, "ib", incomeB);
		append(request, "is", incomeS);
		// Numeric and boolean options are sent only when set: zero, a negative number or false
		// adds nothing.
		if (wrapperCount > 0) {
			request.appendQueryParameter("wrappers", String.valueOf(wrapperCount));
		}
		if (minHtmlSize > 0) {
			request.appendQueryParameter("minsize", String.valueOf(minHtmlSize));
		}
		if (cacheEnabled) {
			request.appendQueryParameter("cache", "1");
		}
		if (adShowControls) {
			request.appendQueryParameter("controls", "1");
		}
		VmaxSdk sdk = VmaxSdk.getInstance();
		append(request, "loginid", sdk.getLoginId());
		// Age and gender are sent as their labels; an unset one is null and so is left out.
		append(request, "age", sdk.getUserAge() != null ? sdk.getUserAge().getLabel() : null);
		append(request, "gender", sdk.getUserGender() != null ? sdk.getUserGender().getLabel() : null);
		append(request, "city", sdk.getUserCity());
		append(request, "email", sdk.getUserEmail());
		append(request, "iap", sdk.getUserDidIAP());
		append(request, "incent", sdk.getUserDidIncent());
		// Ad keys go under their own names. Custom data gets the cd_ prefix, global entries first
		// and then the request's own, so {k=v} becomes cd_k=v. Uri.Builder appends rather than
		// replaces, so a key present in both maps is sent twice.
		appendAll(request, "", adKeys);
		appendAll(request, "cd_", sdk.globalCustomData);
		appendAll(request, "cd_", customData);
		// Kept so that fetchRecommendedAd can reuse the exact query; only fetchAd sets it.
		lastRequestUrl = request.build().toString();
		call(lastRequestUrl, NetUtils.getUserAgentHeader(context), callback, errorListener);
	}

	/** Requests a recommended native ad: the last ad request's URL with the suffix added. */
	public void fetchRecommendedAd(String urlSuffix, RequestCallbacks.ResponseCallback callback, RequestCallbacks.ErrorListener errorListener) {
		// Needs a fetchAd on this same instance first, since it builds on lastRequestUrl; it sends
		// no User-Agent header.
		call(lastRequestUrl + urlSuffix, null, callback, errorListener);
	}

	public void cancel() {
		// Only moves the counter. Requests already running still finish, and their answers are
		// dropped when they arrive; calls started after this are unaffected.
		cancelCount.incrementAndGet();
	}

	/** Fetches a document, e.g. the one a VAST wrapper points to. */
	public void fetch(final Response.ResponseCallback callback, final Response.ErrorListener errorListener, String url) {
		// Adapts the Response callbacks to call(), so a fetch is cancelled like an ad request, and
		// onError gets the same "HTTP status" text or exception string.
		call(url, null, new RequestCallbacks.ResponseCallback() {
			@Override
			public void onResponse(Object response, Map headers) {
				callback.onResponse(response, headers);
			}
		}, new RequestCallbacks.ErrorListener() {
			@Override
			public void onErrorResponse(Object error) {
				errorListener.onError(error);
			}
		});
	}

	/** Fetches an image as a Bitmap. */
	public void fetchImage(final AdCallbacks.ResponseCallback callback, final AdCallbacks.ErrorListener errorListener, final String url) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				Map<String, String> headers = null;
				try {
					ConnectionManager.Result answer = ConnectionManager.request(ConnectionManager.GET, url, null, null, 0);
					// A non-2xx status, or bytes that don't decode, gives no Bitmap and becomes an
					// error message string. An IOException reaches the error listener as the
					// exception object itself.
					Bitmap bitmap = answer.isOk() ? BitmapFactory.decodeByteArray(answer.body, 0, answer.body.length) : null;
					result = bitmap != null ? bitmap : "No image at " + url;
					headers = answer.headers;
				} catch (IOException e) {
					result = e;
				}
				final Object done = result;
				final Map<String, String> doneHeaders = headers;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (done instanceof Bitmap) {
							callback.onResponse(done, doneHeaders);
						} else {
							errorListener.onError(done);
						}
					}
				});
			}
		});
	}

	public void fireImpressionUrls(List<String> urls) {
		fireUrls(urls);
	}

	public void fireTrackingUrls(List<String> urls) {
		fireUrls(urls);
	}

	public void fireClickUrls(List<String> urls) {
		fireUrls(urls);
	}

	public void fireErrorUrls(List<String> urls) {
		fireUrls(urls);
	}

	/** Reports a click to the URL the ad gives for it, with the device's advertising id. */
	public void trackClick(String advertisingId, String url) {
		// A null or empty URL sends nothing.
		if (url == null || url.isEmpty()) {
			return;
		}
		Uri.Builder click = Uri.parse(url).buildUpon();
		append(click, "advid", advertisingId);
		beacon(click.build().toString().trim());
	}

	/**
	 * Serves all four fire methods, which differ only in name. Null and blank entries are skipped,
	 * and each URL is trimmed and sent as its own background request.
	 */
	private void fireUrls(List<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			if (url != null && !url.trim().isEmpty()) {
				beacon(url.trim());
			}
		}
	}

	/**
	 * Fire and forget: the response is discarded and an IOException is swallowed.
	 */
	private static void beacon(final String url) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ConnectionManager.request(ConnectionManager.GET, url, null, null, 0);
				} catch (IOException ignored) {
					// a tracker that can't be reached is not retried
				}
			}
		});
	}

	private void call(final String url, final Map<String, String> headers, final RequestCallbacks.ResponseCallback callback,
			final RequestCallbacks.ErrorListener errorListener) {
		// Taken on the caller's thread before the request starts, so a cancel() made any time
		// after this call returns drops its answer.
		final int started = cancelCount.get();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = ConnectionManager.request(ConnectionManager.GET, url, null, headers, 0);
				} catch (IOException e) {
					result = e;
				}
				final Object done = result;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread just before the callbacks, so no callback
						// runs after cancel(), even when the network call had already finished.
						if (cancelCount.get() != started) {
							return;
						}
						if (done instanceof ConnectionManager.Result && ((ConnectionManager.Result) done).isOk()) {
							ConnectionManager.Result answer = (ConnectionManager.Result) done;
							callback.onResponse(answer.text(), answer.headers);
						} else {
							// A non-2xx response reports "HTTP " plus its code, for example "HTTP
							// 404"; an IOException reports its toString text.
							errorListener.onErrorResponse(done instanceof ConnectionManager.Result
									? "HTTP " + ((ConnectionManager.Result) done).status : String.valueOf(done));
						}
					}
				});
			}
		});
	}

	private static void append(Uri.Builder builder, String key, String value) {
		if (value != null && !value.isEmpty()) {
			builder.appendQueryParameter(key, value);
		}
	}

	private static void appendAll(Uri.Builder builder, String prefix, Map<String, String> values) {
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				append(builder, prefix + entry.getKey(), entry.getValue());
			}
		}
	}
}
