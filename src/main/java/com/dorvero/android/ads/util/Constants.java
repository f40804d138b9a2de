/*
 * Holds a single mutable static flag shared by all adapters, plus empty nested interfaces that
 * only serve as named groups.
 */
package com.dorvero.android.ads.util;

/**
 * Constants of the ad SDK, grouped by the classes that implement them.
 */
public final class Constants {

	/** Set once the InMobi SDK has been initialised by one of its adapters. */
	public static boolean isInmobiSDKInitialised = false;

	private Constants() {
	}

	public interface MraidCommands {
	}

	public interface MraidJsonKeys {
	}

	public interface VideoAdParameters {
	}

	public interface VastTrackingEvents {
	}

	public interface ResponseHeaderKeys {
	}

	public interface ResponseHeaderValues {
	}
}
