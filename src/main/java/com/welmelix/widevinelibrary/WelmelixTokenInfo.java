package com.welmelix.widevinelibrary;

/**
 * Public-field holder returned by WelmelixWVMSDK.getTokenInformation.
 */
public class WelmelixTokenInfo {
    public String cid;            // Content ID
    public String drm_type;       // DRM Type
    public String site_id;        // Site ID
    public String token;        // Token
}
