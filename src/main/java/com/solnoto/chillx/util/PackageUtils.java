/*
 * Finds and launches other installed apps through the Activity's PackageManager, and checks
 * through ActivityManager whether a given service class is running.
 */
package com.solnoto.chillx.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class PackageUtils {

	/**
	 * A package counts as installed only if it has a launch intent. Installed packages without a
	 * launcher activity report false.
	 */
	public static boolean isPackageInstalled(Activity context,
			String packageName) {
		if (packageName == null) {
			return false;
		} else {
			return context.getPackageManager().getLaunchIntentForPackage(
					packageName) != null;
		}
	}

	/**
	 * A package without a launch intent is treated as missing. The NameNotFoundException thrown
	 * for it is caught right here, so nothing starts and only a stack trace is printed.
	 */
	public static void launchPackage(Activity context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches class names against the running-service list. Since Android 8.0 that list is limited
	 * to the caller's own services.
	 */
	public static boolean isServiceRunning(Context context,
			Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
