/*
 * Renders the MRAID supports fragment from five package-visible flags, which stay false until
 * other code in the package sets them.
 */
package com.dorvero.android.ads.api;

final class SupportsProperty extends MraidProperty {
    boolean calendar;
    boolean inlineVideo;
    boolean sms;
    boolean storePicture;
    boolean tel;

    @Override
    public final String toMraidString() {
        return "supports: {sms: " + this.sms + ", tel: " + this.tel + ", calendar: " + this.calendar + ", storePicture: " + this.storePicture + ", inlineVideo: " + this.inlineVideo + "}";
    }
}
