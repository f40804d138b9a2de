/*
 * Writes a single value to a fixed file name, replacing the file's whole content each time; the
 * folder is chosen at call time. storeFile never throws on an I/O failure: it prints the stack
 * trace and closes the stream on every path.
 */
package com.dorvero.android.ads.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stores the ad server's universal header value in a file of the app's external files folder
 * (the internal one when there is none), where the next requests read it from.
 */
public final class FileUtils {

	public static final String UNIVERSAL_FILE = "vmax_universal";

	private FileUtils() {
	}

	public static File universalFile(Context context) {
		// getExternalFilesDir returns null when shared storage isn't available, hence the
		// fallback.
		File dir = context.getExternalFilesDir(null);
		return new File(dir != null ? dir : context.getFilesDir(), UNIVERSAL_FILE);
	}

	public static void storeFile(Context context, String value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(universalFile(context));
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
