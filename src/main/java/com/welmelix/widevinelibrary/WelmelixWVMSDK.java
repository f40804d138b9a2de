/*
 * Declares what a client calls: initialization with a site id and encryption key, listener
 * registration, device and token queries, offline license download and removal, three ways to
 * build an ExoPlayer DrmSessionManager for FrameworkMediaCrypto, and release. Most operations
 * report failures as checked Welmelix exceptions, and the license and session-manager methods also
 * declare JSONException.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.UUID;

import org.json.JSONException;

/**
 * Instances come from WelmelixWVMSDKFactory.getInstance, which picks the implementation by
 * platform level and Widevine support.
 */
public interface WelmelixWVMSDK {
    void init(Context context, Handler handler, String siteID, String encryptionKey) throws WelmelixDrmException;

    boolean isInitialized();

    void setWelmelixEventListener(WelmelixEventListener eventListener);

    boolean isL1WidevineAvailable(String drmType) throws WelmelixDrmException;

    WelmelixTokenInfo getTokenInformation(String token) throws WelmelixDrmException;

    /**
     * Takes the same arguments as removeLicense; only this method declares
     * WelmelixServerResponseException.
     */
    void downloadLicense(UUID uuid, String token, Uri contentUri, String licenseServerUrl, String drmType, String customData) throws
            WelmelixEncrypterException, WelmelixOfflineLicenseHelperException, WelmelixServerResponseException, JSONException, WelmelixDrmException;

    void removeLicense(UUID uuid, String token, Uri contentUri, String licenseServerUrl, String drmType, String customData) throws
            WelmelixEncrypterException, WelmelixOfflineLicenseHelperException, JSONException, WelmelixDrmException;

    /**
     * The token and assetID variants share uuid, siteID, contentUri, licenseServerUrl and drmType,
     * and differ only in whether a token or an assetID identifies the content. The custom-data
     * variant takes neither a license server URL nor a DRM type.
     */
    DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManagerByToken(UUID uuid, String siteID, Uri contentUri,
                                        String token, String licenseServerUrl, String drmType) throws
            WelmelixEncrypterException, JSONException, WelmelixDrmException;

    DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(UUID uuid, String siteID, Uri contentUri,
                                 String licenseServerUrl, String assetID, String drmType) throws
            WelmelixEncrypterException, JSONException, WelmelixDrmException;

    DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManagerByCustomData(UUID uuid, String siteID, Uri contentUri,
                                             String customData) throws WelmelixEncrypterException, JSONException, WelmelixDrmException;

    public void release();
}
