/*
 * Static registry of auth and logout listeners. Each on... method calls every registered listener
 * in the order it was added, on the caller's thread, with no queuing. FacebookLoginManager fires
 * the auth events from its sign-in dialog and registers one logout listener.
 */
package com.taldetor.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners of sign-in and log-out. A listener may remove itself while it is told.
 */
public class SessionEvents {

	/**
	 * Copy-on-write lists iterate over a snapshot, so a listener added or removed during a
	 * notification is only seen by the next one. Adding the same listener twice makes it called
	 * twice.
	 */
	private static List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		/** Called on the main thread once sign-in succeeded. */
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
