/*
 * Pairs a response code with a message that always ends in the code's description, so logs show
 * both the caller's words and the meaning of the code.
 */
package com.solnoto.chillx.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success, negative codes are
 * the helper's own errors) and a message that names the code.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A blank message becomes the description alone; otherwise the description is appended, so
        // (0, "Success") gives "Success (response: 0:OK)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
