/*
 * Signs a user in through the Facebook login dialog and hands the caller their profile as the
 * activity result. onCreate requires a "fbAppId" extra, then initFB opens the dialog and registers
 * an auth listener with SessionEvents. On success the listener requests the "me" profile;
 * GetUserInfoRequestListener returns id, name, link, email and access token with RESULT_OK. Auth
 * or parse failures end the activity with RESULT_CANCELED instead. The listener is unregistered
 * once sign-in succeeds or the activity is destroyed.
 */
package com.taldetor.facebook.taldetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;
import com.taldetor.facebook.BaseRequestListener;
import com.taldetor.facebook.FacebookLoginManager;
import com.taldetor.facebook.R;
import com.taldetor.facebook.SessionEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldetorSignupViaFacebookActivity extends Activity {
	
    public static final String TAG = "TaldetorSignupViaFacebookActivity - ";

    /**
     * Scopes passed to the login dialog; "email" is needed for the profile response to carry the
     * email field read later.
     */
    private static final String[] PERMISSIONS =
        new String[] {"offline_access", "email"};

    public String fbAppId = "";
    public Facebook mFacebook;
    public AsyncFacebookRunner mAsyncRunner;
    
    TaldetorSignupViaFacebookAuthListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        Intent myIntent = getIntent();

        // Without the extra, onCreate throws before any layout is set, so the launch fails rather
        // than opening a dialog with no app id.
        if (!myIntent.hasExtra("fbAppId")) {
        	L.d(TAG, "facebook app id must be.");
        	throw new IllegalStateException();
        }
		
		fbAppId = myIntent.getStringExtra("fbAppId");

        L.d(TAG, "onCreate() - fbAppId: " + fbAppId);
        
        setContentView(R.layout.fb_main_layout);
        
        // The screen only signs in, so the logout control stays hidden but keeps its place in the
        // layout.
        findViewById(R.id.logoutButton).setVisibility(View.INVISIBLE);
        
        initFB();
    }
    
    public void initFB() {
		FacebookLoginManager.openLoginDialog(PERMISSIONS, fbAppId, this);
		
		// Read from the manager after the dialog is opened, and the runner wraps this same
		// instance, so its token is the one returned to the caller.
		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
        authListener = new TaldetorSignupViaFacebookAuthListener();
        SessionEvents.addAuthListener(authListener);
		
	}
    
    @Override
    protected void onDestroy() {
        // A sign-in that never came must not reach this screen once it is gone.
        SessionEvents.removeAuthListener(authListener);
        super.onDestroy();
    }

    public void getUserInfo() {
        // Graph path "me" with no parameters; the listener's onComplete receives the raw response
        // on a background thread.
        mAsyncRunner.request("me", new Bundle(), "GET", new GetUserInfoRequestListener());
    }


     
    public class GetUserInfoRequestListener extends BaseRequestListener {

        public void onComplete(final String response) {
            // process the response here: (executed in background thread)
            try {
                JSONObject json = Util.parseJson(response);
                final String userId = json.getString("id");
                final String userName = json.getString("name");
                final String userProfileUrl = json.getString("link");
                // getString throws JSONException when a key is absent, so all four fields must be
                // present for a user to be returned; else the caller gets the failed sign-in's result.
                final String userEmail = json.getString("email");
                
                // Extras are built and the result set on the UI thread, since onComplete runs in
                // the background.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);
                        intent.putExtra("userProfileUrl", userProfileUrl);
                        intent.putExtra("userEmail", userEmail);
                        intent.putExtra("userAccessToken", mFacebook.getAccessToken());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            } catch (JSONException e) {
               e.printStackTrace();
               // Parsing and Facebook errors both go to onAuthFail, which ends the activity with
               // RESULT_CANCELED and drops the message.
               authListener.onAuthFail(e.getMessage());
            } catch (FacebookError e) {
               e.printStackTrace();
               authListener.onAuthFail(e.getMessage());
            } 
        }
    }
    

    public class TaldetorSignupViaFacebookAuthListener implements SessionEvents.AuthListener {
    	
		@Override
		public void onAuthSucceed() {
			L.d(TAG, "TaldetorSignupViaFacebookAuthListener : onAuthSucceed");
			
			// The request is asynchronous, so the listener removes itself right away, and a later
			// auth event cannot start a second profile request.
			getUserInfo();
			
			if (authListener != null) {
				SessionEvents.removeAuthListener(authListener);
			}
		}

		@Override
		public void onAuthFail(String error) {
			// Posted to the UI thread because this is also called from the background onComplete;
			// the result intent carries no extras.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					L.d(TAG, "TaldetorSignupViaFacebookAuthListener : onAuthFail");
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();					
				}
			});			
		}
	}

}
