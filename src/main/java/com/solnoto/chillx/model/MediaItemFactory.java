package com.solnoto.chillx.model;

/**
 *  Creates MediaItem models for the given pack type.
 */
public final class MediaItemFactory {

	/**
	 * Any pack other than NoPack takes precedence over isVideoMode. When no pack applies, a null
	 * isVideoMode throws on unboxing.
	 */
	public static MediaItem create(Boolean isVideoMode, MediaItem.PackType packType2) {
		if (packType2 != null && packType2 != MediaItem.PackType.NoPack) {
			return new ResultGroup(packType2);
		} else {
			if (isVideoMode) {
				return new VideoItem();
			} else {
				return new MediaItem();
			}
		}
	}

}
