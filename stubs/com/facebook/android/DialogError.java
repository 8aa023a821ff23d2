/*
 * Stand-in for the old Facebook Android SDK's DialogError: a dialog (sign-in, feed) that could not reach
 * the Graph address. Written from this project's callers.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * The SDK's DialogError also takes an error code and a failing URL; this one keeps only a
	 * message and a cause.
	 */
	public DialogError(String message, Throwable cause) {
		super(message, cause);
	}
}
