/*
 * Saves a complete order by POSTing the caller's JSON payload to the shop endpoint. The language,
 * key, user, registration and network details travel in the query string, not in the body.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.FileStore;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class OrderRequest extends ApiRequest {
  private static String TAG = OrderRequest.class.getSimpleName();

  public OrderRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject saveOrder(String payload) throws ClassCastException, NoSuchAlgorithmException, IOException {

    UserPrefs userPrefs = UserPrefs.getInstance(chillX);
    // ts is read once and used for both MasterKey and TS, so the server receives matching values.
    long ts = System.currentTimeMillis() - chillX.getTimeDifference();
    // Values are joined into the URL exactly as returned, with no formValue call, unlike the
    // form-encoded requests.
    requestUrl = shopUrl + "SaveCompleteOrder?Lang=" + userPrefs.settings.getLanguage()
        + "&MasterKey=" + FileStore.encodeWithTimestamp("MASTER_KEY_SECRET", ts)
        + "&UserID=" + userPrefs.getUserId()
        + "&RegID=" + userPrefs.getRegistrationId()
        + "&TS=" + ts
        + "&NetSpeed=" + chillX.getNetworkSpeed()
        + "&InstalledBy=" + chillX.getInstalledBy();
    useParams = false;
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.APPLICATION_JSON, payload);
    // A non-object reply, such as a plain string from the send layer, is logged and the cast
    // exception is rethrown.
    try {
      return (JSONObject) responseFromServer;
    } catch (ClassCastException e) {
      logError(responseFromServer, e);
      throw e;
    }
  }




}
