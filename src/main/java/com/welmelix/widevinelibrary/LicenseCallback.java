/*
 * Sends DRM provisioning and key requests over HTTP and returns the raw response bytes. Both
 * execute methods build a URL and a header map, then hand them to postRequest. postRequest sets
 * the headers on a new data source, posts the body and closes the stream on every path. A response
 * body that parses as a JSON object is raised as WelmelixServerResponseException; any other body
 * is returned unchanged.
 */
package com.welmelix.widevinelibrary;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts provisioning and key requests through data sources made by the given factory. A JSON
 * response body is turned into WelmelixServerResponseException.
 */
class LicenseCallback implements com.google.android.exoplayer2.drm.MediaDrmCallback 
{

	/**
	 * SOAP headers, added only for key requests whose uuid equals
	 * com.google.android.exoplayer2.C.PLAYREADY_UUID.
	 */
	private static final Map<String, String> soapHeaders;
	static {
		soapHeaders = new HashMap<>();
		soapHeaders.put("Content-Type", "text/xml");
		soapHeaders.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
	}

	private static final String logTag = "examplecorp_wvm_core";
	private final String defaultUrl;
	/**
	 * Optional headers applied last in executeKeyRequest, so they replace any default or SOAP
	 * header with the same name; null means none.
	 */
	private final Map<String, String> extraHeaders;
	private final com.google.android.exoplayer2.h.q.b_2 dataSourceFactory;

	public LicenseCallback(String defaultUrl, com.google.android.exoplayer2.h.q.b_2 dataSourceFactory) 
	{
		this(defaultUrl, dataSourceFactory, null);
	}

	public LicenseCallback(String defaultUrl, com.google.android.exoplayer2.h.q.b_2 dataSourceFactory, Map<String, String> extraHeaders) 
	{
		this.dataSourceFactory = dataSourceFactory;
		this.defaultUrl = defaultUrl;
		this.extraHeaders = extraHeaders;
	}

	@Override
	public byte[] executeProvisionRequest(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.ProvisionRequest request) throws Exception 
	{
		// The request data is appended to the URL as text in the platform default charset, and the
		// POST body is empty with no headers.
		String neededProvisionUrl = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
		
		return postRequest(neededProvisionUrl, new byte[0], null);
	}
	
	@Override
	public byte[] executeKeyRequest(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.KeyRequest request) throws Exception 
	{
		String url = request.getDefaultUrl();
		
		// TextUtils.isEmpty is true for both null and an empty string, so either falls back to the
		// constructor's defaultUrl.
		if (TextUtils.isEmpty(url))	
		{
			url = defaultUrl;
		}
		
		Map<String, String> requestProperties = new HashMap<>();
		requestProperties.put("Content-Type", "application/octet-stream");
		
		if (com.google.android.exoplayer2.C.PLAYREADY_UUID.equals(uuid)) 
		{
			// Later putAll calls overwrite earlier keys, so for PlayReady the Content-Type becomes
			// text/xml instead of application/octet-stream.
			requestProperties.putAll(soapHeaders);
		}
		
		if (extraHeaders != null) 
		{
			requestProperties.putAll(extraHeaders);
		}

		return postRequest(url, request.getData(), requestProperties);
		
	}

	private byte[] postRequest(String url, byte[] data, Map<String, String> headers) throws IOException, JSONException, WelmelixServerResponseException {
		com.google.android.exoplayer2.h.q dataSource = dataSourceFactory.b();
		
		if (headers != null) 
		{
			for (Map.Entry<String, String> header : headers.entrySet()) 
			{
				dataSource.a(header.getKey(), header.getValue());
			}
		}
		
		com.google.android.exoplayer2.h.i dataSpec = new com.google.android.exoplayer2.h.i(Uri.parse(url), data, 0L, 0L, -1L, null, 1);
		com.google.android.exoplayer2.h.h dataSourceStream = new com.google.android.exoplayer2.h.h(dataSource, dataSpec);
		
		JSONObject errMsg = null;
		byte[] response = null;

		try 
		{
			response = com.google.android.exoplayer2.i.u.a(dataSourceStream);
			String serverResp = new String(response, "UTF-8");
			
			// A JSON body means the license server reported an error
			try 
			{
				// A body that is not a JSON object, such as binary license data, makes this
				// constructor throw; the exception is caught, errMsg stays null and the bytes are
				// returned.
				errMsg = new JSONObject(serverResp);
			} 
			catch (JSONException je) 
			{
				je.printStackTrace();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			if(errMsg != null) 
			{
				String errorMesasge;
				int errorCode;
				try 
				{
					errorMesasge = errMsg.getString("message");
					// If either key is missing, getString or getInt throws JSONException, and that
					// leaves postRequest instead of the server exception.
					errorCode = errMsg.getInt("errorCode");
					StringBuilder sb = new StringBuilder();
					sb.append("server response : ");
					sb.append(errMsg.toString(4));
					throw new WelmelixServerResponseException(errorCode, errorMesasge);
				} 
				catch (JSONException e) 
				{
					throw e;
				}
			} 

			Base64.encodeToString(response, Base64.NO_WRAP);
		} 
		finally 
		{
			// Runs on success and on every exception raised in the try block, including the
			// server-error throw.
			dataSourceStream.close();		
		}

		return response;
	}
}
