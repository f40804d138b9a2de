/*
 * Each country carries the codes of its networks. getAllValues hands out a copy, so callers can't
 * change the enum's array; UNITED_KINGDOM gives {234, 235}.
 */
package com.dorvero.android.ads.util;

/**
 * Countries by their mobile country codes (the first three digits of the network operator).
 */
public enum CountryNames {
	INDIA(404, 405, 406), UNITED_STATES(310, 311, 312, 313, 314, 315, 316), UNITED_KINGDOM(234, 235),
	UNITED_ARAB_EMIRATES(424, 430, 431), SAUDI_ARABIA(420), SINGAPORE(525), INDONESIA(510),
	MALAYSIA(502), PAKISTAN(410), BANGLADESH(470), SRI_LANKA(413), NEPAL(429);

	private final int[] mccCodes;

	CountryNames(int... mccCodes) {
		this.mccCodes = mccCodes;
	}

	public int[] getAllValues() {
		return mccCodes.clone();
	}
}
