/*
 * Uploads the stored user profile (phone, operator, username, gender, age group and birth date) as
 * one form-encoded POST. The reply is returned as a JSONObject, and a non-object reply is logged
 * and rethrown as ClassCastException.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.DeviceUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ProfileRequest extends ApiRequest {
  private static String TAG = ProfileRequest.class.getSimpleName();

  public ProfileRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject updateProfile() throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_15_Set_UserProfile.php?";
    final UserPrefs userPrefs = UserPrefs.getInstance(chillX);
    // Operator and username go through formValue, while gender, age group and birth date are
    // appended as returned. The phone value is whatever parseLongOrZero yields for the stored
    // number.
    String params = "phone=" + CommonUtils.parseLongOrZero( userPrefs.getMobileNumber() )+ "&operator=" + formValue(DeviceUtils.getNetworkOperatorName(chillX))+ "&" + "username=" + formValue(userPrefs.getUsername()) + "&" + "sex=" + userPrefs.getGender() + "&" + "agegroup=" + userPrefs.getAgeGroup() + "&" + "BirthDate=" + userPrefs.getBirthDate();

    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }
}
