/*
 * Immutable pairing of a label with an enabled flag, both fixed when the object is built.
 */
package com.tf.android.dash.library;

final class CodecInfo {

	public final boolean enabled;

	public final String label;

	CodecInfo(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}

}
