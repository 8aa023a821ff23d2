/*
 * Shows the photos of one friend's album in a grid and returns the tapped photo's source URL to
 * its caller as "path". onCreate requires the "fbFriendAlbumId" extra and takes the album name and
 * friend image URL when present. It reuses FacebookLoginManager's Facebook object with the
 * restored session and, only if that session is valid, requests "<albumId>/photos".
 * AlbumPhotoRequestListener parses the reply and downloads the friend image on the request's
 * background thread, then sets the title, image and adapter on the UI thread. The Albums button
 * and the back key both return RESULT_CANCELED.
 */
package com.taldetor.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.facebook.adapter.FacebookImageAdapter;
import com.taldetor.facebook.adapter.ImageActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendsPhotosActivity extends ImageActivity
{
	public static final String TAG = "FacebookFriendsPhotosActivity - ";

    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

	private TextView mText; 
	private ImageView mImage;
	public static Button mAlbumButton;
	
    Context context;
	
    FacebookImageAdapter adapter;
	public GridView gridview = null;

	ProgressDialog progressDialog = null;
	
	/**
	 * An empty albumName is replaced by "Album Pictures" when the title is shown.
	 */
	private String albumId 					= "";
	private String albumName 				= "";
	private String friendImgUrl 			= "";

	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
    	context = this;
    	
        Intent fromCallerIntent = getIntent();
    	// The album id is the only required extra; without it, creation stops with
    	// IllegalStateException.
    	if (!fromCallerIntent.hasExtra("fbFriendAlbumId"))
    	{
    		throw new IllegalStateException();
    	}
        else
        {
        	albumId = fromCallerIntent.getStringExtra("fbFriendAlbumId");	
        	
    		L.d(TAG, "onCreate() - albumId: " + albumId);
        }
        
    	if (fromCallerIntent.hasExtra("fbFriendAlbumName"))
    	{
    		albumName = fromCallerIntent.getStringExtra("fbFriendAlbumName");	
    		
    		L.d(TAG, "onCreate() - albumName: " + albumName);
    	}
        else
        {
            // The exception is thrown and caught at once to log a stack trace; albumName stays
            // empty and creation continues.
            try
            {
            	throw new IllegalStateException();
		    }
            catch (Exception e)
	        {
		        e.printStackTrace();
	        }        
        }

    	if (fromCallerIntent.hasExtra("fbFriendImgUrl"))
    	{
    		friendImgUrl = fromCallerIntent.getStringExtra("fbFriendImgUrl");	
    		
    		L.d(TAG, "onCreate() - friendName: " + friendImgUrl);
    	}
        else
        {
            try
            {
            	throw new IllegalStateException();
		    }
            catch (Exception e)
	        {
		        e.printStackTrace();
	        }        
        }
        
        // The shared layout is reused, and its logoutButton is relabelled "Albums" below.
        setContentView(R.layout.fb_main_layout);

        mText      = (TextView) findViewById(R.id.friend_name);
        mImage     = (ImageView) findViewById(R.id.friend_image);
        mAlbumButton = (Button) findViewById(R.id.logoutButton);
        // set custom text to mAlbumButton
        mAlbumButton.setText("Albums");
        mAlbumButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				// FacebookFriendsActivity treats RESULT_CANCELED from this screen as a request to
				// reopen the friend's albums.
				setResult(RESULT_CANCELED);
				FacebookFriendsPhotosActivity.this.finish();
			}
		});
       	
        gridview = (GridView) findViewById(R.id.gridview);	// Grid View
        
   	    mFacebook = FacebookLoginManager.getmFb();
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
        
        // restore session if one exists
    	SessionStore.restore(mFacebook, this);
        
        // Without a valid session, no request or dialog is started and the grid stays empty.
        if (mFacebook.isSessionValid())
        {
        	getAlbumPhotos(albumId);
        }
    }
    
    public void getAlbumPhotos(String albumId)
    {
		// The dialog is dismissed in AlbumPhotoRequestListener once the reply is processed.
		progressDialog = ProgressDialog.show(context, "", "Loading Album Photos, please wait...", true, true);
	  	
       	// Send request to Graph API
        mAsyncRunner.request(albumId + "/photos", new AlbumPhotoRequestListener());
    }
    
    /*
     * Fills the grid with the photos of the album
     */
    public class AlbumPhotoRequestListener extends BaseRequestListener 
    {
        public void onComplete(final String response) 
        {
            try 
            {
            	L.d(TAG, response);
            	
                // process the response here: (executed in background thread)

                final JSONArray fbJSONarr = Util.parseJson(response).getJSONArray("data");
    			
    			adapter = new FacebookImageAdapter(context, FacebookFriendsPhotosActivity.this, false, false, fbJSONarr.length());

        		for (int i = 0; i < fbJSONarr.length(); i++)
        		{
        			final String pictureUrl, sourceUrl;
        			
        			// Each photo needs both "picture" and "source". If either is missing, the
        			// JSONException is only logged, no grid is set and the dialog stays open.
        			pictureUrl = fbJSONarr.getJSONObject(i).getString("picture");
        			sourceUrl = fbJSONarr.getJSONObject(i).getString("source");
        			
        			FacebookImage newImage = new FacebookImage();
        			
        			newImage.setImageUrl(pictureUrl);
        			newImage.setImageSource(sourceUrl);
        			
        			adapter.addItem(newImage);
        		}

        		// The friend image is downloaded here, off the UI thread, and shown there.
        		final Drawable d = friendImgUrl.equals("") ? null : NetUtils.downloadImage(friendImgUrl, false, null, null);

                // All view changes happen in this runnable, since the listener runs off the UI
                // thread.
                runOnUiThread(new Runnable()
                {
                	public void run()
                	{                		
        				gridview.setAdapter(null);
        				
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


        				// This assigns the field itself, so the default stays for the activity's
        				// lifetime.
        				if (albumName.equals(""))
        				{
        					albumName = "Album Pictures";
        				}
        				
        				mText.setText(albumName);
        				
        				// The image view is made visible only when a friend URL was passed;
        				// otherwise its visibility is left as set by the layout.
        				if (!friendImgUrl.equals(""))
        				{
        					mImage.setVisibility(View.VISIBLE);
            				mImage.setImageDrawable(d);
        				}
        				
        				gridview.setAdapter(adapter);
    					
    	                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	                {
    	                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    	                    {	
    	                    	Intent intent = new Intent();
    	                    	// The full-size "source" URL is returned, not the "picture"
    	                    	// thumbnail shown in the grid.
    	                    	intent.putExtra("path", adapter.imagesArray.get(position).getImageSource());
    	                    	setResult(RESULT_OK, intent);
    	                    	FacebookFriendsPhotosActivity.this.finish();
    	                    }
    	                });
                	}
           		});                               
            } catch (JSONException e)
            {
                // Both errors are only logged; the grid stays empty and the dialog stays open.
                L.d(TAG, "JSON Error in response");
            } catch (FacebookError e)
            {
            	L.d(TAG, "Facebook Error: " + e.getMessage());
            }
        }
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	L.d(TAG, "Finishing FacebookFriendsPhotosActivity");
	    	// Matches the Albums button, so the back key also sends the caller back to the album
	    	// list.
	    	setResult(RESULT_CANCELED);
	    	this.finish();
        }
	    return super.onKeyDown(keyCode, event);
	}

}
