package com.longtailvideo.jwplayer.skin;

/** {@link Enum} representing the available skins used to style the player. */
public enum SkinStyle {
    SEVEN("jw-skin-seven"),
    SIX("jw-skin-six"),
    FIVE("jw-skin-five"),
    GLOW("jw-skin-glow"),
    BEELDEN("jw-skin-beelden"),
    VAPOR("jw-skin-vapor"),
    BEKLE("jw-skin-bekle"),
    ROUNDSTER("jw-skin-roundster"),
    STORMTROOPER("jw-skin-stormtrooper");

    /**
     * CSS class name for the skin, for example SEVEN gives "jw-skin-seven".
     */
    public final String cssClass;

    SkinStyle(String skinValue) {
        cssClass = skinValue;
    }
}
