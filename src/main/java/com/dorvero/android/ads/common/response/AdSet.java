/*
 * Named ad set with its type, Linear settings and creatives.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

public class AdSet {
	public String name;
	public String adType;
	public Linear settings;
	public List<Creative> creatives;
}
