/*
 * Public fields for a named, tagged, typed placement holding ad sets.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

public class AdPlacement {
	public String name;
	public List<String> tags;
	public String type;
	public List<AdSet> adSets;
}
