/*
 * Requests subscription details for one operator value by POSTing it as a form field. The reply is
 * returned when it is a JSONObject; otherwise it is logged and the ClassCastException is rethrown.
 */
package com.solnoto.chillx.api;

import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SubscriptionApi  extends ApiRequest{
	
	private static String TAG = SubscriptionApi.class.getSimpleName();
	
	private String operator;

	public SubscriptionApi(ChillX app, String operator) {
		super(app);
		this.operator = operator;
		
	}
	
	public final JSONObject fetchSubscriptionDetails() throws ClassCastException, NoSuchAlgorithmException, IOException {
		String pageCont;
		requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_26_Get_SubscriptionDetails.php?";
		
		// The operator value is concatenated exactly as stored, with no formValue or URLEncoder
		// step.
		pageCont = "Operator=" + operator;
		
		Object response = sendRequest(HttpMethod.POST, 
                ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, pageCont);
		
		JSONObject jsonResponse;
        try {
            jsonResponse = (JSONObject) response;
        } catch (ClassCastException ex) {
            logError(response, ex);
            throw ex;
        }
		
        return jsonResponse;
	}


}
