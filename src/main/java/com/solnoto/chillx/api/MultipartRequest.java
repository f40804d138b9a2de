/*
 * Sends one multipart/form-data POST and turns the reply into a JSONObject or a raw string. A
 * subclass sets url and implements writeParams, which writes its own parts through addField. send
 * then adds the common identity and network fields, closes the body, reads and classifies the
 * response, and maps failures to an empty JSONObject. The boundary, writer and connection fields
 * are set fresh by each send, so addField works only while send is running. The static retryCount
 * is shared by every instance and is set back to 1 after any reply that parses. logFailure reports
 * the URL, start time and the response, in slices when it is long.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.FileStore;
import com.solnoto.chillx.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MultipartRequest {

  private static final String TAG = MultipartRequest.class.getSimpleName();
  /**
   * Public and mutable. ReportVideoRequest also builds its endpoint from this value, so changing
   * it affects that request too.
   */
  public static String baseUrl = "https://media.example:8080/media/V";
  /**
   * Retries left after a FileNotFoundException. Because it is static, every request draws on the
   * same count; it drops by one per retry and returns to 1 after a successful parse.
   */
  protected static int retryCount = 1;
  protected static boolean retryOnNotFound = true;
  protected ChillX app;
  protected com.facebook.network.connectionclass.ConnectionClassManager cachePolicy;
  /**
   * Started before the body is written and stopped after the reply is read, so that cachePolicy
   * can then report a download rate for this transfer.
   */
  protected com.facebook.network.connectionclass.DeviceBandwidthSampler requestLock;
  String url;
  /**
   * Rebuilt from the clock on every send; each part's delimiter and the closing delimiter must use
   * this same value.
   */
  String boundary;
  OutputStream outputStream;
  PrintWriter writer;
  /**
   * When true, network failures are not passed to app.dataHelper.onError.
   */
  public boolean silent;
  private HttpURLConnection connection;
  /**
   * Clock value adjusted by the app's time difference; it is sent as TS, used to build MasterKey,
   * and logged by logFailure.
   */
  private long startTime;


  public MultipartRequest(ChillX chillX) {
    this.app = chillX;
    cachePolicy = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
    requestLock = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
  }

  /**
   * Called by send once the output stream is open. Implementations write parts with addField and
   * must not close writer, because send appends more fields afterwards.
   */
  public abstract void writeParams() throws IOException;

  final public Object send() throws IOException {
    // With a clock reading of 1000 ms, the boundary is ===1000===.
    boundary = "===" + System.currentTimeMillis() + "===";
    URL url_ = new URL(url);
    // This sets a JVM-wide system property, so it affects every later HttpURLConnection in the
    // process, not just this one.
    System.setProperty("http.keepAlive", "false");
    connection = (HttpURLConnection) url_.openConnection();
    // MasterKey and TS both come from this one reading, so the two values always agree.
    startTime = System.currentTimeMillis() - app.getTimeDifference();
    NetworkUtils.ConnectionType connectionType = NetworkUtils.getConnectionType(app);
    // Generation stays UNDEFINED unless the link is mobile. For any other type, the type's own
    // name is sent as Network.
    NetworkUtils.ConnectionType.MobileGeneration generation = NetworkUtils.ConnectionType.MobileGeneration.UNDEFINED;
    if (connectionType == NetworkUtils.ConnectionType.MOBILE) {
      generation = connectionType.generation;
    }

    connection.setUseCaches(false);
    connection.setDoOutput(true);
    connection.setDoInput(true);
    // Sends the body in 4096-byte chunks, so it is not buffered to find its length first.
    connection.setChunkedStreamingMode(4096);
    connection.setConnectTimeout(60000);
    connection.setReadTimeout(60000);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

    // Sampling covers both the upload and the download; the finally block stops it on every path.
    requestLock.startSampling();
    try {
      outputStream = connection.getOutputStream();
      writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

      // The subclass's parts are written first, and the shared fields below are appended after
      // them.
      writeParams();
      UserPrefs userPrefs = UserPrefs.getInstance(app);
      addField("Lang", userPrefs.settings.getLanguage());
      addField("MasterKey", FileStore.encodeWithTimestamp("MASTER_KEY_SECRET", startTime));
      addField("UserID", String.valueOf(userPrefs.getUserId()));
      addField("VersionCode", String.valueOf(app.getVersionCode()));
      addField("RegID", userPrefs.getRegistrationId());
      if(connectionType == NetworkUtils.ConnectionType.MOBILE){
        addField("Network", generation.name());
      }else{
        addField("Network", connectionType.name());
      }
      addField("TS", String.valueOf(startTime));
      addField("NetSpeed", String.valueOf(app.getNetworkSpeed()));
      addField("InstalledBy", app.getInstalledBy());

      writer.append("\r\n").flush();
      /** End of multipart/form-data. */
      writer.append("--").append(boundary).append("--").append("\r\n");
      // Closing the writer also closes the connection's output stream. This finishes the request
      // body before the response is requested.
      writer.close();

      // This blocks until the server replies. A not-found status shows up here as
      // FileNotFoundException.
      InputStream in = new BufferedInputStream(connection.getInputStream());
      // trim removes the newline that readStream adds after every line, so the prefix checks below
      // see the first real character.
      String responseFromServerString = readStream(in).trim();
      requestLock.stopSampling();

      // The measured rate is stored as a level in app, and the next request sends it as NetSpeed.
      app.setNetworkSpeed(CommonUtils.bitrateToLevel(cachePolicy.getDownloadKBitsPerSecond()));
      try {
        Object responseFromServerAsJson;
        // A top-level array cannot become a JSONObject, so it is wrapped. For example, the reply
        // [1,2] becomes a JSONObject whose Array key holds the string "[1,2]", and callers must
        // parse that string again.
        if(responseFromServerString.startsWith("[")){
          Map<String, String> jsonMap = new HashMap<String, String>();
          jsonMap.put("Array", responseFromServerString);
          responseFromServerAsJson = new JSONObject(jsonMap);
        }else if(responseFromServerString.startsWith("{")){
          responseFromServerAsJson = new JSONObject(responseFromServerString);
        }else{
          // Any other reply, such as plain text or an empty body, is returned as a String. Callers
          // that cast the result to JSONObject then get a ClassCastException.
          responseFromServerAsJson = responseFromServerString;
        }
        retryCount = 1;
        return responseFromServerAsJson;
      } catch (JSONException e) {
        e.printStackTrace();
        return responseFromServerString;
      }
    } catch (SocketException | SocketTimeoutException | UnknownHostException e) {
      e.printStackTrace();
      if (!silent && app.dataHelper != null) {
        app.dataHelper.onError(url);
      }
      return new JSONObject();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // With retryCount at 1, one extra attempt is made with a new connection and boundary. If
      // that attempt also fails this way, retryCount is 0 and an empty JSONObject is returned.
      if (retryOnNotFound && retryCount > 0) {
        retryCount--;
        return send();
      }else{
        return new JSONObject();
      }

    } catch (IOException e) {
      e.printStackTrace();
      return new JSONObject();
    } finally {
      // Runs on every exit, including the early returns from the catch blocks.
      requestLock.stopSampling();
      connection.disconnect();
    }

  }

  /**
   * Adds a form field to the request
   *
   * @param name  field name
   * @param value field value
   */
  final public void addField(String name, String value) {
    // Writes one part: a delimiter line, the two headers, a blank line, the value and CRLF. For
    // Lang=en this produces --B, Content-Disposition: form-data; name="Lang", Content-Type:
    // text/plain; charset=UTF-8, an empty line, then en. A null value is written as the text null.
    writer.append("--").append(boundary).append("\r\n")
        .append("Content-Disposition: form-data; name=\"").append(name).append("\"")
        .append("\r\n")
        .append("Content-Type: text/plain; charset=").append("UTF-8")
        .append("\r\n")
        .append("\r\n")
        .append(value)
        .append("\r\n");
    writer.flush();
  }

  /**
   * Reads the body line by line and appends a newline after each line, so a non-empty result
   * always ends with a newline. Closing the reader in finally also closes the stream, and socket
   * errors are rethrown after they are printed.
   */
  private static String readStream(InputStream in) throws IOException {
    BufferedReader reader = null;
    StringBuilder data = new StringBuilder();
    try {
      reader = new BufferedReader(new InputStreamReader(in));
      String line = "";
      while ((line = reader.readLine()) != null) {
        data.append(line + "\n");
      }
    } catch (SocketException | SocketTimeoutException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return data.toString();
  }

  /**
   * Responses longer than 15000 characters are cut into slices of 15000. Each pass of the outer
   * loop sends the sequence number, start time and URL, then up to four slices, then the
   * exception, and sleeps one second on the calling thread. A 70000-character response gives five
   * slices: pass 0 carries four of them and pass 1 carries the last one.
   */
  protected final void logFailure(Object responseFromServer, Exception e) {

    String responseFromServerString = responseFromServer.toString();

    if (responseFromServerString.length() > 15000) {

      final int len = 15000;

      // Long responses are logged in chunks, up to four chunks per sequence
      for (int i = 0, seq = 0; i < responseFromServerString.length(); seq++) {
        com.c.a.a_2.a("SEQUENCE", seq);
        com.c.a.a_2.a("TIMESTAMP", startTime);
        com.c.a.a_2.a("REQUEST=" + this.url);

        for (int j = 0; j < 4 && i < responseFromServerString.length(); j++) {
          com.c.a.a_2.a("RESPONSE=" + responseFromServerString.substring(i, Math.min(i + len, responseFromServerString.length())));
          i += len;
        }
        com.c.a.a_2.a(e);
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
      }

    } else {
      com.c.a.a_2.a("REQUEST=" + this.url);
      com.c.a.a_2.a("RESPONSE=" + responseFromServer.toString());
      com.c.a.a_2.a(e);
    }
  }


  public enum MimeType {
    PNG("image/png", ".png");

    String mimeType;
    public String extension;

    private MimeType(String mimeType, String extension) {
      this.mimeType = mimeType;
      this.extension = extension;
    }

  }
}
