package com.inka.ncg2;

/**
 * Stand-in for the INKA NCG2 SDK's licence-server refusal (the SDK is not served): the code and
 * message the server answered with.
 */
public class Ncg2ServerResponseErrorException extends Ncg2Exception {
    private final int serverErrorCode;
    private final String serverErrorMsg;

    public Ncg2ServerResponseErrorException(int serverErrorCode, String serverErrorMsg) {
        super("server error " + serverErrorCode + ": " + serverErrorMsg);
        this.serverErrorCode = serverErrorCode;
        this.serverErrorMsg = serverErrorMsg;
    }

    public int getServerErrorCode() {
        return serverErrorCode;
    }

    public String getServerErrorMsg() {
        return serverErrorMsg;
    }
}
