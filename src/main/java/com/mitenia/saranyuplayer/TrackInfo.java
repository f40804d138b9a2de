/*
 * Plain holder for one track's fields, with no logic of its own.
 */
package com.mitenia.saranyuplayer;

import java.util.ArrayList;

public final class TrackInfo {
	public boolean enabled;
	public int index;
	public String artist;
	public String title;
	public String url;
	public ArrayList<String> items;
}
