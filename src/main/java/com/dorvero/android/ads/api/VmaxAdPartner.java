/*
 * A plain mutable holder with no checks; both values stay null until they are set.
 */
package com.dorvero.android.ads.api;

/**
 * The partner that served the ad view's current ad (VMAX itself or a mediation partner) and the
 * version of its SDK, kept for reporting.
 */
public class VmaxAdPartner {
	/**
	 * VmaxMediationSelector hands the ad view's instance to the adapter under the key
	 * "vmaxAdPartner", so the adapter can fill it in.
	 */
	private String partnerName;
	private String partnerSDKVersion;

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerSDKVersion() {
		return partnerSDKVersion;
	}

	public void setPartnerSDKVersion(String partnerSDKVersion) {
		this.partnerSDKVersion = partnerSDKVersion;
	}
}
