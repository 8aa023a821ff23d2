/*
 * Test helper that replaces the stored Facebook session with a fixed access token and prints the
 * user's name. getUserInfo clears the saved session and cookies, builds a client with the token
 * and an expiry of 0, then saves and restores it through SessionStore. Only if the restored
 * session is valid does it request "me", and the listener prints the response and the name.
 */
package com.taldetor.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTestAccessToken {
	public static final String TAG = "FacebookTestAccessToken - ";
	Context context;
	Activity activity;

	public String access_token = "YOUR_FACEBOOK_ACCESS_TOKEN";

	public FacebookTestAccessToken(Context context) {
		this.context = context;
		// The cast requires an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
	}

	public void getUserInfo() {
		SessionStore.clear(context);
		Util.clearCookies(context);

		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		facebook.setAccessToken(access_token);
		facebook.setAccessExpires(0);
		// The session is saved first so that restore reads back the new token, not a previous one.
		SessionStore.save(facebook, context);
		SessionStore.restore(facebook, context);
		if (facebook.isSessionValid()) {

			System.out.println(TAG + " fb session is valid uraaaaaaaaaaa...............");
			asyncRunner.request("me", new UserInfoRequestListener());
		}
	}

	public class UserInfoRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {

				System.out.println(TAG + "response : " + response);
				JSONObject jsonObject = Util.parseJson(response);
				final String name = jsonObject.getString("name");

				System.out.println("user name ::::::::::::" + name);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
		}
	}

}
