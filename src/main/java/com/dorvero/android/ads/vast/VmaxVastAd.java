/*
 * Plain holder of one markup string, null until setVastMarkup is called; nothing here parses or
 * checks it.
 */
package com.dorvero.android.ads.vast;

/**
 * The VAST markup of an ad the server lets the publisher extract.
 */
public class VmaxVastAd {
	private String vastMarkup;

	public String getVastMarkup() {
		return vastMarkup;
	}

	public void setVastMarkup(String vastMarkup) {
		this.vastMarkup = vastMarkup;
	}
}
