/*
 * Checked exception for an error reported in a server response, optionally carrying a numeric
 * error code next to the message. The constructors are package-private, and only the (int, String)
 * constructor sets the code that getErrorCode returns.
 */
package com.welmelix.widevinelibrary;

/**
 * 
 * WelmelixServerResponseException is thrown when WelmeLix error handling has problem.
 * 
 *
 */
public class WelmelixServerResponseException extends Exception {
	
	/**
	 * Fixed serialization identifier; errorCode is serialized with the instance, so the identifier
	 * must stay stable for stored instances to read back.
	 */
	private static final long serialVersionUID = 271059424697898199L;
	/**
	 * Left at 0 by the message-only and cause constructors, so a code of 0 cannot be told apart
	 * from no code.
	 */
	int errorCode;

	/**
	 * Constructs a new exception with the specified detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to
	 * {@link #initCause(Throwable)}.
	 * @param message
	 * 			The detail message.
	 */
	WelmelixServerResponseException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified error code and detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to
	 * {@link #initCause(Throwable)}.
	 * @param errorCode
	 * 			The cause error code.
	 * @param message
	 * 			The detail message.
	 */
	WelmelixServerResponseException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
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
	WelmelixServerResponseException(Throwable cause) {
		super(cause);
	}

	/**
	 * Get the error code.
	 * @return 
	 * 		ErrorCode.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

}
