/*
 * One ad response: id, description defaulting to empty, placement and group.
 */
package com.dorvero.android.ads.common.response;

public class AdResponse {
	public String id;
	public String description = "";
	public AdPlacement adPlacement;
	public AdGroup adGroup;
}
