/*
 * Sends a one-time registration code by SMS through either of two gateways. Each gateway takes a
 * form-encoded body containing the destination number and message text. Both methods always return
 * a String: a String reply is returned as is, and anything else is converted with toString.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class OtpSmsRequest extends ApiRequest {
  private static final String TAG = OtpSmsRequest.class.getSimpleName();
  /**
   * Destination number, inserted into the body without change.
   */
  private String phone;
  /**
   * Code placed at the end of the message text. For example, 4821 makes the message end with
   * "registration 4821".
   */
  private int otp;

  public OtpSmsRequest(ChillX chillX, String phone, int otp) {
    super( chillX );
    this.phone = phone;
    this.otp = otp;
  }

  public final String sendOtpViaPrimary() throws JSONException, NoSuchAlgorithmException, IOException {
    // The primary gateway URL is used exactly as held in smsUrl, with nothing appended.
    requestUrl = smsUrl;
    useParams = false;
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, "USERNAME=SMS_USERNAME&PASSWORD=SMS_PASSWORD&DESTADDR="+ phone + "&SOURCEADDR=APPSMS&MESSAGE=OTP code for your ChillX registration "+ otp);
    if(responseFromServer instanceof String){
      return (String)responseFromServer;
    }
    // A JSONObject reply, including the empty one returned on network failure, becomes its JSON
    // text.
    return responseFromServer.toString();
  }

  public final String sendOtpViaSecondary() throws JSONException, NoSuchAlgorithmException, IOException {
    // The method is chosen through the query string, while the message fields travel in the body.
    requestUrl = smsGatewayUrl + "?method=SendMessage";
    useParams = false;
    Object responseFromServer = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, "&send_to=" + phone + "&msg=OTP code for your ChillX registration " + otp + "&msg_type=TEXT&userid=SMS_GATEWAY_USER_ID&auth_scheme=plain&password=SMS_GATEWAY_PASSWORD&v=1.1&format=text");
    if(responseFromServer instanceof String){
      return (String)responseFromServer;
    }
    return responseFromServer.toString();
  }
}
