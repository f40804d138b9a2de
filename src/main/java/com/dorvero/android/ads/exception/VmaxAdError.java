/*
 * Errors come from a code table that is rebuilt on every getErrorList call, so each caller gets
 * its own instance to describe. A new error's description starts as its title.
 */
package com.dorvero.android.ads.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad error: a code of the SDK's list and a description of what went wrong.
 */
public class VmaxAdError {

	private final String errorCode;
	private final String errorTitle;
	private String errorDescription;

	public VmaxAdError(String errorCode, String errorTitle) {
		this.errorCode = errorCode;
		this.errorTitle = errorTitle;
		this.errorDescription = errorTitle;
	}

	/**
	 * The SDK's errors by code, each a new instance whose description the caller may set.
	 */
	public static Map<String, Object> getErrorList() {
		// The values are typed Object, so callers must cast them. An unknown code gives null,
		// which VmaxMediationSelector checks before using the entry.
		Map<String, Object> errors = new HashMap<String, Object>();
		add(errors, "1001", "No fill");
		add(errors, "1002", "Ad request failed");
		add(errors, "1004", "Ad not ready");
		add(errors, "1008", "Network error");
		add(errors, "1009", "Mandatory parameters missing");
		add(errors, "1010", "Rendering error");
		add(errors, "1012", "Internal error");
		add(errors, "1013", "Invalid ad spot configuration");
		add(errors, "1014", "Ad expired");
		return errors;
	}

	private static void add(Map<String, Object> errors, String code, String title) {
		errors.put(code, new VmaxAdError(code, title));
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	@Override
	public String toString() {
		// For example, code 1001 with the description "No Ad in Inventory" gives "1001 No fill: No
		// Ad in Inventory".
		return errorCode + " " + errorTitle + ": " + errorDescription;
	}
}
