/*
 * Two modes and no data of their own.
 */
package com.dorvero.android.ads.util;

/**
 * Whether the countries given to VmaxSdk.setBlockCountries are the ones to show ads in or the
 * ones to leave out.
 */
public enum CountryAttributes {
	INCLUDE, EXCLUDE
}
