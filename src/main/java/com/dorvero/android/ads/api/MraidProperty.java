/*
 * Subclasses give the object fragment, and toString returns that same text, so a property can be
 * concatenated straight into script.
 */
package com.dorvero.android.ads.api;

/**
 * A property of the MRAID bridge sent to the creative in a change event: its text is the inside
 * of a JavaScript object ("state: 'expanded'").
 */
abstract class MraidProperty {

	public abstract String toMraidString();

	@Override
	public String toString() {
		return toMraidString();
	}
}
