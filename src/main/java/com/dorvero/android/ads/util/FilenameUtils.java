/*
 * Works on the last segment of a path, split at its last dot. Both slash kinds count as
 * separators, and a null path gives null.
 */
package com.dorvero.android.ads.util;

/**
 * File name helpers.
 */
public final class FilenameUtils {

	private FilenameUtils() {
	}

	/**
	 * The last path segment without its extension (and without a query): for
	 * "http://host/a/pic.jpg?x=1" it is "pic".
	 */
	public static String getBaseName(String path) {
		if (path == null) {
			return null;
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		// Only the last dot counts: "b.tar.gz" gives "b.tar", and ".hidden" gives an empty name.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * The text after the last dot of the last path segment, "" when there is none: for
	 * "clip.mp4" it is "mp4".
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return null;
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		// A trailing dot gives "", just as a name with no dot does.
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
