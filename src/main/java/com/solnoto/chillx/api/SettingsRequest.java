/*
 * Sends the app settings held by a fresh Settings2 as one form-encoded POST. Booleans become 1 or
 * 0, enums are sent by ordinal, and options with several choices become comma-separated codes,
 * with 0 when nothing is chosen. The clear-history flag is read from preferences and the stored
 * value reset while the request is built. The reply is returned as a JSONObject; any other reply
 * is logged and rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Settings2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class SettingsRequest extends ApiRequest {

  /**
   * Built once per request object, so the clearHistory flag it holds lasts as long as this
   * SettingsRequest.
   */
  private Settings2 settings;

  public SettingsRequest(ChillX chillX) {
    super(chillX);
    this.settings = new Settings2(chillX);
  }

  final public JSONObject updateSettings() throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_14_Set_AppSettings.php?";

    // ReceiveNotes sends the stored notification type minus one, so a stored type of 1 is sent as
    // 0.
    String params = "AutoUpdate=" + (settings.isAutoUpdateApp() ? 1 : 0)
        + "&ReceiveNotes=" + (settings.getReceiveNotificationType() - 1)
        + "&Cinefun=" + (settings.isChillxAccount() ? 1 : 0)
        + "&FB=" + (settings.isFbAccount() ? 1 : 0)
        + "&Gmail=" + (settings.isGoogleAccount() ? 1 : 0)
        + "&ClearHistory=";
    // Load the stored clear-history flag once, then reset the stored value
    if (!settings.clearHistory) {
      // Once this reads true, the in-memory flag stays true. Any later updateSettings on this same
      // object skips the lookup and sends ClearHistory=1 again.
      settings.clearHistory = settings.preferences.getBoolean("clear_history", false);
      settings.setClearHistory(false);
    }
    // StreamQ is the enum ordinal, so reordering the quality enum changes the number the server
    // receives.
    params += (settings.clearHistory ? 1 : 0)
        + "&Volume=" + settings.getSeekBarProgress()
        + "&StreamQ=" + settings.getStreamingQuality().ordinal()
        + "&LangPref=" + settings.getLanguage()
        + "&StreamUsingOpt=";
    // Code 1 means Wi-Fi and 2 means data pack. Both give 1,2, one gives its own code, and neither
    // gives 0.
    StringBuffer stringBuffer = new StringBuffer("");
    stringBuffer.append(settings.isStreamUsingWifi()? "1" : "");
    // The comma is added only when a code is already present and a second one follows.
    if(stringBuffer.length() != 0 && settings.isStreamUsingDatapack()){
      stringBuffer.append(",");
    }
    stringBuffer.append(settings.isStreamUsingDatapack()? "2" : "");
    if(stringBuffer.length() == 0){
      stringBuffer.append("0");
    }

    params += stringBuffer.toString() + "&DownloadOpt=";

    // Download options use the same scheme as streaming: 1, 2, 1,2 or 0.
    stringBuffer = new StringBuffer("");
    stringBuffer.append(settings.isDownloadUsingWifi()? "1" : "");
    if(stringBuffer.length() != 0 && settings.isDownloadUsingDatapack()){
      stringBuffer.append(",");
    }
    stringBuffer.append(settings.isDownloadUsingDatapack()? "2" : "");
    if(stringBuffer.length() == 0){
      stringBuffer.append("0");
    }

    params += stringBuffer.toString() + "&AlertsSet=";

    stringBuffer = new StringBuffer("");
    // Codes 1 to 4 stand for the general alert and the one, two and three GB thresholds. For
    // example, the general alert plus two GB gives 1,3, one GB plus three GB gives 2,4, and none
    // gives 0.
    stringBuffer.append(settings.isDataUsageAlert() ? "1" : "");
    if (stringBuffer.length() > 0 && settings.isOneGbDataUsage()) {
      stringBuffer.append(",");
    }
    stringBuffer.append(settings.isOneGbDataUsage() ? "2" : "");
    if (stringBuffer.length() > 0 && settings.isTwoGbDataUsage()) {
      stringBuffer.append(",");
    }
    stringBuffer.append(settings.isTwoGbDataUsage() ? "3" : "");
    if (stringBuffer.length() > 0 && settings.isThreeGbDataUsage()) {
      stringBuffer.append(",");
    }
    stringBuffer.append(settings.isThreeGbDataUsage() ? "4" : "");
    if (stringBuffer.length() == 0) {
      stringBuffer.append("0");
    }

    params += stringBuffer.toString();


    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }

}
