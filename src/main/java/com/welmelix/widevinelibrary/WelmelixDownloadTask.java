/*
 * Downloads a manifest and every file its BaseURL elements name into a temporary directory on a
 * background thread, then moves that directory into place as the finished content. doInBackground
 * fetches the manifest, parses it from the path downloadFile leaves in localFilePath, and fetches
 * each entry relative to contentBaseUrl, each resuming any partial file through an HTTP Range
 * request. The cancelled flag set by terminate stops the read loop, while completed, set only
 * after an error-free run, lets finishDownload rename the temporary directory onto the content
 * directory. isDownloadCompleted and removeDownloadContent inspect or delete that finished
 * directory.
 */
package com.welmelix.widevinelibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Runs with no input, publishes ProgressInfo snapshots and returns no result; deprecation warnings
 * from the AsyncTask API it builds on are suppressed.
 */
@SuppressWarnings("deprecation")
public class WelmelixDownloadTask extends AsyncTask<Void, WelmelixDownloadTask.ProgressInfo, Void> {
	
	/**
	 * contents TAG
	 */
	private static final String LOG_TAG = "welmelix_download";

	/**
	 * Context of application
	 */
	private Context context;
	/**
	 * Handler for UI control
	 */
	private Handler handler;
	/**
	 * Contents directory
	 */
	private String contentDir;
	/**
	 * Download temporary directory
	 */
	private String downloadDir;
	/**
	 * Contents endpoint(eg. .mpd url)
	 */
	private String contentUrl;
	/**
	 * Contents base url
	 */
	private String contentBaseUrl;
	/**
	 * Contents unique name
	 */
	private String contentName;
	/**
	 * flag for pause or stop
	 */
	private boolean cancelled = false;
	/**
	 * flag for all downloads finished without error
	 */
	private boolean completed = false;
	/**
	 * Contents url list (eg. media, audio url)
	 */
	private String[] urlList;
	
	/**
	 * Receives every callback; onPreExecute, onProgressUpdate, onPostExecute, onCancelled and
	 * terminate call it without a null check, so only the error paths in doInBackground tolerate a
	 * null listener.
	 */
	private WelmelixDownloadEventListener listener;
	
	/**
	 * Set by each downloadFile call to the local path it writes; doInBackground reads it right
	 * after the manifest download to find the file to parse, before the entry downloads overwrite
	 * it.
	 */
	private String localFilePath;
	
	/**
	 * A new instance is created for each publishProgress call, so the UI thread reads values the
	 * background thread no longer changes.
	 */
	protected class ProgressInfo {
		/**
		 * progress percentage
		 */
		int progress = 0;
		/**
		 * On downloaded file size(byte)
		 */
		long downloaded = 0;
		/**
		 * File size(byte)
		 */
		long total = 0;
		/**
		 * Content url list index
		 */
		int index = 0;
		/**
		 * Contents unique name
		 */
		String contentName = "";
		public ProgressInfo(int progress, long downloaded, long totalBytes, int index, String contentName) {
			this.progress = progress;
			this.downloaded = downloaded;
			this.total = totalBytes;
			this.index = index;
			this.contentName = contentName;
		}
	}

	/**
	 * 
	 *	Welmelix download event listener
	 *	
	 */
	public interface WelmelixDownloadEventListener {
		/**
		 * Called before downloads start.
		 */
		public void onPreExecute();
		/**
		 * Called for each download progress update.
		 * @param contentName
		 * 			contents unique name
		 * @param downloaded
		 * 			On downloaded file size(byte)
		 * @param totalBytes 
		 * 			File size(byte)
		 * @param progress 
		 * 			progress percentage
		 * @param index 
		 * 			Content url list index
		 */
		public void onProgressUpdate(String contentName, long downloaded, long totalBytes, int progress, int index);
		/**
		 * Called after the downloads.
		 */
		public void onPostExecute();
		/**
		 * Called when a error has occurred during network download.
		 * @param e
		 * 			thrown Exception
		 */
		public void onNetworkError(final NetworkConnectedException e);
		/**
		 * Called when a error has occurred during downloading process.
		 * @param e
		 * 			thrown Exception
		 */
		public void onWelmelixDownloadError(WelmelixDownloadException e);
		/**
		 * Called when stop download.
		 */
		public void onCancelled();

	}

	/**
	 * Welmelix download constructor
	 * @param context
	 * 			Context of application
	 * @param contentUrl
	 * 			contents endpoint(eg. .mpd url)
	 * @param contentName
	 * 			contents unique name
	 * @param handler
	 * 			handler for UI control
	 * @throws WelmelixDownloadException
	 */
	public WelmelixDownloadTask(Context context, Uri contentUrl, final String contentName, boolean isVersion4, WelmelixDownloadEventListener listener, Handler handler) throws WelmelixDownloadException {
		// Construction fails below API 21 unless isVersion4 is true, before any field is set or
		// directory created.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isVersion4) {
			throw new WelmelixDownloadException("Download feature is not available under version 21.");
		}
		this.context = context;
		this.handler = handler;
		this.contentUrl = contentUrl.toString();
		// Each BaseURL entry of the manifest is later requested as this value plus a slash plus
		// the entry text.
		contentBaseUrl = Utils.getBaseUrl(this.contentUrl);
		this.contentName = contentName;
		// Downloads land in a per-content directory under the external Downloads files directory
		// and are moved to one under the external files root on success; both paths end in
		// contentName.
		this.downloadDir = this.getDownloadDir(contentName);
		this.contentDir = this.getContentDir(contentName);
		this.listener = listener;
		
		// Only the temporary directory is created here; the content directory appears when
		// finishDownload renames the temporary one onto it.
		Utils.createDirectory(this.downloadDir);
	}
	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
		super.onPreExecute();
	}
	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// Index -1 marks the manifest: downloadFile publishes no progress for it inside its
			// read loop, though its early-return paths still publish with index -1.
			downloadFile(contentUrl, -1);
			
			// localFilePath now names the manifest just written into downloadDir.
			File tempFile = new File(localFilePath);
			if (tempFile.exists()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentbuilder = factory.newDocumentBuilder();
				Document doc = documentbuilder.parse(tempFile);
				// Entry i is fetched with index i; for example a base of X and an entry text of
				// a.mp4 requests X/a.mp4, stored in downloadDir under the file name
				// Utils.getFileName derives from the URL path.
				NodeList nodeList = doc.getElementsByTagName("BaseURL");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node firstChild = nodeList.item(i);
					String tempName = firstChild.getTextContent();

					// A false return means the cancelled flag was seen; the loop stops but
					// completed is still set below, which is why finishDownload checks cancelled
					// as well.
					if (!downloadFile(contentBaseUrl + "/" + tempName, i)) {
						break;
					}
				}
			}
			// Reached only when neither the manifest nor any entry download threw.
			completed = true;
		} catch (final NetworkConnectedException e) {
			// Failures are delivered on the Handler's thread; without a handler or listener they
			// are dropped, and completed stays false so finishDownload does nothing.
			if (handler != null && listener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkError(e);
					}
				});
			}
		} catch (final IOException e) {
			// downloadFile wraps all its own failures as NetworkConnectedException, so the
			// IOException, SAXException and ParserConfigurationException caught here come from
			// building the parser or parsing the manifest.
			final WelmelixDownloadException e1 = new WelmelixDownloadException(e);
			if (handler != null && listener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onWelmelixDownloadError(e1);
					}
				});
			}
		} catch (final SAXException e) {
			final WelmelixDownloadException e1 = new WelmelixDownloadException(e);
			if (handler != null && listener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onWelmelixDownloadError(e1);
					}
				});
			}
		} catch (final ParserConfigurationException e) {
			final WelmelixDownloadException e1 = new WelmelixDownloadException(e);
			if (handler != null && listener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onWelmelixDownloadError(e1);
					}
				});
			}
		}

		return null;
	}

	@Override
	protected void onCancelled(Void result) {
		// Runs on the UI thread after AsyncTask.cancel; terminate does not call cancel, so it does
		// not lead here.
		this.handleCancel(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		// Each AsyncTask callback delegates to a protected method that a subclass may override.
		this.finishDownload(result);
	}
	@Override
	protected void onProgressUpdate(ProgressInfo... values) {
		this.reportProgress(values);
	}


	protected void finishDownload(Void result) {
		// The move happens only after an error-free run that was not terminated; a cancelled or
		// failed run leaves the partial files in downloadDir, where the next run's Range requests
		// resume them.
		if (!cancelled && completed) {
			String tempDir = this.getDownloadDir(this.contentName);
			String contentDir = this.getContentDir(this.contentName);
			File temp = new File(tempDir);
			if (temp.exists()) {
				File content = new File(contentDir);
				// An existing content directory is deleted first, since File.renameTo does not
				// replace a non-empty directory.
				if (content.exists()) {
					this.deleteRecursively(content);
				}
				temp.renameTo(content);
				// The listener hears onPostExecute only when the temporary directory existed.
				listener.onPostExecute();
			}
		}
	}

	protected void reportProgress(ProgressInfo... progress) {
		// Only the first element is read; every publishProgress call in this class passes exactly
		// one ProgressInfo.
		listener.onProgressUpdate(progress[0].contentName, progress[0].downloaded, progress[0].total, progress[0].progress, progress[0].index);
	}

	protected void handleCancel(Void result) {
		listener.onCancelled();
		super.onCancelled(result);
	}

	/**
	 * Stop download.
	 */
	public void terminate() {
		// The flag is read by the read loop on the background thread, which returns false at its
		// next chunk, while the listener is notified at once on the caller's thread.
		// AsyncTask.cancel is not called, so the task still ends through onPostExecute, where
		// finishDownload skips the move because cancelled is set.
		this.cancelled = true;
		listener.onCancelled();
	}

	/**
	 * Get the downloaded content URI.
	 * @param contentUrl
	 * 			contents URI
	 * @param contentName
	 * 			contents unique name
	 * @return URI of downloaded content
	 */
	public Uri getLocalUri(Uri contentUrl, String contentName) {
		// Builds the path from the contentDir of the given name and the file name of the given
		// URL; it reads no task state besides context, so it works for any content name.
		return Uri.parse(this.getContentDir(contentName) + "/" + Utils.getFileName(contentUrl.toString()));
	}
	
	/**
	 * @return 
	 * 		confirm download completed
	 * @throws WelmelixPermissionException
	 * 			thrown when the storage write permission is not granted.
	 * @throws NetworkConnectedException
	 */
	@SuppressWarnings("unchecked")
	public boolean isDownloadCompleted() throws WelmelixPermissionException, NetworkConnectedException, WelmelixDownloadException, NetworkOnMainThreadException {
		// On API 23 and later the storage permission is checked first; earlier versions rely on
		// the install-time grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				throw new WelmelixPermissionException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		try {
			URL manifestUrl = new URL(contentUrl);
			// Looks in contentDir, not downloadDir, so only content that finishDownload has
			// already moved counts as complete.
			String tempFilePath = contentDir + "/" + Utils.getFileName(manifestUrl.getFile());
			File tempFile = new File(tempFilePath);
			
			if (tempFile.exists()) {
				Log.i(LOG_TAG, "local .mpd file exist.");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentbuilder = factory.newDocumentBuilder();
				Document doc = documentbuilder.parse(tempFile);
				NodeList nodeList = doc.getElementsByTagName("BaseURL");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node firstChild = nodeList.item(i);
					String tempName = firstChild.getTextContent();
					String filePath = contentDir + "/" + tempName;
					// An entry such as ../x resolves outside contentDir and is rejected; the
					// resulting IOException reaches the caller as a WelmelixDownloadException.
					if (!isInsideDirectory(new File(filePath), contentDir)) {
						throw new IOException("Invalid file name: " + tempName);
					}
					// Only presence is checked, not size; the first missing file ends the check
					// with false.
					if(!fileExists(filePath)){
						Log.i(LOG_TAG, tempName + " file is not exist");
						return false;
					}else{
						Log.i(LOG_TAG, tempName + " file is exist");
					}
				}

			}else{
				Log.i(LOG_TAG, "local .mpd file is not exist.");
				return false;
			}
		} catch (MalformedURLException e) {
			throw new WelmelixDownloadException(e);
		} catch (IOException e) {
			throw new WelmelixDownloadException(e);
		} catch (SAXException e) {
			throw new WelmelixDownloadException(e);
		} catch (ParserConfigurationException e) {
			throw new WelmelixDownloadException(e);
		}

		// Also reached for a manifest with no BaseURL elements, which therefore counts as
		// complete.
		return true;
	}
	
	/**
	 * Remove contents which downloaded.
	 * @throws WelmelixPermissionException
	 * 			thrown when the storage write permission is not granted.
	 */
	public void removeDownloadContent() throws WelmelixPermissionException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				throw new WelmelixPermissionException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		File file = new File(contentDir);
		// Deletes only the finished content directory; partial files in downloadDir are kept.
		deleteRecursively(file);
	}
	
	/**
	 * Copy the file.
	 * @param srFile
	 * 			Source file
	 * @param dtFile
	 * 			Destination file
	 * @return Copy success or fail
	 */
	private boolean copyFile(String srFile, String dtFile) throws WelmelixPermissionException, WelmelixDownloadException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				throw new WelmelixPermissionException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	
		File file1 = new File(srFile);
		FileChannel iChannel = null;
		FileChannel oChannel = null;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(file1);
			
			outputStream = new FileOutputStream(dtFile);

			iChannel = inputStream.getChannel();
			oChannel = outputStream.getChannel();
			iChannel.transferTo(0, iChannel.size(), oChannel);
			return true;

		} catch (IOException e) {
			// Both catch branches wrap the failure, so callers see only WelmelixDownloadException
			// for copy errors.
			throw new WelmelixDownloadException(e);
		} catch (Exception e) {
			throw new WelmelixDownloadException(e);
		} finally {
			// Channels are closed before their streams and each close has its own try, so a
			// failure closing one still lets the others close; these errors are printed, not
			// thrown.
			try {
				if (oChannel != null)
					oChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (iChannel != null)
					iChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * recursively delete files in the directory.
	 * @param fileOrDirectory
	 * 			Directory for deletion
	 * @return delete success or fail
	 */
	private boolean deleteRecursively(File fileOrDirectory) {
		// Children are removed first because File.delete fails on a non-empty directory; the
		// return value reflects only the final delete of fileOrDirectory itself.
		boolean isRemove = false;
		if (fileOrDirectory.exists()) {
			File[] list = fileOrDirectory.listFiles();
			for (File file : list) {
				if (file.isDirectory())
					deleteRecursively(file);
				else
					file.delete();
			}
			isRemove = fileOrDirectory.delete();
		}

		return isRemove;
	}

	private boolean fileExists(String filePath) {
		File temp = new File(filePath);
		return temp.exists();
	}

	private boolean isInsideDirectory(File file, String dir) throws IOException {
		// Canonical paths resolve .. and symbolic links before comparison. A separator is appended
		// to the base so that, for a base of /a/b, the path /a/bc is rejected while /a/b/c is
		// accepted; the base directory itself also fails the test.
		String base = new File(dir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Compares the length of the local file in downloadDir with the server's Content-Length from a
	 * plain GET, returning true only when they are equal; getContentLength gives -1 for an unknown
	 * length, which never matches.
	 */
	private boolean isDownloadComplete(String contentUrl) throws NetworkConnectedException, NetworkOnMainThreadException {
		try {
			URL manifestUrl = new URL(contentUrl);
			
			HttpURLConnection urlConnection = (HttpURLConnection) manifestUrl.openConnection();
			String tempFilePath = downloadDir + "/" + Utils.getFileName(manifestUrl.getFile());
			File tempFile = new File(tempFilePath);
			int downloadedBytes = (int) tempFile.length();
			
			urlConnection.setRequestMethod("GET");
			
			urlConnection.connect();
			
			int tmpTotalContentBytes = urlConnection.getContentLength();
			
			urlConnection.disconnect();
			
			if (downloadedBytes == tmpTotalContentBytes)
				return true;
		} catch (NetworkOnMainThreadException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkConnectedException(e);
		}
		
		return false;
	}

	/**
	 * Download contents.
	 * @param contentUrl
	 * 			contents endpoint
	 * @return download success or not
	 * @throws NetworkConnectedException 
	 */
	private boolean downloadFile(String contentUrl, int index) throws NetworkConnectedException {
		try {
			URL manifestUrl = new URL(contentUrl);
			
			HttpURLConnection urlConnection = (HttpURLConnection) manifestUrl.openConnection();
			// Assigned before validation, so localFilePath holds this path even when the check
			// below rejects it.
			localFilePath = downloadDir + "/" + Utils.getFileName(manifestUrl.getFile());
			File tempFile = new File(localFilePath);
			// Rejects URL file names that resolve outside downloadDir; the IOException is caught
			// below and reported as a network error.
			if (!isInsideDirectory(tempFile, downloadDir)) {
				urlConnection.disconnect();
				throw new IOException("Invalid file name: " + manifestUrl.getFile());
			}
			// The length already on disk is the resume offset; a missing file has length 0, which
			// asks for the whole file.
			long downloadedBytes = (int) tempFile.length();
			
			urlConnection.setRequestMethod("GET");
			// For example 5000 bytes on disk sends bytes=5000-.
			urlConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
			
			urlConnection.connect();
			
			int responseCode = urlConnection.getResponseCode();
			// 416 means the range starts at or beyond the end of the resource, so the local file
			// is treated as complete and 100% is reported with its size as both counts.
			if (responseCode == 416) {
				publishProgress(new ProgressInfo(100, downloadedBytes, downloadedBytes, index, contentName));
				return true;
			}
			// 200 means the server ignored the Range header and is sending the whole file, so
			// counting restarts at 0 and the file is overwritten rather than appended.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				downloadedBytes = 0;
			}
			
			// After a 206 this is the remaining length, so totalBytes adds what is already on
			// disk: 5000 on disk plus 15000 remaining gives 20000.
			int contentLength = urlConnection.getContentLength();
			
			// A length of -1 (unknown) or 0 is treated as finished without reading the body.
			if (contentLength <= 0) {
				publishProgress(new ProgressInfo(100, downloadedBytes, downloadedBytes, index, contentName));
				return true;
			}
			
			long totalBytes = downloadedBytes + contentLength;

			// The read timeout of 3000 ms applies to each read in the loop below.
			urlConnection.setReadTimeout(3000);
			urlConnection.setConnectTimeout(3000);
			
			InputStream is = urlConnection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(is);
			
			// Appends only when resuming; downloadedBytes is 0 after a 200 or for an empty local
			// file, which truncates instead.
			FileOutputStream fos = new FileOutputStream(tempFile, downloadedBytes != 0);
			BufferedOutputStream bout = new BufferedOutputStream(fos);

			byte[] data = new byte[1024 * 100];
			int x = 0;
			int lastProgress = 0;
			
			while ((x = in.read(data)) != -1 && !cancelled) {
				bout.write(data, 0, x);
				downloadedBytes += x;
				// Percentage of the full file, truncated: 10000 of 20000 gives 50; a ProgressInfo
				// is published only when the integer value changes, and never for the manifest
				// (index -1).
				int progress = (int) ((double) downloadedBytes / totalBytes * 100);

				if (lastProgress != progress) {
					lastProgress = progress;

					ProgressInfo progressInfo = new ProgressInfo(progress, downloadedBytes,
							totalBytes, index, this.contentName);
					if (index >= 0)
						publishProgress(progressInfo);
				}
				// Stopping here leaves the partial file on disk, so a later run resumes it with a
				// Range request.
				if (cancelled) {
					return false;
				}
			}

			// Below API 19 the input stream and the connection are closed as well
			if( Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT ){
				bout.flush();
				bout.close();
				fos.close();
			}
			else{
				bout.flush();
				bout.close();
				fos.close();
				is.close();
				in.close();
				urlConnection.disconnect();
			}
		} catch (NullPointerException e) {
			// Every failure, including the rejected-file-name IOException, reaches doInBackground
			// as NetworkConnectedException and so the listener's onNetworkError.
			throw  new NetworkConnectedException(e);
		} catch (Exception e) {
			throw  new NetworkConnectedException(e);
		}
		// False when terminate was called after the last chunk was read.
		return !cancelled;
	}
	
	/**
	 * Returns contents download temporary directory.
	 * @param contentName
	 * 			contents unique name
	 * @return contents download temporary directory
	 */
	private String getDownloadDir(String contentName) {
		
		// Temporary per-content directory; doInBackground writes there and finishDownload moves
		// it.
		return this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + contentName;
	}

	/**
	 * Returns contents download directory.
	 * @param contentName
	 * 			contents unique name
	 * @return contents download directory
	 */
	private String getContentDir(String contentName) {
		// Final per-content directory, checked by isDownloadCompleted and deleted by
		// removeDownloadContent.
		return this.context.getExternalFilesDir(null).getAbsolutePath() + "/" + contentName;
	}
}
