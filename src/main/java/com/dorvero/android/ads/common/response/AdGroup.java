/*
 * Public fields for a named, tagged, typed group of ad sets.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

public class AdGroup {
	public String name;
	public List<String> tags;
	public String type;
	public List<AdSet> adSets;
}
