/*
 * Describes a saved or downloaded item as a user action, with its title, path, quality, thumbnail
 * and readiness. getRemark flattens these fields into comma-separated text in the same order toCsv
 * uses. getPlaybackMode derives streaming or download from the content category. getSavedKind
 * combines that mode with the timestamp to choose which ItemRegistry map holds the item.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

/**
 * A saved or downloaded item.
 */
public class SavedItem extends UserAction {
	private static final String TAG = SavedItem.class.getSimpleName();

	public boolean online;
	public String title;
	public String path;
	public boolean ready;
	public long timestamp;
	public String quality;
	public String thumbnail;
	public boolean offline;
	public boolean hd;
	/** Set on items loaded from the database until their download is resumed. */
	public boolean paused;
	/** Size of the download in bytes. */
	public long size;


	/**
	 * These two short constructors mark the item ready and not offline and leave actionType to
	 * UserAction; the second also records a timestamp, which makes getSavedKind return
	 * BY_TIMESTAMP when it is nonzero.
	 */
	public SavedItem(String title, String path, int contentId, int contentType) {
		super(contentId, contentType);
		this.offline = false;
		this.ready = true;
		this.title = title;
		this.path = path;
	}

	public SavedItem(String title, String path, long timestamp, int contentId, int contentType) {
		super(contentId, contentType);
		this.offline = false;
		this.ready = true;
		this.title = title;
		this.path = path;
		this.timestamp = timestamp;
	}

	public SavedItem(
			boolean downloadMode,
			long timestamp,
			boolean ready,
			String title,
			String path,
			String quality,
			String thumbnail,
			boolean hd,
			int contentId,
			int contentType) {
		super(contentId, contentType);
		// The downloadMode argument is stored in offline; the fields named online and paused are
		// not set by any constructor.
		this.offline = downloadMode;
		this.timestamp = timestamp;
		this.ready = ready;
		this.title = title;
		this.path = path;
		this.quality = quality;
		this.thumbnail = thumbnail;
		this.actionType = ActionType.Saved;
		this.hd = hd;
	}

	public SavedItem(
			ChillX context,
			MediaItem item,
			boolean downloadMode,
			long timestamp,
			String title,
			String path,
			String quality,
			String thumbnail,
			boolean hd,
			int contentId,
			int contentType) {
		// Items built from a MediaItem always start not ready, whatever the caller intends.
		super(context, item, ActionType.Saved, false, false, contentId, contentType);
		this.offline = downloadMode;
		this.timestamp = timestamp;
		this.title = title;
		this.path = path;
		this.ready = false;
		this.quality = quality;
		this.thumbnail = thumbnail;
		this.hd = hd;
	}

	public static String toCsv(
			boolean downloadMode,
			Object label,
			boolean ready,
			String title,
			String path,
			String quality,
			String thumbnail,
			boolean hd) {
		// Builds the same eight fields in the same order as getRemark, with the label argument in
		// the timestamp's slot.
		return downloadMode + "," + label + "," + ready + "," + title + "," + path + "," + quality + "," + thumbnail + "," + hd;
	}

	@Override
	public final String getRemark() {
		// Eight comma-separated fields, for example "true,1500,false,T,p,HD,t,true" for an offline
		// item with timestamp 1500 that is not yet ready.
		return offline + "," + timestamp + "," + ready + "," + title + "," + path + "," + quality + "," + thumbnail + "," + hd;
	}

	public final MediaItem.PlaybackMode getPlaybackMode() {
		// contentType is compared by identity against ContentCategory constants: movie, video and
		// shortmovies stream, and every other category, music included, is a download. This
		// differs from ContentCategory.getPlaybackMode, which gives music VideoPlay.
		if (contentType == MediaItem.ContentCategory.shortmovies
				|| contentType == MediaItem.ContentCategory.movie
				|| contentType == MediaItem.ContentCategory.video) {
			return MediaItem.PlaybackMode.VideoPlay;
		} else {
			return MediaItem.PlaybackMode.Download;
		}
	}

	public final int getSavedKind() {
		// The timestamp takes precedence: with timestamp 1500, a game is BY_TIMESTAMP; with 0, a
		// game is BY_STRING_ID and a movie is BY_INTEGER_ID.
		if (timestamp != 0) {
			return SavedKind.BY_TIMESTAMP;
		} else if (getPlaybackMode() == MediaItem.PlaybackMode.Download) {
			return SavedKind.BY_STRING_ID;
		} else {
			return SavedKind.BY_INTEGER_ID;
		}
	}

	/**
	 * Types of saved content recorded
	 */
	public static final class SavedKind {
		/**
		 * ItemRegistry.remove compares against these numbers to pick the map to remove from.
		 */
		public static final int BY_TIMESTAMP = 1;
		public static final int BY_INTEGER_ID = 2;
		public static final int BY_STRING_ID = 3;
		private static final int[] VALUES = {BY_TIMESTAMP, BY_INTEGER_ID, BY_STRING_ID};

		protected SavedKind() {
		}
	}
}
