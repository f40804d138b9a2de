/*
 * String constants for the element and attribute names a VAST document uses, from the root element
 * and its version attribute down to ads, creatives, impressions and wrapper redirects; the class
 * holds only static strings.
 */
package com.dorvero.android.ads.util;

/**
 * Element and attribute names of a VAST document that VastParser looks for.
 */
public final class VastXMLKeys {
	public static final String VAST_TAG = "VAST";
	public static final String VERSION_ATTRIB = "version";
	public static final String ERROR = "Error";
	public static final String AD_TAG = "Ad";
	public static final String INLINE = "InLine";
	public static final String WRAPPER = "Wrapper";
	public static final String Impression_STRING_ELE = "Impression";
	public static final String CREATIVE_ELE_LIST = "Creatives";
	public static final String CREATIVE_ELEMENT = "Creative";
	/**
	 * In a Wrapper ad this element's text is the URI of the next VAST document to fetch.
	 */
	public static final String VAST_AD_TAG_URI_STRING_ELE = "VASTAdTagURI";

	/**
	 * Private so the constant holder is never instantiated.
	 */
	private VastXMLKeys() {
	}
}
