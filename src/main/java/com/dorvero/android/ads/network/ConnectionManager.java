/*
 * Performs a single blocking HTTP request with HttpURLConnection and returns its status, full body
 * and response headers. IOException signals only transport failures; an HTTP error status still
 * comes back as a normal Result. RequestTask runs the same request on the SDK's AsyncTask pool and
 * maps the Result to the callback contract AdFetcher also uses: the text of a 2xx body goes to the
 * response callback, and everything else goes to the error listener.
 */
package com.dorvero.android.ads.network;

import android.content.Context;

import com.dorvero.android.ads.net.RequestCallbacks;
import com.dorvero.android.ads.util.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's HTTP calls. Header names of a response are given in upper case (HTTP names are
 * case-insensitive and the SDK reads them as "X-VSERV-MARKUP" and the like).
 */
public class ConnectionManager {

	public static final int GET = 0;
	public static final int POST = 1;
	/**
	 * In milliseconds; used for both connecting and reading when a call passes a timeout of 0 or
	 * less.
	 */
	static final int DEFAULT_TIMEOUT = 20000;

	/** A finished call: status, body and headers. */
	public static final class Result {
		public final int status;
		public final byte[] body;
		public final Map<String, String> headers;

		Result(int status, byte[] body, Map<String, String> headers) {
			this.status = status;
			this.body = body;
			this.headers = headers;
		}

		public boolean isOk() {
			// Only 2xx counts as success; a 3xx the connection didn't follow lands on the error
			// side.
			return status >= 200 && status < 300;
		}

		public String text() {
			// Decodes as UTF-8 whatever charset the server declares.
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** Makes one call on the calling thread; timeout in ms, 0 for the default. */
	public static Result request(int method, String url, String body, Map<String, String> headers, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			connection.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			// Any method value other than POST goes out as GET, and a body is written only for
			// POST.
			connection.setRequestMethod(method == POST ? "POST" : "GET");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (method == POST && body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = connection.getResponseCode();
			// For a status of 400 or more the body comes from the error stream, which can be null
			// when the server sent none; that gives an empty body.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					data.write(buffer, 0, n);
				}
				in.close();
			}
			Map<String, String> responseHeaders = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line is listed under a null key and is skipped; for a repeated header
				// only the first value is kept.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					responseHeaders.put(header.getKey().toUpperCase(Locale.US), header.getValue().get(0));
				}
			}
			return new Result(status, data.toByteArray(), responseHeaders);
		} finally {
			// Runs on every path, exceptions included, so the connection is always disconnected.
			connection.disconnect();
		}
	}

	/**
	 * One call in the background (a tracker, a beacon): the body reaches the response callback
	 * as text, a failure the error listener; either may be null.
	 */
	public class RequestTask extends AsyncTask {
		private final int method;
		private final String url;
		private final RequestCallbacks.ResponseCallback responseCallback;
		private final RequestCallbacks.ErrorListener errorListener;
		private final Map<String, String> headers;
		private final int timeout;
		private final Context context;

		/**
		 * RequestTask is an inner class, so it is created through a ConnectionManager instance.
		 * The request body is always null here, so only the method, URL, headers and timeout vary.
		 */
		public RequestTask(int method, String url, RequestCallbacks.ResponseCallback responseCallback,
				RequestCallbacks.ErrorListener errorListener, Map<String, String> headers, int timeout, Context context) {
			this.method = method;
			this.url = url;
			this.responseCallback = responseCallback;
			this.errorListener = errorListener;
			this.headers = headers;
			this.timeout = timeout;
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				// An IOException is returned as the result instead of being thrown, so
				// onPostExecute can hand it to the error listener.
				return request(method, url, null, headers, timeout);
			} catch (IOException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Result && ((Result) result).isOk()) {
				if (responseCallback != null) {
					responseCallback.onResponse(((Result) result).text(), ((Result) result).headers);
				}
			} else if (errorListener != null) {
				errorListener.onErrorResponse(result instanceof Result ? "HTTP " + ((Result) result).status : String.valueOf(result));
			}
		}
	}
}
