/*
 * Checked exception for DRM-related failures, built from a detail message or a wrapped cause.
 * There is no no-argument form and the constructors are package-private, so only code in this
 * package creates it, always passing one of the two.
 */
package com.welmelix.widevinelibrary;

/**
 * WelmelixDrmException is thrown when exceptions which relate the WelmelixDRM occurring.
 * 
 * 
 */
public class WelmelixDrmException extends Exception {

	/**
	 * Fixed serialization identifier; altering it breaks deserialization of stored instances of
	 * this class.
	 */
	private static final long serialVersionUID = 271059424697898199L;

	/**
	 * Constructs a new exception with the specified detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to
	 * {@link #initCause(Throwable)}.
	 * @param message
	 * 			The detail message.
	 */
	WelmelixDrmException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail message of
	 * <tt>(cause==null ? null : cause.toString())</tt> (which typically contains the class and
	 * detail message of <tt>cause</tt>). This constructor is useful for exceptions that are
	 * little more than wrappers for other throwables.
	 * @param cause
	 * 			The cause (which is saved for later retrieval by the {@link #getCause()} method).
	 * 			(A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	WelmelixDrmException(Throwable cause) {
		super(cause);
	}
}
