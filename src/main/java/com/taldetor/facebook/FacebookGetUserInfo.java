/*
 * Checks for a stored Facebook session and, if one exists, fetches the user's name and profile
 * link, reporting the outcome through an optional FacebookSessionListener. checkFBSession
 * initialises the shared Facebook object with "offline_access" and restores the session. It then
 * either calls onSessionInvalid or requests "me". The reply fills userInfoResponse under
 * "userName" and "userProfileUrl" before onSessionValid runs. The listener is read when each event
 * happens, so it should be set before checkFBSession is called.
 */
package com.taldetor.facebook;

import android.app.Activity;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGetUserInfo
{
	public static final String TAG = "FacebookGetUserInfo - ";

	private static final String[] PERMISSIONS = new String[] {"offline_access"};
    public Facebook mFacebook;
    public AsyncFacebookRunner mAsyncRunner;
    
    /**
     * Filled by UserInfoRequestListener on the request's background thread; its keys are present
     * once onSessionValid has been called.
     */
    public JSONObject userInfoResponse = new JSONObject();
    
    public Activity context;

    public String facebookAppId = "";
    
    FacebookSessionListener facebookSessionListener;
    
    public FacebookGetUserInfo(Activity _context, String _facebookAppId)
    {
    	context = _context;
    	facebookAppId = _facebookAppId;
    }
    
    public void checkFBSession()
    {
    	FacebookLoginManager.initFb(PERMISSIONS, facebookAppId, context);
	    mFacebook = FacebookLoginManager.getmFb();
	    mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	        
	    // Restore runs before the validity check, so a stored session counts as logged in.
	    SessionStore.restore(mFacebook, context);
	        
	    if (!mFacebook.isSessionValid())
		{
	        try
	    	{
				// With no listener set, an invalid session is not reported at all.
				if (facebookSessionListener != null)
				{
					facebookSessionListener.onSessionInvalid();    	    		
				}
	    	}
			catch (Exception e)
			{
				// Only an exception thrown by the listener reaches this catch; it is logged.
				L.d(TAG, "User is logouted ... ");
				e.printStackTrace();
			}
		}
	    else	// if user "IS" Logged
	    {
	    	L.d(TAG, " User is logged ... ");

	    	getUserInfo();
	    }
    }
    
    public void getUserInfo()
    {    	
		mAsyncRunner.request("me", new UserInfoRequestListener());
    }
    
    public FacebookSessionListener getFacebookSessionListener()
	{
		return facebookSessionListener;
	}
    public void setFacebookSessionListener(
			FacebookSessionListener facebookSessionListener)
	{
		this.facebookSessionListener = facebookSessionListener;
	}
    
	public JSONObject getUserInfoResponse()
	{
		return userInfoResponse;
	}
    
    public class UserInfoRequestListener extends BaseRequestListener 
	{
        public void onComplete(final String response) 
        {
            try 
            {
                // Processing the service data
                JSONObject json = Util.parseJson(response);
                final String name 		= json.getString("name");		// get "name" value from response
                // Both values are read before either is stored. If "name" or "link" is missing,
                // neither key is put and onSessionValid is not called.
                final String profileUrl = json.getString("link");

                userInfoResponse.put("userName", name);
                userInfoResponse.put("userProfileUrl", profileUrl);
                
                if (facebookSessionListener != null)
                {
                	// Called on the request's background thread, so a listener that touches views
                	// must post to the UI thread.
                	facebookSessionListener.onSessionValid();
                }
                
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (FacebookError e)
            {
                e.printStackTrace();
            }
        }
    }
}
