/*
 * Fetches details for the popup whose id is held by the Item singleton, sending it as Popup_id.
 * The reply is returned as a JSONObject; any other reply is logged and the cast exception is
 * rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Item;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class PopupRequest extends ApiRequest {
  private static String TAG = PopupRequest.class.getSimpleName();

  public PopupRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject fetchPopup() throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_29_Get_Popup_dtls.php?";

    // The id is read when the call is made, so Item.getInstance().popupId must be set before
    // fetchPopup runs.
    String params = "Popup_id="+ Item.getInstance().popupId ;

    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }

}
