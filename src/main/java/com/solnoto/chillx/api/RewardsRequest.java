/*
 * Fetches rewards with a form-encoded POST that carries no parameters, and returns the reply as a
 * JSONObject. Any other reply is logged through logError, and the ClassCastException is rethrown
 * to the caller.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class RewardsRequest extends ApiRequest {

  public RewardsRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject fetchRewards() throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_12_Get_Rewards.php?";

    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, null);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }

}
