/*
 * Requests a one-time password SMS for a phone number, making a second request when the first
 * reply does not confirm success. onPreExecute shows a long toast on the main thread before any
 * network work. sendOtp then runs in the background with an OtpSmsRequest built from the number
 * and channel code, and nothing is reported back when it finishes.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solnoto.chillx.api.OtpSmsRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.premium.R;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public final class OtpSendTask extends AsyncTask<Void, Void, Void> {

    private ChillX app;
    private int channel;
    private String phoneNumber;

    public OtpSendTask(ChillX app, String number, int submitOptions) {
        super();
        this.app = app;
        this.phoneNumber = number;
        // submitOptions is stored as the channel code that is passed on to OtpSmsRequest.
        this.channel = submitOptions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String message = app.getResources().getString(R.string.otp_send_message);
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sendOtp();
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
    }

    /**
     * Sends the OTP over the first request and falls back to the other one
     * when the response does not start with "success".
     * */
    private Void sendOtp() {
        OtpSmsRequest otpRequest = new OtpSmsRequest(app, phoneNumber, channel);
        try {
            String result = otpRequest.sendOtpViaSecondary();
            // The reply is split on spaces and only its first word is checked. For example,
            // "success 123" counts as success, while "failed" or an empty reply triggers the
            // second call.
            String[] parts = result.split(" ");
            if(parts.length == 0 || !parts[0].equals("success")) {
                otpRequest.sendOtpViaPrimary();
            }
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
