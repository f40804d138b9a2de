/*
 * Fetches offers with a form-encoded POST that has no parameters and returns the reply as a
 * JSONObject. Any other reply type is passed to logError, and the ClassCastException is rethrown
 * to the caller.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class OffersRequest extends ApiRequest {
  private static String TAG = OffersRequest.class.getSimpleName();

  public OffersRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject fetchOffers() throws ClassCastException, NoSuchAlgorithmException, IOException {

    String params = null;
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_11_Get_Offers.php?";

    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }
}
