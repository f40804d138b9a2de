/*
 * A named source paired with a list of ClickTracking cache entries.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

public class AdSource {
	public String name;
	public List<ClickTracking> cacheEntries;
}
