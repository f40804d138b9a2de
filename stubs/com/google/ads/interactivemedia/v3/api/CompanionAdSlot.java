// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
package com.google.ads.interactivemedia.v3.api;

public final class CompanionAdSlot {
    int width;
    int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
