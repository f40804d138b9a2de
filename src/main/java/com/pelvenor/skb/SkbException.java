package com.pelvenor.skb;

import java.util.HashMap;
import java.util.Map;

/**
 * Pelvenor library result codes.
 */
public class SkbException extends Exception {

    /**
     * Library error codes are BASE minus an offset. For example, ERROR_INTERNAL is -80001,
     * ERROR_OUT_OF_RANGE is -80009 and ERROR_EVALUATION_EXPIRED is -80101.
     */
    private static final int BASE = -80000;

    /**
     * RESULT_SUCCESS has no map entry, so an exception built with 0 reads "Unknown error (SKB
     * result code: 0)".
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = -1;

    public static final int ERROR_INTERNAL = BASE - 1;
    public static final int ERROR_INVALID_PARAMETERS = BASE - 2;
    public static final int ERROR_NOT_SUPPORTED = BASE - 3;
    public static final int ERROR_OUT_OF_RESOURCES = BASE - 4;
    public static final int ERROR_BUFFER_TOO_SMALL = BASE - 5;
    public static final int ERROR_INVALID_FORMAT = BASE - 6;
    public static final int ERROR_ILLEGAL_OPERATION = BASE - 7;
    public static final int ERROR_INVALID_STATE = BASE - 8;
    public static final int ERROR_OUT_OF_RANGE = BASE - 9;

    public static final int ERROR_EVALUATION_EXPIRED = BASE - 101;
    public static final int ERROR_KEY_CACHE_FAILED = BASE - 102;
    public static final int ERROR_INVALID_EXPORT_KEY_VERSION = BASE - 103;
    public static final int ERROR_INVALID_EXPORT_KEY = BASE - 104;
    public static final int SKB_ERROR_AUTHENTICATION_FAILURE = BASE - 105;

    /** Version for serialization. */
    private static final long serialVersionUID = 1L;

    /** The error message map. */
    private static final Map<Integer, String> ERROR_MESSAGE_MAP = new HashMap<>();
    static {
	
		// Every code above except RESULT_SUCCESS gets a message here. A new code added without a
		// put falls back to "Unknown error".
		ERROR_MESSAGE_MAP.put(RESULT_FAILURE, "FAILURE");

		ERROR_MESSAGE_MAP.put(ERROR_BUFFER_TOO_SMALL, "SKB Error: buffer too small");
		ERROR_MESSAGE_MAP.put(ERROR_EVALUATION_EXPIRED, "SKB Error: evaluation time has expired");
		ERROR_MESSAGE_MAP.put(ERROR_ILLEGAL_OPERATION, "SKB Error: illegal operation");
		ERROR_MESSAGE_MAP.put(ERROR_INTERNAL, "SKB Error: internal");
		ERROR_MESSAGE_MAP.put(ERROR_INVALID_EXPORT_KEY, "SKB Error: invalid export key");
		ERROR_MESSAGE_MAP.put(ERROR_INVALID_EXPORT_KEY_VERSION, "SKB Error: invalid export key version");
		ERROR_MESSAGE_MAP.put(ERROR_INVALID_FORMAT, "SKB Error: invalid format");
		ERROR_MESSAGE_MAP.put(ERROR_INVALID_PARAMETERS, "SKB Error: invalid parameters");
		ERROR_MESSAGE_MAP.put(ERROR_INVALID_STATE, "SKB Error: invalid state");
		ERROR_MESSAGE_MAP.put(ERROR_KEY_CACHE_FAILED, "SKB Error: key cache failed");
		ERROR_MESSAGE_MAP.put(ERROR_NOT_SUPPORTED, "SKB Error: not supported");
		ERROR_MESSAGE_MAP.put(ERROR_OUT_OF_RANGE, "SKB Error: out of range");
		ERROR_MESSAGE_MAP.put(SKB_ERROR_AUTHENTICATION_FAILURE, "SKB Error: authentication failed");

    }

    /** The error code. */
    private final int result;

    /**
     * Instantiates a SkbException with the given error code.
     * 
     * @param result the error code
     */
    SkbException(int result) {
		// Example: code -80002 gives "SKB Error: invalid parameters (SKB result code: -80002)".
		super(getErrorMessage(result) + " (SKB result code: " + result + ")");
		// Keeping the raw code lets callers branch on getSkbResult() instead of parsing the
		// message.
		this.result = result;
    }

    /**
     * Gets the error message.
     * 
     * @param result the result
     * @return the error message
     */
    private static String getErrorMessage(final int result) {
		// Accepts any int. Unmapped values, positive ones included, give "Unknown error" and never
		// null.
		return ERROR_MESSAGE_MAP.containsKey(result) ? ERROR_MESSAGE_MAP.get(result) : "Unknown error";
    }

    /**
     * Gets the SKB result code.
     * 
     * @return the error code
     */
    public int getSkbResult() {
		return this.result;
    }
}
