/*
 * Downloads a URL in the background into a local file and resumes from a byte count saved in the
 * default SharedPreferences under the file path. Each chunk is AES/CTR-encrypted with a key and IV
 * built from the Wi-Fi MAC address before it is written. doInBackground passes its first argument
 * to downloadFile, which publishes percentages as strings. onProgressUpdate and onPostExecute
 * forward these to progressListener with PROGRESS_CODE, and failures report NETWORK_OFF_CODE.
 * progressListener must be assigned before the task runs, because every report calls it directly.
 */
package com.mitenia.saranyuplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DownloadTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = DownloadTask.class.getSimpleName();
	private Context context;
	private String filePath;
	SharedPreferences prefs;
	/**
	 * These are the first argument of onProgress and tell a percentage report apart from a failure
	 * report.
	 */
	public static int PROGRESS_CODE = 100;
	public static int NETWORK_OFF_CODE = 101;
	public ProgressListener progressListener;

	public interface ProgressListener {
		public void onProgress(int progressCode, long progress);

	}

	public DownloadTask(Context ctx, String filePath) {
		this.context = ctx;
		this.filePath = filePath;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * contentLength is the length the server gives for this response, which for a ranged reply is
	 * only the remaining bytes. downloadedBytes counts this run alone, so saved totals add
	 * alreadyDownloaded.
	 */
	long contentLength;
	long downloadedBytes = 0;

	@Override
	protected Object doInBackground(Object... arg0) {

		// arg0[0] must be the URL string, and the Boolean returned here reaches onPostExecute.
		return downloadFile((String) arg0[0]);
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		// The saved count is cleared along with the partial file, so the next run starts from zero
		// instead of resuming.
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(filePath);
		edit.commit();

		File downloadedMediaFile = new File(filePath);

		if (downloadedMediaFile.exists()) {
			downloadedMediaFile.delete();
		}
	}

	private Boolean downloadFile(String... params) {

		InputStream inputstream = null;
		FileOutputStream fos = null;
		Boolean isSuccess = true;
		
		String iv = null;
        String key = null;

		try {
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

	        String macAddr = wifiInfo.getMacAddress();

	        // Colons are stripped and the digits 5, 0 and 1 are swapped for letters before the
	        // string is split into characters.
	        macAddr = macAddr.replace(":", "");
	        macAddr = macAddr.replace("5", "s");
	        macAddr = macAddr.replace("0", "o");
	        macAddr = macAddr.replace("1", "l");

	        String mac[] = macAddr.split("");

	        // Taking the last twelve elements keeps the twelve address characters and drops any
	        // leading empty element that split may produce.
	        String macArray[] = Arrays.copyOfRange(mac, mac.length - 12, mac.length);

	        // key and IV are derived from the device's MAC address
	        key = macArray[3] + macArray[11] + macArray[6] + macArray[8] + macArray[3] + macArray[5] +
	                macArray[10] + macArray[7] + macArray[3] + macArray[0] + macArray[9] + macArray[1] +
	                macArray[3] + macArray[4] + macArray[10] + macArray[2];
	        // Key and IV each pick 16 characters by fixed positions, and these encode to 16 ASCII
	        // bytes, the size AES-128 needs.
	        iv = macArray[5] + macArray[11] + macArray[7] + macArray[2] + macArray[4] + macArray[6] +
	                macArray[11] + macArray[7] + macArray[5] + macArray[0] + macArray[9] + macArray[1] +
	                macArray[5] + macArray[3] + macArray[10] + macArray[8];

	        byte[] ivb = null;
	        byte[] keyb = null;
	        try {
	            ivb = iv.getBytes("UTF-8");
	            keyb = key.getBytes("UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
			
			// bytes stored by an earlier, interrupted download
			long alreadyDownloaded = prefs.getLong(filePath, 0);

			File downloadedMediaFile = new File(filePath);
			// if file is deleted in between, reset prefs and download again
			if(!downloadedMediaFile.exists()){
				// reset to enable download again
				prefs.edit().remove(filePath).commit();
				alreadyDownloaded = 0;
			}
			
			// A file with no saved count is stale, so it is removed rather than appended to.
			if (downloadedMediaFile.exists() && alreadyDownloaded == 0) {
				downloadedMediaFile.delete();
			}

			URL url = new URL(params[0]);
			URLConnection connection = url.openConnection();
			// A 200 reply means the server ignored Range and is sending the whole file, so the
			// offset is dropped and the file is overwritten, not appended.
			connection.setRequestProperty("Range", "bytes=" + alreadyDownloaded + "-");
			connection.connect();
			if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
				alreadyDownloaded = 0;
			}

			contentLength = connection.getContentLength();

			// Lengths under 4096, including -1 for an unknown length, are reported as complete
			// without any data being written.
			if (contentLength < 4096) {
				publishProgress("100");
				return true;
			}

			inputstream = connection.getInputStream();

			fos = new FileOutputStream(filePath, alreadyDownloaded != 0);
			byte[] buffer = new byte[4096];

			int count;
			
			while ((count = inputstream.read(buffer, 0, 4096)) != -1) {

				if (isCancelled()) {
					break;
				}
				// A short read is topped up until the buffer holds 4096 bytes or all that remains.
				// With 10000 bytes left and 1500 read, reading continues until count reaches 4096.
				if (count < 4096) {
					if ((contentLength-downloadedBytes) > count) {
						do {
							int len = inputstream.read(buffer, count, (int) Math.min(4096, contentLength-downloadedBytes) - count);
							count = count + len;
						} while (count != Math.min(4096, contentLength-downloadedBytes));

					}
				}
				downloadedBytes = downloadedBytes + buffer.length;
				// Progress is measured against the whole file. With alreadyDownloaded 5000,
				// contentLength 15000 and downloadedBytes 4096, the result is 9096*100/20000 = 45,
				// sent as 44, so 100 comes only from onPostExecute.
				int progress = (int) (((downloadedBytes + alreadyDownloaded) * 100) / (contentLength + alreadyDownloaded));
				progress = progress >0? progress-1:progress;
				publishProgress(progress + "");
				
				SecretKeySpec skeySpec = new SecretKeySpec(keyb, "AES");

                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(ivb));
                
                byte[] cipherBuffer = cipher.doFinal(buffer, 0, count);

				fos.write(cipherBuffer);

				// The total is saved after every chunk, which lets a later run resume.
				prefs.edit().putLong(filePath, downloadedBytes+alreadyDownloaded).commit();

			}
			try {
				fos.flush();
				fos.close();
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			Log.e("Error: ", String.valueOf(e.getMessage()));
			e.printStackTrace();
			// Setting isSuccess to false keeps onPostExecute from sending 100.
			progressListener.onProgress(NETWORK_OFF_CODE, 0);
			isSuccess = false;

		} finally {
			// The streams are closed again here to cover the early return and exception paths.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}

				if (inputstream != null) {
					inputstream.close();
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return isSuccess;
	}

	@Override
	protected void onProgressUpdate(Object... prog) {

		// publishProgress sends decimal strings, which are parsed back to a long here.
		progressListener.onProgress(PROGRESS_CODE, Long.parseLong((String) prog[0]));
	}

	@Override
	protected void onPostExecute(final Object result) {

		boolean status = ((Boolean) result).booleanValue();
		if (status)
			progressListener.onProgress(PROGRESS_CODE, 100);

	}
}
