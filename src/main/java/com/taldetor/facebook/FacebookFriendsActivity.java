/*
 * Shows the signed-in user's Facebook friends in a grid and walks the user through a friend's
 * albums and photos, handing the chosen photo's URL back to the caller as "path". onCreate reads
 * the "useAuth" extra. With auth, it initialises the shared Facebook object and, if the restored
 * session is invalid, registers an auth listener that starts loading after login. Without auth, it
 * reuses the object FacebookLoginManager already holds. A valid session leads to a "me" request,
 * whose listener shows the name and then requests "me/friends" to fill the adapter. A grid tap
 * fetches the friend's picture on a new thread, stores the friend in fields and opens
 * FacebookFriendsAlbumsActivity; onActivityResult then chains to FacebookFriendsPhotosActivity and
 * returns its "path" with RESULT_OK.
 */
package com.taldetor.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.facebook.adapter.FacebookImageAdapter;
import com.taldetor.facebook.adapter.ImageActivity;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsActivity extends ImageActivity
{
	public static final String TAG = "FacebookFriendsActivity - ";

	/**
	 * Passed to FacebookLoginManager.init only on the useAuth path.
	 */
	private static final String[] PERMISSIONS = new String[] {"offline_access", "user_photos", "friends_photos"};
	
	/**
	 * Non-null only when useAuth is true and the restored session was invalid; its onAuthSucceed
	 * then starts the first load.
	 */
	FacebookFriendsAuthListener fbFriendsAuthListener = null;	

	private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

	private TextView mText; 
	
	public static Button backButton;
	
    Context context;
	
	/**
	 * Request codes that let onActivityResult tell the album picker's result from the photo
	 * picker's.
	 */
	private static final int REQUEST_GET_ALBUM   = 12;
	private static final int REQUEST_GET_ALBUM_PHOTO   = 13;
	
    FacebookImageAdapter adapter;
	public GridView gridview = null;

	ProgressDialog progressDialog = null;
	
	/**
	 * These three fields are set by the grid click thread just before openFriendAlbum reads them.
	 * They are read again when the photos screen is cancelled, so the same friend's albums reopen.
	 */
	private String currentFriendId 			= "";
	private String currentFriendName 		= "";
	private String currentFriendImgUrl 		= "";
	
	/**
	 * True only when the caller passes a true "useAuth" extra; in that case an "fbAppId" extra is
	 * required.
	 */
	private boolean useAuth = false;
	
	private String fbAppId = "";

	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Android requires requestWindowFeature before setContentView, which is why window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	context = this;

    	
        Intent fromCallerIntent = getIntent();
    	// When the extra is absent, useAuth stays false and the else branch runs.
    	if (fromCallerIntent.hasExtra("useAuth"))
    	{
    		useAuth = fromCallerIntent.getBooleanExtra("useAuth", false);	
    		
			L.d(TAG, "onCreate() - needAuth: " + useAuth);
				
    		if (useAuth == true)
	    	{
    			if (!fromCallerIntent.hasExtra("fbAppId"))
    			{
    				L.d(TAG, "no fb api id.");
    				
    				// Auth mode without an app id stops creation here with IllegalStateException.
    				throw new IllegalStateException();
		    	}

				fbAppId = fromCallerIntent.getStringExtra("fbAppId");
    				

				L.d(TAG, "onCreate() - fbAppId: " + fbAppId);
	    	}
    	}
    	else
    	{
			// The exception is thrown and caught at once, so only a stack trace is printed and
			// creation goes on in no-auth mode.
			try {
				L.d(TAG, "not using auth...");
				
				throw new IllegalStateException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
           
        setContentView(R.layout.fb_main_layout);

        mText      = (TextView) findViewById(R.id.friend_name);
        gridview   = (GridView) findViewById(R.id.gridview);
        backButton = (Button) findViewById(R.id.logoutButton);
        
        if (useAuth == true)
    	{
        	// The button is hidden in auth mode, so the back key (onKeyDown) is the way out.
        	backButton.setVisibility(View.INVISIBLE);
        	
            // init facebook object
    		FacebookLoginManager.init(PERMISSIONS, fbAppId, FacebookFriendsActivity.this);
    		mFacebook = FacebookLoginManager.getmFb();
    		
    		// async
            mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    		
            // Restore runs before the validity check, so a stored session skips the login listener
            // and loads straight away.
            SessionStore.restore(mFacebook, this);
            
            if (!mFacebook.isSessionValid())
            {
            	// Register Listener when Auth succeed
            	fbFriendsAuthListener = new FacebookFriendsAuthListener();
            	// With no valid session, loading waits until onAuthSucceed calls getUserInfo.
            	SessionEvents.addAuthListener(fbFriendsAuthListener);
            }
    	}
        else
        {
        	// set custom text to backButton
        	backButton.setText("Back");
        	backButton.setOnClickListener(new View.OnClickListener() {

    			public void onClick(View view)
    			{
					// RESULT_CANCELED tells the caller that no photo was picked.
					setResult(RESULT_CANCELED);
					FacebookFriendsActivity.this.finish();

    			}
    		});
        	
        	// init is not called in this branch, so this relies on the Facebook object
        	// FacebookLoginManager already holds.
        	mFacebook = FacebookLoginManager.getmFb();
            mAsyncRunner = new AsyncFacebookRunner(mFacebook);
            
            // restore session if one exists
        	SessionStore.restore(mFacebook, this);
        }
        
        // Loads only with both a valid session and a network; otherwise the grid stays empty
        // unless onAuthSucceed fires later.
        if (mFacebook.isSessionValid() && NetUtils.isNetworkAvailable(this))
        {
        	getUserInfo();
        }

		try
		{
			// Analytics failures are caught so they cannot stop onCreate.
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_friends");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public void getUserInfo()
    {
		// The reply arrives on a background thread in UserInfoRequestListener, which chains to
		// getFacebookFriendsProfilePictures.
		mAsyncRunner.request("me", new UserInfoRequestListener());
    }
    
    
    
    public void getFacebookFriendsProfilePictures()
    {
    		
    	// The dialog is indeterminate and cancelable, and it is stored so FriendsRequestListener
    	// and onActivityResult can dismiss it.
    	progressDialog = ProgressDialog.show(context, "", "Loading Friends, please wait...", true, true);

	  	mAsyncRunner.request("me/friends", new FriendsRequestListener());
    }
    
    
     
    
	public void openFriendAlbum()
	{
		// The three friend fields are expected to have been set by the grid click before this is
		// called.
		Intent intent = new Intent(context, FacebookFriendsAlbumsActivity.class);
		intent.putExtra("fbFriendId", currentFriendId);
		intent.putExtra("fbSelectedFriendName", currentFriendName);
		intent.putExtra("fbSelectedFriendImageUrl", currentFriendImgUrl);
		
		/* The selected album comes back from FacebookFriendsAlbumsActivity
		 * through onActivityResult
		 */
		startActivityForResult(intent, REQUEST_GET_ALBUM);
	}
	
	/*
	 * onActivityResult
	 * 
	 * Handle Forwarded Results from other Activities
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			// Any dialog still open from a loading step is closed whenever a child screen returns,
			// whatever the result.
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		if (resultCode == RESULT_OK)
		{
			/*** Check which request we're responding to ***/
			if (requestCode == REQUEST_GET_ALBUM)
			{
				// With RESULT_OK, the album screen is expected to return data carrying these three
				// extras.
				Bundle extras = data.getExtras();
				String friendAlbumId 		= extras.getString("fbFriendAlbumId");
				String friendAlbumName 		= extras.getString("fbFriendAlbumName");
				String friendImageURL 		= extras.getString("fbFriendImgUrl");
				
				// The chosen album goes on to the photos screen along with the friend's picture
				// URL, which that screen shows beside the album name.
				Intent intent = new Intent(context, com.taldetor.facebook.FacebookFriendsPhotosActivity.class);
				intent.putExtra("fbFriendAlbumId", friendAlbumId);
				intent.putExtra("fbFriendAlbumName", friendAlbumName);
				intent.putExtra("fbFriendImgUrl", friendImageURL);
				startActivityForResult(intent, REQUEST_GET_ALBUM_PHOTO);
			}
			if (requestCode == REQUEST_GET_ALBUM_PHOTO)
			{				
				// "path" holds the photo's source URL, which FacebookFriendsPhotosActivity sets
				// when a grid item is tapped.
				String imageUri = data.getExtras().getString("path");
				
				Intent intent = new Intent();
				intent.putExtra("path", imageUri);
				setResult(RESULT_OK, intent);
				
				// The auth listener is unregistered before finishing, so SessionEvents stops
				// calling back into this activity.
				SessionEvents.removeAuthListener(fbFriendsAuthListener);
				
				this.finish();
			}
		}
		
		// Any child returning RESULT_FIRST_USER closes this screen too, whatever the request code.
		if (resultCode == RESULT_FIRST_USER)
		{
			this.finish();
		}
		
		// When the photos screen was closed, go back to the friend's albums
		if (resultCode == RESULT_CANCELED)
		{
			// The photos screen returns RESULT_CANCELED from its Albums button and back key, so
			// this reopens the album list for the same stored friend. A cancelled album screen
			// (REQUEST_GET_ALBUM) matches nothing, and this grid stays.
			if (requestCode == REQUEST_GET_ALBUM_PHOTO)
			{
				openFriendAlbum();
			}
		}
	}
 
	
	/**
	 * No clean-up happens here; the auth listener is removed only on the back key and after a
	 * photo is returned.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/*
	 * Called when "Back" button is presed
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The listener is removed and the activity finished, then the key still goes to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	L.d(TAG, "Finishing FacebookFriendsActivity");
				
	    	SessionEvents.removeAuthListener(fbFriendsAuthListener);
	    	
	    	this.finish();
        }
	    return super.onKeyDown(keyCode, event);
	}

	/*
	 * Facebook LoginListener class
	 * Called when auth performed successfully
	 */
	public class FacebookFriendsAuthListener implements SessionEvents.AuthListener
	{
		 /**
		  * Runs the same load chain as onCreate's valid-session path, starting from the "me"
		  * request.
		  */
		 public void onAuthSucceed() 
		 {
			 gridview.setVisibility(View.VISIBLE);
			 getUserInfo();
		 }

		 public void onAuthFail(final String error) 
		 { 
			 // The text change is posted to the UI thread because mText is a view.
			 FacebookFriendsActivity.this.runOnUiThread(new Runnable()
			 {
				 public void run() 
				 {
					 mText.setText("Login Failed: " + error);
				 }
			 });
		 }
	}
	
	public class UserInfoRequestListener extends BaseRequestListener 
	{
        public void onComplete(final String response) 
        {
            try 
            {
                // Processing the service data
                JSONObject json = Util.parseJson(response);
                final String name = json.getString("name");		// get "name" value from response
                

                // Then post the processed result back to the UI thread
                // if we do not do this, an runtime exception will be generated
                // e.g. "CalledFromWrongThreadException: Only the original
                // thread that created a view hierarchy can touch its views."
                FacebookFriendsActivity.this.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {
                    	try
    					{
                    		// Once user info arrives, the auth listener is dropped so later auth
                    		// events do not start another load.
                    		if (fbFriendsAuthListener != null)
                    		{
                    			SessionEvents.removeAuthListener(fbFriendsAuthListener);
                    		}
                    		
                    	    mText.setText(name);
	                            	       
	                        if (progressDialog != null)
	            			{
	            				if (progressDialog.isShowing())
	            				{
	            					progressDialog.dismiss();
	            					// The field is cleared before
	            					// getFacebookFriendsProfilePictures stores a new dialog in it.
	            					progressDialog = null;
	            				}
	            			}
		            		
	                        // Friends are requested only after the user's own info has parsed, so
	                        // the two requests never overlap.
	                        getFacebookFriendsProfilePictures();
    					} catch (Exception e)
    					{
    						e.printStackTrace();
    					}
                    	
                    }
                });
                
                
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (FacebookError e)
            {
                e.printStackTrace();
                // A Facebook error hands RESULT_FACEBOOK_ERROR to the caller and closes the screen.
                // A JSON error, such as a missing "name", is only printed and the screen stays.
                setResult(FacebookMainScreenActivity.RESULT_FACEBOOK_ERROR);
                FacebookFriendsActivity.this.finish();
            }
        }
    }
	
	public class FriendsRequestListener extends BaseRequestListener 
	{
        public void onComplete(final String response) 
        {	
            try 
            {
                // process the response here: (executed in background thread)
        		L.d(TAG, "Response: " + response.toString());

        		// Get Friends Array		
                final JSONArray fbJSONarr = Util.parseJson(response).getJSONArray("data");
            
    			// An empty "data" array shows "No Friends found." instead of a grid.
    			if (fbJSONarr.length() != 0)
    			{
    				// The adapter is filled on the background thread and attached to the grid only
    				// inside the UI-thread runnable.
    				adapter = new FacebookImageAdapter(context, FacebookFriendsActivity.this, false, true, fbJSONarr.length());
    				
    				for (int i = 0; i < fbJSONarr.length(); i++)
    				{
    					// Each entry must have "id" and "name". If one is missing, the
    					// JSONException reaches the outer catch, no grid is set and the dialog
    					// stays open.
    					final String id   		= fbJSONarr.getJSONObject(i).getString("id");
    					final String name 		= fbJSONarr.getJSONObject(i).getString("name");					
	            		
            			// Only the id and title are stored here; picture URLs are fetched per
            			// friend when tapped.
            			FacebookImage fbFriendsInfo = new FacebookImage();
            			
            			fbFriendsInfo.setImageId(id);
            			fbFriendsInfo.setImageTitle(name);	            			
            			
            			adapter.addItem(fbFriendsInfo);
    				}
    				
                	runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	// hide pDialog
                        	if (progressDialog != null)
				    		{
				    			if (progressDialog.isShowing())
				    			{
				    				try {
				    					progressDialog.dismiss();
				    				} catch (Exception e)
				    				{
				    					e.printStackTrace();
				    				}
				    			}
				    		}
                        	
                            gridview.setAdapter(adapter);
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                            {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                                {                            	
                					// The Graph lookup runs off the UI thread.
                					new Thread() {
                						public void run() {
                							try
                							{
                								String imageURL = System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + adapter.imagesArray.get(position).getImageId() + "?fields=picture";
                								String response = Util.openUrl(imageURL, "GET", null);
                								JSONObject json = Util.parseJson(response);
                								String pictureUrl = json.getString("picture");

                								adapter.imagesArray.get(position).setImageUrl(pictureUrl);
                								// The source URL swaps every "_q" for "_n": for
                								// example, "a_q.jpg" becomes "a_n.jpg".
                								String sourceUrl = pictureUrl.replace("_q", "_n");
                								adapter.imagesArray.get(position).setImageSource(sourceUrl);
                						
                    							// Written before openFriendAlbum reads them, and
                    							// reused if the photos screen is later cancelled.
                    							currentFriendId 		= adapter.imagesArray.get(position).getImageId();
                    							currentFriendName 		= adapter.imagesArray.get(position).getImageTitle();
                    							currentFriendImgUrl 	= adapter.imagesArray.get(position).getImageUrl();
                    					
                    							openFriendAlbum();
                    					
                							} catch (JSONException e)
                							{
                								// Any failure is only printed, so the tap has no
                								// visible effect.
                								e.printStackTrace();
                							} catch (FacebookError e)
                							{
                								e.printStackTrace();
                							} catch (MalformedURLException e)
                							{
                								e.printStackTrace();
                							} catch (IOException e)
                							{
                								e.printStackTrace();
                							}
                						}
                					}.start();

                										 
                                }
                            });
                        }
                    });
    			}
    			else
    			{
                	
                	runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	mText.setText("No Friends found.");
                        	// The dialog is dismissed without an isShowing check, unlike the
                        	// non-empty path.
                        	if (progressDialog != null)
                        		progressDialog.dismiss();
                        }
                    });
        		}
            } catch (FacebookError e) 
            {
                // Errors are only printed; the dialog stays open and the grid stays empty.
                e.printStackTrace();
            } catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
	}
}
