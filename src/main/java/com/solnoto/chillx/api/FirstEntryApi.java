/*
 * Reports the device on first entry with one form-encoded POST that describes the handset: its
 * IMEI, model, operator, manufacturer, city, country and GCM registration id. The reply is
 * returned as a JSONObject, or logged and its ClassCastException rethrown.
 */
package com.solnoto.chillx.api;

import android.app.Activity;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.DeviceUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class FirstEntryApi extends ApiRequest
{
    private static String tag = FirstEntryApi.class.getSimpleName();

    private ChillX app;

    public FirstEntryApi(ChillX app)
    {
        super(app);
        this.app = app;
    }

    public final JSONObject getFirstEntry(Activity a)
            throws ClassCastException, NoSuchAlgorithmException, IOException
    {
        requestUrl = baseUrl + chillX.getApiVersionString() + "/V2_22_FirstEntry.php?";

        String gcmData = chillX.getGcmRegId();
        // A missing GCM id is sent as an empty value rather than the text null.
        if (gcmData == null) gcmData = "";

        // The result is read as a pair: index 0 is sent as the city and index 1 as the country.
        String cc[] = DeviceUtils.getCityAndCountry(a);
        String params = "";
        params += "IMEI1=" + formValue(UserPrefs.getInstance(app).getImei(a));
        // Long.parseLong("0") is 0, so IMEI2 is always sent as 0, just as phoneNumber is below.
        params += "&IMEI2=" + Long.parseLong("0");
        params += "&phoneModelName=" + formValue(DeviceUtils.getModel());
        params += "&operatorName=" + formValue(DeviceUtils.getNetworkOperatorName(app));
        params += "&OEMName=" + formValue(DeviceUtils.getManufacturer());
        params += "&cityName=" + formValue(cc[0]);
        params += "&countryName=" + formValue(cc[1]);
        params += "&phoneNumber=" + "0";
        params += "&gcmID=" + formValue(gcmData);

        Object obj = sendRequest(HttpMethod.POST, ContentType.MIME_APPLICATION_X_WWW_FORM_URLENCODED, params);
        try
        {
            return (JSONObject) obj;
        }
        catch (ClassCastException e)
        {
            logError(obj, e);
            throw e;
        }
    }
}
