/*
 * Stand-in for the old Facebook Android SDK's FacebookError (that SDK is served by no registry): an error
 * that the Graph API answered, with its type and code. Written from this project's callers.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String mErrorType;
	private int mErrorCode;

	public FacebookError(String message) {
		super(message);
	}

	public FacebookError(String message, String type, int code) {
		super(message);
		mErrorType = type;
		mErrorCode = code;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
