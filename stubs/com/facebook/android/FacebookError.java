/*
 * Stand-in for the old Facebook Android SDK's FacebookError (that SDK is served by no registry): an error
 * that the Graph API answered. Written from this project's callers.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The SDK's FacebookError can also carry an error type and code; this stub keeps only the
	 * message.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
