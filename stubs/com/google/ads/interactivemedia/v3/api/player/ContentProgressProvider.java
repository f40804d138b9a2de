// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
package com.google.ads.interactivemedia.v3.api.player;

/** Gives the content's progress; this stand-in schedules no mid-rolls and so never asks. */
public interface ContentProgressProvider {
}
