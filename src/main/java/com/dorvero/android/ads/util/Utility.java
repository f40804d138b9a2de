/*
 * Stateless static helpers. The conversions use the system display metrics, and the checks read
 * the platform. toMap and getCallenderEvent turn server data into Java maps and a calendar intent.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the ad SDK: unit conversions, version checks, network state, JSON to map.
 */
public final class Utility {

	private static final int LOG_CHUNK = 4000;

	private Utility() {
	}

	/** dp to whole pixels of the device's screen. */
	public static int convertDpToPixel(float dp) {
		// Uses the system density, so no app context is needed; at density 2.0, 10.5 dp gives 21
		// px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Pixels to whole dp of the device's screen. */
	public static int convertPixelsToDp(float px) {
		// Rounds to the nearest dp: 15 px at density 2.0 is 7.5, which rounds to 8.
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean isKitkatandAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isMarshmallowandAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isPermitted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The address when it looks like an e-mail address, else an empty string. */
	public static String emailValidation(String email) {
		// Surrounding spaces are removed both for the check and in the result.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ? email.trim() : "";
	}

	/** The lowest age of a VmaxSdk.UserAge label ("AG1" is 18 to 24), or 0 for another value. */
	public static int fetchAgeConstants(String label) {
		String[] labels = {"AG1", "AG2", "AG3", "AG4", "AG5", "AG6"};
		int[] ages = {18, 25, 35, 45, 55, 65};
		for (int i = 0; i < labels.length; i++) {
			// The match ignores case, so "ag3" also gives 35; a null label matches nothing and
			// gives 0.
			if (labels[i].equalsIgnoreCase(label)) {
				return ages[i];
			}
		}
		return 0;
	}

	/** "1" on Wi-Fi, "2" on another connection, "0" with none. */
	public static String getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as no connection; only Wi-Fi
		// is told apart from the other types.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "0";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	/** Logs a long text in pieces, as logcat cuts long lines. */
	public static void longInfo(String text) {
		if (text == null) {
			return;
		}
		// A 9000-character text is logged as pieces of 4000, 4000 and 1000 characters.
		for (int i = 0; i < text.length(); i += LOG_CHUNK) {
			Log.i("vmax", text.substring(i, Math.min(text.length(), i + LOG_CHUNK)));
		}
	}

	/** A JSON object as a map; nested objects become maps, arrays lists, other values strings. */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// JSONObject.NULL becomes the string "null", and numbers and booleans become their
			// text, so 3 becomes "3".
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return String.valueOf(value);
	}

	/** An insert intent of the calendar for an MRAID createCalendarEvent (ISO 8601 dates). */
	public static Intent getCallenderEvent(String start, String end, String location, String summary, String description) {
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, summary);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(start));
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(end));
		// Lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static long parseDate(String date) {
		String[] formats = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
		// Rewrites a trailing Z to +0000 and an offset like +05:30 to +0530, the forms the Z
		// pattern letter parses.
		date = date.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
		// Formats run from longest to shortest. parse accepts trailing text, so a date-only format
		// tried first would match a full timestamp and drop its time.
		for (String format : formats) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
			} catch (ParseException ignored) {
			}
		}
		// When no format fits, the time falls back to the current time instead of failing.
		return System.currentTimeMillis();
	}
}
