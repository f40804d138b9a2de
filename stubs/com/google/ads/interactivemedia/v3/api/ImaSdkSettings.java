// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    String language;

    public void setLanguage(String language) {
        this.language = language;
    }
}
