/*
 * Implements WelmelixWVMSDK for Widevine DRM through the media DRM library and a license server.
 * init stores the site id, encryption key and handler and starts a ProvisioningThread. The session
 * and license methods turn user, content and channel ids into an encrypted Base64 custom-data
 * string with buildCustomData and send it in the welmelix-customdata-v2 header through
 * LicenseCallback. Streaming calls return a WelmelixStreamingDrmSessionManager, while
 * downloadLicense and removeLicense keep ContentStore records in step with offline key set ids.
 * The session and license methods require init first and do nothing, or return null, when uuid is
 * null.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widevine implementation of WelmelixWVMSDK. It builds encrypted custom data, creates streaming
 * session managers, and keeps offline licenses in ContentStore records keyed by content id.
 */
class WidevineSdkManager implements WelmelixWVMSDK {

	private static final String logTag = "examplecorp_wvm_manager";

	/**
	 * Created on the first getInstance call and returned by every later call, so the init state is
	 * shared by all callers.
	 */
	private static WelmelixWVMSDK instance = null;

	private String siteId = "";
	/**
	 * Used by PayloadCipher both to encrypt in buildCustomData and to decrypt in extractCid, so
	 * both depend on the same value from init.
	 */
	private String encryptionKey = "";
	/**
	 * Passed with encryptionKey to each PayloadCipher this class creates.
	 */
	private final String hexDigits = "0123456789abcdef";
	private Context context;
	private WelmelixEventListener listener;

	private Handler handler;
	private boolean initialized = false;;
	private final String sdkName = "WideVine";

	static WelmelixWVMSDK getInstance() 
	{
		if (instance == null) 
		{
			instance = new WidevineSdkManager();
		}
		
		return instance;
	}

	@Override
	public boolean isInitialized() 
	{
		return this.initialized;
	}

	@Override
	public void init(Context context, Handler handler, String siteId, String int_encryptionKey) 
	{
		
		Log.e("examplecorp_wvm_manager", "-----------------------------------------------");
		Log.e("examplecorp_wvm_manager", " EXAMPLECORP " + this.sdkName +  " SDK version : " + "1.2.1");	
		Log.e("examplecorp_wvm_manager", "-----------------------------------------------");
		
		this.context = context;
		this.siteId = siteId;
		this.encryptionKey = int_encryptionKey;
		this.handler = handler;

		// Device provisioning runs in the background
		new ProvisioningThread(context,null).start();
		
		// initialized becomes true as soon as the thread is started, without waiting for it to
		// finish, so session calls may run while it is still working.
		this.initialized = true;

	}
	
	@Override
	public void release(){
		// The thread is built from context before the field is cleared below; doing it after the
		// reset would pass null.
		ProvisioningThread provi = new ProvisioningThread(context, null);
		provi.start();
		this.initialized = false;
		
		this.context = null;
		this.siteId = "";
		this.encryptionKey = "";
		this.handler = null;
		this.listener = null;
	}

	@Override
	public void setWelmelixEventListener(WelmelixEventListener listener) 
	{
		this.listener = listener;
	}

	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManager(UUID uuid, final String url, final Uri uri, final String user_id, final String contents_id, final String channel_id) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		String custom_data = null;
		if (!this.isInitialized())
			throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");

		com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;

		// A null uuid skips everything, and the method returns null without contacting the server.
		if (uuid != null) 
		{			
			// Example: user u1, content c1 and channel o1 produce Base64 of {drm_type, site_id,
			// data}, where data is the encrypted {user_id: u1, cid: c1, oid: o1}.
			custom_data = this.buildCustomData(user_id, contents_id,
					channel_id);

			if (custom_data == null || custom_data.equals(""))
				throw new WelmelixDrmException("Customdata must not be empty.");

			Map<String, String> customHttpHeader = new HashMap<String, String>();

			customHttpHeader.put("welmelix-customdata-v2", custom_data);

			try {
				// createSessionManager returns null instead of throwing when
				// com.google.android.exoplayer2.i.u.a is below 18, so a null result can reach the
				// caller without an exception.
				drmSessionManager = this.createSessionManager(uuid, url, contents_id, customHttpHeader, uri);
			} catch (com.google.android.exoplayer2.drm.k e) {
				// The message is chosen in order: the below-18 check first, then e.a equal to 1,
				// otherwise a generic message.
				if (com.google.android.exoplayer2.i.u.a < 18) 
				{
					throw new WelmelixDrmException("Protected content not supported on API levels below 18");
				} 
				else if (e.a == 1) 
				{
					throw new WelmelixDrmException("This device does not support the required DRM scheme");
				}
				else 
				{
					throw new WelmelixDrmException("An unknown DRM error occurred");
				}
			}
		}

		return drmSessionManager;
	}
	
	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManagerByCustomData(UUID uuid, final String url, final Uri uri, final String int_custom_data) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if (!this.isInitialized())
			throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");

		com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;
		String content_id = null;

		if (uuid != null) 
		{
			try 
			{
				// extractCid decrypts the caller's string to find the content id, so the key from
				// init must match the one that built it; JSON and cipher errors propagate
				// unchanged and only the encoding error is wrapped.
				content_id = this.extractCid(int_custom_data);
			} 
			catch (UnsupportedEncodingException e) 
			{
				throw new WelmelixDrmException(e);
			}

			Map<String, String> customHttpHeader = new HashMap<String, String>();

			// The caller's string is sent as it is; the cid read from it is used only locally, as
			// the asset id of the session manager.
			customHttpHeader.put("welmelix-customdata-v2", int_custom_data);

			try 
			{
				drmSessionManager = this.createSessionManager(uuid, url, content_id, customHttpHeader, uri);
			} 
			catch (com.google.android.exoplayer2.drm.k e) 
			{
				if (com.google.android.exoplayer2.i.u.a < 18) 
				{
					throw new WelmelixDrmException("Protected content not supported on API levels below 18");
				} 
				else if (e.a == 1) 
				{
					throw new WelmelixDrmException("This device does not support the required DRM scheme");
				} 
				else 
				{
					throw new WelmelixDrmException("An unknown DRM error occurred");
				}
			}
		}

		return drmSessionManager;
	}
	@Override
	public com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createDrmSessionManagerByToken(UUID uuid, final String drmServerUrl, final Uri uri, final String userData, final String contentId, final String customData) throws WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if (!this.isInitialized())
			throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");

		com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;

		if (uuid != null) 
		{
			

			Map<String, String> customHttpHeader = new HashMap<String, String>();

			// customData is forwarded without decoding or checking, and the asset id comes from
			// the contentId argument rather than from the token.
			customHttpHeader.put("welmelix-customdata-v2", customData);

			try 
			{
				drmSessionManager = this.createSessionManager(uuid, drmServerUrl, contentId, customHttpHeader, uri);
			} 
			catch (com.google.android.exoplayer2.drm.k e) 
			{
				if (com.google.android.exoplayer2.i.u.a < 18) 
				{
					throw new WelmelixDrmException("Protected content not supported on API levels below 18");
				} 
				else if (e.a == 1) 
				{
					throw new WelmelixDrmException("This device does not support the required DRM scheme");
				} 
				else 
				{
					throw new WelmelixDrmException("An unknown DRM error occurred");
				}
			}
		}

		return drmSessionManager;
	}

	
	
	
	
	@Override
	public void removeLicense(UUID uuid, final String defaultDrmServerUrl, final Uri uri, final String userData, final String contentId, final String channelId) 
	throws WelmelixOfflineLicenseHelperException, WelmelixDrmException, WelmelixEncrypterException, JSONException 
	{
		if (!this.isInitialized())
			throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");

		if (uuid != null) 
		{
			// The callback built from this header is used only if a stored record is found below.
			String custom_data = this.buildCustomData(userData, contentId, channelId);

			if (custom_data == null || custom_data.equals(""))
				throw new WelmelixDrmException("Customdata must not be empty.");

			Map<String, String> customHttpHeader = new HashMap<String, String>();

			customHttpHeader.put("welmelix-customdata-v2", custom_data);

			final com.google.android.exoplayer2.h.o httpDataSourceFactory = new com.google.android.exoplayer2.h.o(com.google.android.exoplayer2.i.u.a(this.context, "ExoPlayerSample"), null);
			
			final LicenseCallback callback = new LicenseCallback(defaultDrmServerUrl, httpDataSourceFactory, customHttpHeader);

			try 
			{
				ContentStore contentStore = new ContentStore(context);
				// No record for contentId means there is nothing to remove, and the method returns
				// without any DRM call.
				LicenseRecord item = contentStore.findLicenseRecord(contentId);

				if(item != null)
				{
					byte[] keySetId = item.getKeySetId();

					StringBuilder sb = new StringBuilder();

					sb.append("deleteContent : ");
					sb.append(item.cid);

					// The record is deleted before the DRM call, so if that call throws,
					// ContentStore no longer holds the key set id for this content.
					contentStore.deleteLicenseRecord(contentId);

					final com.google.android.exoplayer2.drm.j<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmManager = com.google.android.exoplayer2.drm.j.a(callback);

					com.google.android.exoplayer2.i.a_2.a(keySetId);
					// The stored key set id is passed with the value 3; a DrmSessionException from
					// here becomes WelmelixOfflineLicenseHelperException.
					drmManager.a(3, keySetId, null);
				}
			} 

			catch (com.google.android.exoplayer2.drm.k e) 
			{
				if (com.google.android.exoplayer2.i.u.a < 18) 
				{
					throw new WelmelixDrmException("Protected content not supported on API levels below 18");
				} else if (e.a == 1) 
				{
					throw new WelmelixDrmException("This device does not support the required DRM scheme");
				} 
				else 
				{
					throw new WelmelixDrmException("An unknown DRM error occurred");
				}
			} 
			catch (com.google.android.exoplayer2.drm.DrmSession.DrmSessionException e) 
			{
				throw new WelmelixOfflineLicenseHelperException(e);
			}
		}
	}

	@Override
	public void downloadLicense(UUID uuid, final String defaultDrmServerUrl, final Uri uri, final String userData, final String contentId, final String channelId) 
	throws WelmelixServerResponseException, WelmelixOfflineLicenseHelperException, WelmelixDrmException,  WelmelixEncrypterException, JSONException 
	{
		
		// The API level check runs before the init check, so on older devices this error is
		// reported even for an uninitialized SDK.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			throw new WelmelixDrmException("Download feature is not available under version 21.");
		
		if (!this.isInitialized())
			throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");

		if (uuid != null) 
		{
			byte[] offlineLicenseKeySetId = null;	
		    ContentStore contentStore = new ContentStore(context);	    
		    LicenseRecord item = contentStore.findLicenseRecord(contentId);
		    
		    // An existing record for contentId makes the method return at once, so this method
		    // does not fetch a license again until removeLicense deletes the record.
		    if(item == null)
		    {		    	
		    	//Json을 만드는 기능을 가진 사용자 함수
				String custom_data = this.buildCustomData(userData, contentId, channelId);
				if (custom_data == null || custom_data.equals(""))
					throw new WelmelixDrmException("Customdata must not be empty.");

				Map<String, String> customHttpHeader = new HashMap<String, String>();

				customHttpHeader.put("welmelix-customdata-v2", custom_data);

				final com.google.android.exoplayer2.h.o httpDataSourceFactory = new com.google.android.exoplayer2.h.o(com.google.android.exoplayer2.i.u.a(this.context, "ExoPlayerSample"), null);
				final LicenseCallback callback = new LicenseCallback(defaultDrmServerUrl, httpDataSourceFactory, customHttpHeader);
				
				try 
				{

					final com.google.android.exoplayer2.drm.j<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmManager = com.google.android.exoplayer2.drm.j.a(callback);

					// The uri is passed as a string together with a data source from the same
					// factory; the result is the key set id that is stored later.
					offlineLicenseKeySetId = drmManager.a(httpDataSourceFactory.b(), uri.toString());
					com.google.android.exoplayer2.i.a_2.a(offlineLicenseKeySetId);
					// The returned session is used only to read the durations and is released
					// through drmManager.b before the record is written.
					com.google.android.exoplayer2.drm.DrmSession<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> session = drmManager.b(1, offlineLicenseKeySetId, null);
					Pair<Long, Long> duration = com.google.android.exoplayer2.drm.l.a(session);
					drmManager.b.releaseSession(session);

					/*
					 * Store the downloaded license in the local content store
					 */
					
					contentStore = new ContentStore(context);

					item = new LicenseRecord();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					item.setKeySetId(offlineLicenseKeySetId);
					item.cid = contentId;
					// The pair's second value is stored as the playback duration and its first as
					// the license duration, both as decimal strings; registeredDate has twelve
					// digits, year through minute.
					item.playbackDuration = String.valueOf(duration.second);
					item.licenseDuration = String.valueOf(duration.first);
					item.registeredDate = sdf.format(new Date());

					StringBuilder sb = new StringBuilder();
					sb.append("insertContent : ");
					sb.append(item.cid);
					
					// The insert runs only after every DRM step above has succeeded, so a failure
					// leaves no record behind.
					contentStore.insertLicenseRecord(item);
				}
				catch (com.google.android.exoplayer2.drm.k e) 
				{
					if (com.google.android.exoplayer2.i.u.a < 18) 
					{
						throw new WelmelixDrmException("Protected content not supported on API levels below 18");
					} 
					else if (e.a == 1) 
					{
						throw new WelmelixDrmException("This device does not support the required DRM scheme");
					} 
					else 
					{
						throw new WelmelixDrmException("An unknown DRM error occurred");
					}
				}
				catch (InterruptedException e)
				{
					throw new WelmelixOfflineLicenseHelperException(e);
				}
				catch (IOException e) 
				{
					throw new WelmelixOfflineLicenseHelperException(e);

				} 
				catch (com.google.android.exoplayer2.drm.DrmSession.DrmSessionException e) 
				{
			
				
					// A server error wrapped as the cause keeps its code and message. Any other
					// cause becomes WelmelixOfflineLicenseHelperException.
					if(e.getCause() instanceof WelmelixServerResponseException)
					{
						// The error code and the cause's message are copied into a new exception,
						// so callers see the values LicenseCallback read from the server's JSON
						// body.
						int errorCode = ((WelmelixServerResponseException)e.getCause()).getErrorCode();
						String message = e.getCause().getMessage();
						throw new WelmelixServerResponseException(errorCode,message);		
					}
					
					throw new WelmelixOfflineLicenseHelperException(e);				
				}
		    }
		}
	}

	@Override
	public boolean isL1WidevineAvailable(String manifestUri)
	{
		try 
		{
			// A null from this lookup on the manifest returns false with no DRM check; its own
			// exception type is turned into IllegalStateException, as is
			// UnsupportedSchemeException.
			if (com.google.android.exoplayer2.d.d_2.a(manifestUri, true) == null) 
			{
				return false;
			}
			
			MediaDrm mediaDrm = new MediaDrm(com.google.android.exoplayer2.C.WIDEVINE_UUID);
			
			// securityLevel is a standard MediaDrm property; only the exact string L1 gives true,
			// so L3 or any other value gives false.
			String securityLevelProperty = mediaDrm.getPropertyString("securityLevel");
			
			mediaDrm.release();
			
			return WidevineSdkManager.levelL1.equals(securityLevelProperty); 
		}
		
		catch(com.google.android.exoplayer2.d.d_2.b_2 | UnsupportedSchemeException e)
		{
			throw new IllegalStateException(e);		
		}
	}

	@SuppressWarnings("unused")
	private String extractCid(String export_drm_url)
			throws JSONException, WelmelixEncrypterException,
			UnsupportedEncodingException {
		String cid = null;
		// Reverses buildCustomData: Base64 to the outer JSON, its data field decrypted with the
		// same key, then cid read from the inner JSON; a missing key throws JSONException.
		byte[] decodeExport = Base64.decode(export_drm_url, Base64.NO_WRAP);

		String decodeExportCid = new String(decodeExport, "UTF-8");

		JSONObject jsonExt = new JSONObject(decodeExportCid);
		String decodeCid = jsonExt.getString("data");

		String descrptCtr = new PayloadCipher(encryptionKey,
				hexDigits).decrypt(decodeCid);

		JSONObject json = new JSONObject(descrptCtr);

		cid = json.getString("cid");

		return cid;
	}

	private String buildCustomData(String user_id, String contents_id,
			String channel_id) throws JSONException, WelmelixEncrypterException {
		Map<String, String> id = new HashMap<String, String>();
		id.put("user_id", user_id);
		id.put("cid", contents_id);
		id.put("oid", channel_id);
		JSONObject iObj = new JSONObject(id);
		iObj.toString(4);
		String id_obj_str = iObj.toString();
		// Only the inner ids are encrypted; drm_type and site_id stay readable in the outer JSON.
		String between_data = new PayloadCipher(this.encryptionKey,
				this.hexDigits).encrypt(id_obj_str);
		Map<String, String> index = new HashMap<String, String>();
		index.put("drm_type", "WideVine");
		index.put("site_id", this.siteId);
		index.put("data", between_data);

		JSONObject iObj2 = new JSONObject(index);
		iObj2.toString(4);
		String iStr = iObj2.toString();

		StringBuilder sb = new StringBuilder();

		// getBytes uses the platform default charset, and NO_WRAP keeps the result on one line so
		// it fits in an HTTP header value.
		sb.append(Base64.encodeToString(iStr.getBytes(), Base64.NO_WRAP));

		StringBuilder sb2 = new StringBuilder();
		sb2.append("welmelix-customdata-v2 : ");
		sb2.append(sb.toString());

		return sb.toString();
	}

	@Override
	public WelmelixTokenInfo getTokenInformation(String customdata) throws WelmelixDrmException {
		// Expects Base64 JSON with drm_type, site_id, cid and token. A missing key becomes
		// WelmelixDrmException. Input that is not valid Base64 is not caught here.
		WelmelixTokenInfo tokenInfo = new WelmelixTokenInfo();
        try {

            byte[] decodeExport = Base64.decode(customdata, Base64.NO_WRAP);
            String dedcodingCustomData = new String(decodeExport, "UTF-8");
            JSONObject customdata_obj = new JSONObject(dedcodingCustomData);

            tokenInfo.drm_type = customdata_obj.getString("drm_type");
            tokenInfo.site_id = customdata_obj.getString("site_id");
            tokenInfo.cid = customdata_obj.getString("cid");
            tokenInfo.token = customdata_obj.getString("token");
        } catch (JSONException e) {
            WelmelixDrmException ex = new WelmelixDrmException(e);
            throw ex;
        } catch (UnsupportedEncodingException e) {
            WelmelixDrmException ex = new WelmelixDrmException(e);
            throw ex;
        }
        return tokenInfo;
    }
	
	private com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> createSessionManager(UUID uuid, final String defaultDrmServerUrl, final String assetId, final Map<String, String> customHttpHeader, final Uri uri)
			throws com.google.android.exoplayer2.drm.k 
	{
		com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> sessionManager = null;
		// Below 18 this returns null rather than throwing, and the public callers pass that null
		// on.
		if (com.google.android.exoplayer2.i.u.a < 18) 
		{
			sessionManager = null;
		}
		else {

			final com.google.android.exoplayer2.h.o httpDataSourceFactory = new com.google.android.exoplayer2.h.o(com.google.android.exoplayer2.i.u.a(this.context, "ExoPlayerSample"), null);
			final LicenseCallback callback = new LicenseCallback(defaultDrmServerUrl, httpDataSourceFactory, customHttpHeader);

			final com.google.android.exoplayer2.drm.g mediaDrm = com.google.android.exoplayer2.drm.g.a(uuid);

			// The handler and listener are read at this moment, so later changes do not reach this
			// manager; the fourth argument is null and assetId is the content id chosen by the
			// caller.
			sessionManager = new WelmelixStreamingDrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto>(uuid, mediaDrm, callback, null, this.handler, this.listener, context, uri, assetId);
		}
		
		return sessionManager;
	}

	/**
	 * Compared against the MediaDrm securityLevel property in isL1WidevineAvailable.
	 */
	private static final String levelL1 = "L1";
	private static final String levelL3 = "L3"; 
	private static final String securityLevelProperty = "securityLevel"; 
	
}
