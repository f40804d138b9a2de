/*
 * Reports a video by POSTing a JSON object to saveVideoAction under MultipartRequest.baseUrl. The
 * object holds the user id, the video id, a fixed action type and a reason id. ReportReason pairs
 * each reason id from 1 to 5 with a heading and an info string resource, which the UI uses to
 * offer the choices. The reply is returned as a JSONObject, and any other type is logged and
 * rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportVideoRequest extends ApiRequest {

  private final int videoId;
  /**
   * Action type sent for every report. This request never sends any other value.
   */
  private final int actionTypeReport = 5;
  private final String videoIdKey = "videoId";

  private final String userIdKey = "userId";
  private final String actionTypeKey = "actionType";
  /**
   * The four key names form the JSON field names the endpoint receives. Renaming them changes the
   * request format.
   */
  private final String reasonIdKey = "reasonId";
  private final ChillX chillX;
  /**
   * Sent as reasonId exactly as given. It is not checked against the ReportReason ids.
   */
  private int reasonId;

  public ReportVideoRequest(ChillX chillX, int videoId, int reasonId) {
    super(chillX);
    this.videoId = videoId;
    this.chillX = chillX;
    this.reasonId = reasonId;
  }

  public enum ReportReason {
    /**
     * id is the number sent as reasonId. headingResId and infoResId are string resources for the
     * report screen.
     */
    sexual_content(1, R.string.report_abusive_heading_sexual_content, R.string.report_abusive_info_sexual_content), misleading_content(2, R.string.report_abusive_heading_misleading_content, R.string.report_abusive_info_misleading_content), repulsive_content(3, R.string.report_abusive_heading_repulsive_content, R.string.report_abusive_info_repulsive_content), abusive_content(4, R.string.report_abusive_heading_abusive_content, R.string.report_abusive_info_abusive_content), legal_complaints(5, R.string.report_abusive_heading_legal_complaints, R.string.report_abusive_info_legal_complaints);

    private int headingResId, infoResId;
    public int id;

    private ReportReason(int id, int headingRedId, int infoResId) {
      this.id = id;
      this.headingResId = headingRedId;
      this.infoResId = infoResId;
    }

    /**
     * Resolves the heading text through the given fragment. infoResId has no accessor in this
     * enum.
     */
    public final String getHeading(android.support.v4.app.Fragment context){
      return ActivityUtils.getString(context, headingResId);
    }

  }

  public final JSONObject submitReport() throws IOException, NoSuchAlgorithmException {


    requestUrl = MultipartRequest.baseUrl + chillX.getApiVersionString() + "/saveVideoAction";
    switchToJson();
    JSONObject payload = new JSONObject();

    // A JSONException here is only printed. The request still goes out with whichever keys were
    // added before the failure.
    try{
      UserPrefs userPrefs = UserPrefs.getInstance(chillX);
      payload.put(ReportVideoRequest.this.userIdKey, userPrefs.getUserId());
      payload.put(ReportVideoRequest.this.videoIdKey, this.videoId);
      payload.put(ReportVideoRequest.this.actionTypeKey, this.actionTypeReport);
      payload.put(ReportVideoRequest.this.reasonIdKey, ReportVideoRequest.this.reasonId);
    }catch(JSONException e){
      e.printStackTrace();
    }
    // The payload is sent as JSON text, not as form fields.
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, payload.toString());
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }
}
