/*
 * Callback pair for the two outcomes of a session check.
 */
package com.taldetor.facebook;

/**
 * Told whether the user has a valid Facebook session, once a check has finished.
 */
public interface FacebookSessionListener {
	public void onSessionValid();

	public void onSessionInvalid();
}
