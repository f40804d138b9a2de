/*
 * Gets either the filled layout or an error message from the native helper.
 */
package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

/**
 * Told by a native helper whether the ad was rendered into its layout.
 */
public interface NativeViewListener {
	void onAttachSuccess(ViewGroup adLayout);

	void onAttachFailed(String error);
}
