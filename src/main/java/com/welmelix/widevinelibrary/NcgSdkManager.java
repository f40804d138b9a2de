/*
 * Adapts a single Ncg2Agent to the WelmelixWVMSDK interface. init prepares the agent once and
 * stores the context, site id and handler; release clears those fields and the listener but leaves
 * the agent as it is. createDrmSessionManager passes the stored site id, handler, listener and
 * context into a WelmelixNcgDrmSession, while downloadLicense and removeLicense call the agent
 * directly by content id. The custom-data, token, token-information and L1 methods always throw,
 * so callers must use the user id and content id flow with this backend.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.inka.ncg2.Ncg2Agent;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2ModifiedDBFileInoException;
import com.inka.ncg2.Ncg2ReadPhoneStateException;
import com.inka.ncg2.Ncg2SdkFactory;
import com.inka.ncg2.Ncg2ServerResponseErrorException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Implementation of WelmelixWVMSDK backed by one Ncg2Agent. Every license and session call throws
 * WelmelixDrmException until init has completed once.
 */
class NcgSdkManager implements WelmelixWVMSDK 
{	
	/**
	 * Created on the first getInstance call and returned by every later call, so all callers share
	 * one init state.
	 */
	private static WelmelixWVMSDK instance = null;

	private Context context;
	/**
	 * Set only by a successful init and cleared by release; every session and license method that
	 * needs the agent checks it first.
	 */
	private boolean initialized = false;
	private WelmelixEventListener listener;
	private Handler handler;
	private final String sdkName = "NCG";
	private final String hexDigits = "0123456789abcdef";
	
	private String siteId = "";
	
	private static final String logTag = "examplecorp_ncg_manager";
	
	private Ncg2Agent ncgAgent;
	
	
	static WelmelixWVMSDK getInstance() 
	{
		if (instance == null) 
		{
			instance = new NcgSdkManager();
		}
		
		return instance;
	}

	/**
	 * The agent comes from Ncg2SdkFactory at construction, before any init; init only prepares it.
	 */
	NcgSdkManager()
	{		
		ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
	}
	
	@Override
	public void init(Context context, Handler handler, String siteId, String clintEncryptionKey) throws WelmelixDrmException 
	{	
		Log.e("examplecorp_ncg_manager", "--------------------------------");
		Log.e("examplecorp_ncg_manager", " EXAMPLECORP NCG SDK version : " + "1.2.1");	
		Log.e("examplecorp_ncg_manager", "--------------------------------");
		
		// Guarding on the agent's own state means a second init, or an init after release, skips
		// agent setup and only refreshes the stored fields.
		if(!ncgAgent.isInitialized()){
			// Every failure, whether from the specific agent exceptions or any other exception, is
			// wrapped in WelmelixDrmException with the original as the cause.
			try {
				Ncg2Agent.OfflineSupportPolicy policy = Ncg2Agent.OfflineSupportPolicy.OfflineSupport;
				policy.setCountOfExecutionLimit(0);
				ncgAgent.init(context, policy);
				ncgAgent.enableLog();
			}
			catch(Ncg2ReadPhoneStateException e){
				throw new WelmelixDrmException(e);		
			}
			catch(Ncg2ModifiedDBFileInoException e){
				throw new WelmelixDrmException(e);		
			}
			catch(Ncg2Exception e){
				throw new WelmelixDrmException(e);		
			}
			catch(Exception e){
				throw new WelmelixDrmException(e);		
			}
		}
		
		// These fields are written only after agent setup succeeds, so a failed init leaves
		// initialized false and the earlier values in place.
		this.context = context;
		this.siteId = siteId;
		this.handler = handler;		
		this.initialized = true;
		
	}

	@Override
	public void release() 
	{
		// Only this object's fields are reset; ncgAgent is not touched, so the next init skips
		// agent setup if the agent still reports itself initialized.
		this.initialized = false;
		
		this.context = null;
		this.siteId = "";
		this.handler = null;
		this.listener = null;
	}
	
	@Override
	public void setWelmelixEventListener(WelmelixEventListener listener) 
	{
		// The listener is read when a session manager is created, so setting it after
		// createDrmSessionManager does not reach managers already built.
		this.listener = listener;
	}

	@Override
	public boolean isInitialized() 
	{
		return this.initialized;
	}
	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManager(UUID uuid, final String url, final Uri uri, final String user_id, final String contents_id, final String channel_id) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if(!this.isInitialized()){
			throw new WelmelixDrmException("NCG SDK must be initialized.");
		}

		// The channel id is sent under the key oid, and site_id comes from init rather than from
		// the caller; url becomes the default license server URL of the callback.
		Map<String, String> customHttpHeader = new HashMap<String, String>();		
		customHttpHeader.put("user_id", user_id);
		customHttpHeader.put("site_id", siteId);
		customHttpHeader.put("oid", channel_id);
		

		return createSessionManager(uuid, url, contents_id, customHttpHeader, uri);	
	}

	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManagerByCustomData(UUID uuid, final String drmServerUrl, final Uri uri, final String customData) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		// This backend has no custom-data flow, so callers always get WelmelixDrmException.
		throw new WelmelixDrmException("NCG SDK can't use customdata method");		
	}

	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManagerByToken(UUID uuid, final String drmServerUrl, final Uri uri, final String userData, final String contentId, final String channelId) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		// This backend has no token flow, so callers always get WelmelixDrmException.
		throw new WelmelixDrmException("NCG SDK can't use token method");		
	}

	@Override
	public void downloadLicense(UUID uuid, final String defaultDrmServerUrl, final Uri uri, final String userData, final String contentId, final String channelId) 
	throws WelmelixServerResponseException, WelmelixOfflineLicenseHelperException, WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if(!this.isInitialized()){
			throw new WelmelixDrmException("NCG SDK must be initialized.");
		}

		try{
			// Only NotExistLicense triggers acquisition; any other validation result returns
			// without contacting the server, so an existing license is not replaced.
			Ncg2Agent.LicenseValidation validation = ncgAgent.checkLicenseValidByCID(contentId);
			if(validation==Ncg2Agent.LicenseValidation.NotExistLicense)
				ncgAgent.acquireLicenseByCID(contentId, userData, siteId, channelId, defaultDrmServerUrl, false);					
		}
		catch(Ncg2ServerResponseErrorException e){
			
			// Server rejections keep the server's own code and message in
			// WelmelixServerResponseException, so callers can tell them apart from local agent
			// errors.
			String message = e.getServerErrorMsg();
			int errorCode = e.getServerErrorCode();		
						
			StringBuilder sb = new StringBuilder();
			sb.append("server response");
			sb.append("\n");
			sb.append("message : " + message);
			sb.append("\n");
			sb.append("errorCode : " + errorCode);
			
			throw new WelmelixServerResponseException(errorCode, message);		
			
		}
		catch(Ncg2Exception e){
			throw new WelmelixDrmException(e);		
		}
		
	}

	@Override
	public void removeLicense(UUID uuid, final String defaultDrmServerUrl, final Uri uri, final String userData, final String contentId, final String channelId) 
	throws WelmelixOfflineLicenseHelperException, WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if(!this.isInitialized()){
			throw new WelmelixDrmException("NCG SDK must be initialized.");
		}
		try{
			// Agent failures while removing are wrapped in WelmelixDrmException with the original
			// as the cause.
			ncgAgent.removeLicenseByCID(contentId);
		}
		catch(Ncg2Exception e){
			throw new WelmelixDrmException(e);
		}
	}

	@Override
	public boolean isL1WidevineAvailable(String schedule) throws WelmelixDrmException {
		throw new WelmelixDrmException("NCG SDK can't use this method");
	}
	@Override
    public WelmelixTokenInfo getTokenInformation(String customdata) throws WelmelixDrmException {
        throw new WelmelixDrmException("NCG SDK can't use token method");
    }


	private com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createSessionManager(UUID uuid, final String defaultDrmServerUrl, final String assetId, final Map<String, String> customHttpHeader, final Uri uri)
	{
		// A new HTTP data source factory and WelmelixMediaDrmCallback are built on each call and
		// carry the custom headers; context is read here, so this relies on init having stored it.
		final com.google.android.exoplayer2.h.o httpDataSourceFactory = new com.google.android.exoplayer2.h.o(com.google.android.exoplayer2.i.u.a(context, "ExoPlayerSample"), null);
		final WelmelixMediaDrmCallback callback = new WelmelixMediaDrmCallback(defaultDrmServerUrl, httpDataSourceFactory, customHttpHeader);

		// handler, listener, context and siteId are captured at creation, assetId is the caller's
		// content id, and the fourth argument is null.
		final WelmelixNcgDrmSession<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> sessionManager = new WelmelixNcgDrmSession<com.google.android.exoplayer2.drm.FrameworkMediaCrypto>(uuid, callback, null, handler, listener, context, uri, assetId, siteId);

		return sessionManager;
	}
}
