/*
 * Records a playback resume point as a Resume user action holding position, label, episode and
 * stream URL. getRemark flattens these into a comma-separated string, and toContentItem copies
 * them onto the item that UserAction builds.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public final class ResumeItem extends UserAction {

	//position,label,episodenum,streamUrl

	public int position;
	private String label;
	private int episodeNum;
	private String streamUrl;

	public ResumeItem(int position, String label, int episodeNum, int contentId, int contentType, String streamUrl) {
		super(contentId, contentType);
		this.position = position;
		this.label = label;
		this.episodeNum = episodeNum;
		this.streamUrl = streamUrl;
		this.actionType = ActionType.Resume;
	}

	/**
	 * Passes ActionType.Resume to the UserAction constructor instead of assigning actionType
	 * afterwards as the other constructor does.
	 */
	public ResumeItem(ChillX context, MediaItem item, int position, String label, int episodeNum, int contentId, int contentType, String streamUrl) {
		super(context, item, ActionType.Resume, true, false, contentId, contentType);
		this.position = position;
		this.label = label;
		this.episodeNum = episodeNum;
		this.streamUrl = streamUrl;
	}

	public static String toStringValue(int position) {
		return String.valueOf(position);
	}

	@Override
	public final String getRemark() {
		// For example, position 90, label S1, episode 2 and a null streamUrl give "90,S1,2,null".
		return position + "," + label + "," + episodeNum + "," + streamUrl;
	}

	@Override
	public final MediaItem toContentItem() {
		// The base item comes from UserAction first; the resume fields are then written over it,
		// so they win over any values already set.
		MediaItem item = super.toContentItem();
		item.setLabel(label);
		item.position = position;
		item.episode = episodeNum;
		item.setStreamUrl(streamUrl);
		return item;
	}
}
