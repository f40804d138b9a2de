/*
 * Creates a server-side user id from device and profile data, and registers the user under a
 * chosen registration type. Both methods POST form-encoded parameters to endpoints under the app's
 * API version and return the reply as a JSONObject. Any other reply is logged through logError,
 * and the ClassCastException is rethrown.
 */
package com.solnoto.chillx.api;

import android.app.Activity;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.DeviceUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class UserRegistrationRequest extends ApiRequest {
  private static String TAG = UserRegistrationRequest.class.getSimpleName();

  public UserRegistrationRequest(ChillX chillX) {
    super(chillX);
  }

  final public JSONObject createUserId(Activity activity) throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_01_Get_UserIDCreation.php?";
    // address[0] is sent as Location and address[1] as Country, so this call must return at least
    // two elements.
    String[] address = DeviceUtils.getCityAndCountry(activity);
    UserPrefs userPrefs = UserPrefs.getInstance(chillX);
    // IMEI2 is always 0, and Email and CircleName are always empty. Device strings go through
    // formValue, while the IMEI, profiles, interests, gender, age group and birth date are
    // appended as returned.
    String params = "IMEI1=" + userPrefs.getImei(activity)
        + "&IMEI2=" + Long.parseLong("0")
        + "&DeviceModel=" + formValue(DeviceUtils.getModel())
        + "&Location=" + formValue(address[0])
        + "&Phone_No=" + CommonUtils.parseLongOrZero(userPrefs.getMobileNumber())
        + "&Email="
        + "&Sex=" + userPrefs.getGender()
        + "&AgeGroup=" + userPrefs.getAgeGroup()
        + "&Profile=" + userPrefs.getUserPreferences().getProfilesString()
        + "&Interests=" + userPrefs.getUserPreferences().getSelectedGenresString()
        + "&Operator=" + formValue(DeviceUtils.getNetworkOperatorName(chillX))
        + "&CircleName="
        + "&Country=" + formValue(address[1])
        + "&UserAgentURL=" + formValue(DeviceUtils.getModel())
        + "&Manufacturer=" + formValue(DeviceUtils.getManufacturer())
        + "&BirthDate=" + userPrefs.getBirthDate()
        + "&SSAID=";
    // The SSAID is looked up once and cached in the preferences object
    if(userPrefs.ssaid == null){
      // The result is stored on userPrefs, so later calls reuse it. A null result is looked up
      // again on the next call.
      userPrefs.ssaid = DeviceUtils.getAndroidId(userPrefs.app.getContentResolver());
    }
    params += userPrefs.ssaid;
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }

  /**
   * The caller's params are appended after RegType, gcmID and Phone, so they must start with & to
   * form separate fields. For example, type fb with &Name=a gives
   * RegType=FB&gcmID=…&Phone=…&Name=a.
   */
  final public JSONObject registerUser(RegistrationType type, String params) throws ClassCastException, NoSuchAlgorithmException, IOException {
    requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_02_Set_UserRegistration.php?";
    UserPrefs userPrefs = UserPrefs.getInstance(chillX);
    // A missing registration id is sent as an empty gcmID instead of the text null.
    String gcmId = chillX.getGcmRegId() != null ? chillX.getGcmRegId() : "";
    // Phone comes from getMobileNumber whichever type is chosen.
    params = "RegType=" + type.label + "&gcmID=" + gcmId + "&Phone=" + CommonUtils.parseLongOrZero(type.label.equals(RegistrationType.mobileNumber.label) ? userPrefs.getMobileNumber() : userPrefs.getMobileNumber()) + params;
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
    try{
      return (JSONObject)responseFromServer;
    }catch(ClassCastException e){
      logError(responseFromServer, e);
      throw e;
    }
  }

  /**
   * label is the value sent as RegType; mobileNumber sends Phone.
   */
  public enum RegistrationType {
    fb("FB"),
    gplus("GPlus"),
    mobileNumber("Phone");

    public String label;

    private RegistrationType(String label) {
      this.label = label;
    }


  }

}
