/*
 * Records an app installation as a history entry stamped with the current time and not yet sent to
 * the server; its remark is the package name.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

/**
 * 
 * History entry for an installed app, identified by its package name.
 * 
 */

public final class InstalledAppEntry extends SessionItem{
	private String packageName;
	public InstalledAppEntry(final ChillX app, final String packageName, final boolean active){
		super(0, MediaItem.PackType.NoPack.value);
		this.packageName = packageName;
		this.actionType = ActionType.AppInstalled;
		action = true;
		updateDate(app, new Date(), active, false);
		sentToServer = false;
	}
	
	@Override
	public final String getRemark(){
		return packageName;
	}
	
	@Override
	public final String getKey(){
		// Appending the date in milliseconds, e.g. "_1500", lets entries that share a base key
		// differ by creation time.
		return super.getKey() + "_" + date.getTime();
	}
}
