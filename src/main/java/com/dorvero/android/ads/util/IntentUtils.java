/*
 * Each check builds a sample intent and asks the package manager whether any activity matches it;
 * nothing is ever started.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Whether the device has an activity for an intent the ad wants to start.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	public static boolean deviceCanHandleIntent(Context context, Intent intent) {
		try {
			// Flags of 0 apply no filtering to the query. A NullPointerException, such as one from
			// a null context, counts as no handler.
			return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** An activity views this URL; false for a null or empty URL. */
	public static boolean isIntentActivityAvailable(Context context, String url) {
		if (url == null || url.isEmpty()) {
			return false;
		}
		return deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isSmsAvailable(Context context) {
		return deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
	}

	public static boolean isTelAvailable(Context context) {
		// Checks for the dial screen rather than a direct call, so no call permission is involved.
		return deviceCanHandleIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
	}

	public static boolean isBrowserAvailable(Context context) {
		// A web URL stands for any browser: if some activity views it, a browser is available.
		return isIntentActivityAvailable(context, "http://127.0.0.1/");
	}

	public static boolean isCalendarAvailable(Context context) {
		return deviceCanHandleIntent(context, new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
	}

	/** Pictures can be stored when the app may write to external storage. */
	public static boolean isStorePictureSupported(Context context) {
		return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
