package com.inmobi.ads;

/**
 * Stand-in for InMobi's request status (not served): why an ad did not load.
 */
public class InMobiAdRequestStatus {

    public enum StatusCode {
        INTERNAL_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_PENDING, REQUEST_TIMED_OUT,
        SERVER_ERROR, AD_ACTIVE, EARLY_REFRESH_REQUEST, MISSING_REQUIRED_DEPENDENCIES, AD_NO_LONGER_AVAILABLE
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
