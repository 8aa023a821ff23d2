/*
 * Lets a signed-in user post one image file to a chosen Facebook album, or to a new one, with an
 * optional caption. onCreate reads the required extras and restores the session. Once the session
 * is valid, getUserInfo requests "me"; its listener stores the profile link and id and calls
 * getAlbums, whose listener fills the album spinner and shows a square thumbnail. The upload
 * button runs doUpload on a new thread, which posts the file as multipart form data and, from its
 * finally block, dismisses the progress dialog and, when an answer was read, ends the activity
 * with a result. The request listeners hand view changes back through runOnUiThread, and the
 * dialog, caption, album arrays and profile id are fields shared across these steps.
 */
package com.taldetor.facebook.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.android.util.PhotoUtils;
import com.taldetor.facebook.BaseRequestListener;
import com.taldetor.facebook.FacebookLoginManager;
import com.taldetor.facebook.R;
import com.taldetor.facebook.SessionEvents;
import com.taldetor.facebook.SessionStore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the image file named by the "path" extra to a Facebook album. Needs the "path",
 * "fbAppId" and "fbAppName" extras, and returns RESULT_OK with "path" and "loggedProfileUrl" once
 * the upload has been answered.
 */
public class UploadToFacebookActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Used as the first argument of several L.d calls in this class.
	 */
	public static final String TAG = "UploadToFacebookActivity - ";

	
	/**
	 * Passed to FacebookLoginManager.init in onCreate together with the app id from the intent.
	 */
	public static final String[] PERMISSIONS = {
		"user_photos",
		"publish_stream"
	};
	
	/**
	 * Session object taken from FacebookLoginManager. mAsyncRunner wraps it for the "me",
	 * "me/albums" and album-creation requests, while doUpload reads only its access token.
	 */
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner ;
	
	Context context ;
	
	private TextView mText;
	private ImageView mPicture;
	private RelativeLayout mPicCaptionLayout;
	private LinearLayout mSelectAlbumTitleLayout;
	private LinearLayout mPhotoCaptionLayout;
	private TextView mNewAlbumTitile;
	
	private Spinner mAlbumSpinner ;
	private Button mUploadButton ;
	
	/**
	 * Request codes for the three text pickers started from the standard-text dialog.
	 * onActivityResult treats them alike and appends the returned "text" extra to the caption.
	 */
	private final int REQUEST_GET_LOCATION_BASED_TEXT = 1;
	private final int REQUEST_GET_DATE_AND_TIME_TEXT = 2;
	private final int REQUEST_GET_COMMON_PHRASE = 3;

	private EditText mCaption =null;
	
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog. The first lists text sources;
	 * the second asks for a new album's name and description.
	 */
	public static final int DIALOG_STANDART_TEXT = 45;
	public static final int DIALOG_NEW_FB_ALBUM = 46;
	
	/**
	 * Set from the spinner position just before doUpload. doUpload compares currentAlbumName with
	 * facebookAppName to choose the endpoint.
	 */
	private String currentAlbumId = "";
	private String currentAlbumName = "";
	
	/**
	 * Parallel arrays built by AlbumRequestListener: slot k holds the name shown at spinner
	 * position k and the album id that onClick passes to doUpload for it.
	 */
	private String[] albums_array ;
	private String[] album_ids_array ;
	
	/**
	 * The one progress dialog reference shared by loading, uploading and album reloads. Each new
	 * show replaces it, and onPause and the listeners dismiss whatever it points at.
	 */
	ProgressDialog dialog = null;
	
	/**
	 * Filled from the required intent extras in onCreate. uploadedImagePath is both the file
	 * posted and the path returned in the result.
	 */
	private String uploadedImagePath = "";
	private String facebookAppId = "";
	private String facebookAppName = "";
	
	/**
	 * Filled by UserInfoRequestListener from the "link" and "id" of the "me" answer, and empty
	 * until then. The id prefixes the album-creation path, and the link goes into the result.
	 */
	private String loggedProfileUrl = "";
	private String loggedProfileId = "";
	
	/**
	 * Kept equal to the caption box by its TextWatcher. doUpload swaps an empty caption for a
	 * fixed message.
	 */
	private String photoCaption = ""; 
	
	/**
	 * While true, AlbumRequestListener puts facebookAppName in spinner slot 0 ahead of the fetched
	 * albums. CreateAlbumRequestListener clears it before reloading, so after an album is created
	 * the list holds only fetched albums.
	 */
	private Boolean selectAppDefaultAlbum = true;
	
	/**
	 * Registered with SessionEvents only when the restored session is invalid, and removed once
	 * the user info arrives; it stays null otherwise.
	 */
	UploadAuthListener uploadAuthListener = null ;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, so both window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;

        
        
		
        final Intent intent = getIntent();
        
        
        // A missing path, fbAppId or fbAppName makes onCreate throw IllegalStateException, so the
        // activity cannot start without all three.
        if(intent.hasExtra("path"))
        	uploadedImagePath = intent.getStringExtra("path");
        else
        	throw new IllegalStateException();
        
        L.d(TAG, "onCreate() - UploadedImagePath: "+uploadedImagePath);
        
        if(intent.hasExtra("fbAppId"))
        	facebookAppId = intent.getStringExtra("fbAppId");
        else
        	throw new IllegalStateException();
        
        
        L.d(TAG, "onCreate() - facebookAppId: "+facebookAppId);
        
        if(intent.hasExtra("fbAppName"))
        	facebookAppName = intent.getStringExtra("fbAppName");
        else
        	throw new IllegalStateException();
        
        
        L.d(TAG, "onCreate() - facebookAppName: "+facebookAppName);
        
        setContentView(R.layout.fb_upload_layout);
        
        mText = (TextView) findViewById(R.id.user_name);
        mPicture = (ImageView) findViewById(R.id.uploaded_picture);
        mPicCaptionLayout = (RelativeLayout) findViewById(R.id.add_caption_layout);
        mAlbumSpinner = (Spinner) findViewById(R.id.albumNames);
        mCaption = (EditText) findViewById(R.id.photo_caption_id);
        mUploadButton = (Button) findViewById(R.id.upload_button);
        mSelectAlbumTitleLayout = (LinearLayout) findViewById(R.id.fb_select_album_title_layout);
        mPhotoCaptionLayout = (LinearLayout) findViewById(R.id.fb_photo_title_layout);
        mNewAlbumTitile = (TextView) findViewById(R.id.fb_new_album_title);
        
        
        // The Facebook object is taken from FacebookLoginManager after init with these permissions
        // and this id. SessionStore.restore is applied to it before any validity check below.
        FacebookLoginManager.init(PERMISSIONS, facebookAppId, this);
       
        mFacebook = FacebookLoginManager.getmFb();
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        
        SessionStore.restore(mFacebook, this);
        
        // Without a valid session, the auth listener waits for a later successful login to call
        // getUserInfo.
        if(!mFacebook.isSessionValid()){
        	
        	uploadAuthListener = new UploadAuthListener();
        	SessionEvents.addAuthListener(uploadAuthListener);
        	
        	
        }

        // The picture, caption and album views start invisible without a valid session. The album
        // listener makes them visible once the album answer arrives.
        mPicture.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
        mPicCaptionLayout.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
        mAlbumSpinner.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
        mSelectAlbumTitleLayout.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
        mPhotoCaptionLayout.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
    	
        mCaption.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			// afterTextChanged fires for typing and for the appends made in onActivityResult, so
			// photoCaption follows both.
			photoCaption = mCaption.getText().toString();
				
			}
		});
        
        Button addFbAlbum = (Button) findViewById(R.id.fb_new_album);
		addFbAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_NEW_FB_ALBUM);
			}
		});

        
        // The upload click is handled by this activity's onClick.
        mUploadButton.setOnClickListener(this);

        
        
        Button addText = (Button) findViewById(R.id.add_fb_standart_text_button);

		addText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_STANDART_TEXT);
			}
		});
        
        // User info is fetched here only with a valid session and a network. Without a session,
        // UploadAuthListener fetches it later. With a valid session but no network, nothing is
        // loaded.
        if(mFacebook.isSessionValid() && NetUtils.isNetworkAvailable(this ) ){
        	System.out.println("++++++++++=  onCreate : getUserInfo()");
        	getUserInfo();
        }
        // Analytics failures are printed and ignored, so onCreate still finishes.
        try {
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_upload");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

    
   
    
/**
 * Shows a cancelable spinner and requests "me". UserInfoRequestListener continues with
 * getAlbums(false), which leaves this same dialog up until the album answer dismisses it.
 */
public void getUserInfo(){
    	try{
    	dialog = ProgressDialog.show(this, "", "Loading...", true, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {

				// Cancelling the dialog finishes the activity.
				finish();
				L.d("init fb upload view canceled");
				
			}
		});
    	mAsyncRunner.request("me", new UserInfoRequestListener());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
 
/**
 * showDialog is false when called from the user-info listener, whose dialog is still shown. It is
 * true after album creation, when no dialog is up.
 */
public void getAlbums(boolean showDialog){
	if(showDialog)
	{
		dialog = ProgressDialog.show(this, "", "Loading...", true, true, new DialogInterface.OnCancelListener() {
		
			@Override
			public void onCancel(DialogInterface dialog) {
	
				finish();
				L.d("init fb upload view canceled");
				
			}
		});
	}
		mAsyncRunner.request("me/albums", new AlbumRequestListener());
	
}
   
/**
 * Parses the "data" array of the me/albums answer. An empty list switches the screen to the
 * new-album prompt. Otherwise it builds the two parallel arrays, binds them to the spinner at
 * position 0 and shows a cropped thumbnail. JSON and Facebook errors are only logged.
 */
public class AlbumRequestListener extends BaseRequestListener {

    public void onComplete(final String response) {
    	try {
    		
    		JSONObject jsonObj = Util.parseJson(response);
			JSONArray albums = jsonObj.getJSONArray("data");
			if (albums.length()==0){
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(dialog!=null && dialog.isShowing()) dialog.dismiss();
						
						
						// In this branch the full decoded image is shown, not the cropped
						// thumbnail built in the non-empty branch.
						Bitmap bitmap = BitmapFactory.decodeFile(uploadedImagePath);
		        	    BitmapDrawable bd = new BitmapDrawable(bitmap);
		    							mPicture.setBackgroundDrawable(bd);
		        	    				mPicture.setVisibility(View.VISIBLE);
		        	    				
		        	    				mPhotoCaptionLayout.setVisibility(View.VISIBLE);
										mPicCaptionLayout.setVisibility(View.VISIBLE);
										mSelectAlbumTitleLayout.setVisibility(View.GONE);
										mAlbumSpinner.setVisibility(View.GONE);
										
										mNewAlbumTitile.setVisibility(View.VISIBLE);
										
										// Hidden until an album is created: there is none to upload to.
										mUploadButton.setVisibility(View.GONE);
		        	                                        
		                                
				    }
		        });
				
				
			}else{
				
				// Response entry i goes to array slot i+j, after the app label when it takes slot 0,
				// so the two arrays stay the same length and aligned.
				albums_array = new String[albums.length() + (selectAppDefaultAlbum ? 1 : 0)];
				album_ids_array = new String[albums_array.length];
				
				// Offset added to each response index: 0, or 1 when slot 0 holds the app label.
				// With the label and three fetched albums the arrays have four slots, and fetched
				// entry 2 lands in slot 3.
				int j = 0;
				
				if(selectAppDefaultAlbum) { // add this app label as the first item of array 
					albums_array[0] = facebookAppName;
					// This id is never sent to the Graph API, because doUpload sees
					// currentAlbumName equal to facebookAppName and posts to me/photos instead.
					album_ids_array[0] = "111";
					j = 1;
				}
				
				for (int i = 0; i < albums.length(); i++) {
					String album_id = albums.getJSONObject(i).getString("id");
					String album_name = albums.getJSONObject(i).getString("name");
					albums_array[i + j] = album_name;
					album_ids_array[i + j] = album_id;
			}
			
			
        	            
				runOnUiThread(new Runnable() {

                    public void run() {
                    	
                    	if(dialog!=null && dialog.isShowing()) dialog.dismiss();
                    	
                    	// Spinner position k maps to index k of both arrays, which onClick relies
                    	// on.
                    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(UploadToFacebookActivity.this, android.R.layout.simple_spinner_item, albums_array);
        	        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	        	mAlbumSpinner.setAdapter(adapter);
        	        	// Position 0 is the app label while selectAppDefaultAlbum is true, and
        	        	// otherwise the first fetched album.
        	        	mAlbumSpinner.setSelection(0);
        	        	
        	        	System.out.println("AlbumRequestListener : selected item ::::"+mAlbumSpinner.getSelectedItem());
        	        	        	        	
        	        	mAlbumSpinner.setScrollBarStyle(2);
        	        	        	        	
        	        	Bitmap bitmap1 = BitmapFactory.decodeFile(uploadedImagePath);
        	        	
        	    		// Crops a centered square two pixels smaller than the shorter side. For a
        	    		// 400 by 300 image, squareSize is 298 and the draw offset is (149-200,
        	    		// 149-150) = (-51, -1), so 51 columns are cut from each side and one row
        	    		// from top and bottom.
        	    		int squareSize = Math.min(bitmap1.getWidth(),bitmap1.getHeight())-2;
        	    		Bitmap resultBitmap = Bitmap.createBitmap(squareSize,squareSize,Bitmap.Config.ARGB_8888);
        	    		
        	    		Canvas c = new Canvas(resultBitmap);
        	    		c.drawBitmap(bitmap1, squareSize/2-bitmap1.getWidth()/2, squareSize/2-bitmap1.getHeight()/2, null);
        	    			
        	    		// The source is recycled once it has been drawn into the square, and the
        	    		// square is recycled after PhotoUtils.scale. The drawable uses the scaled
        	    		// bitmap.
        	    		bitmap1.recycle();
        	    		bitmap1 = PhotoUtils.scale(resultBitmap, 90 , 90);        	    		
        	    		       	    		
        	    		resultBitmap.recycle();
        	    		
        	    		BitmapDrawable bd = new BitmapDrawable(bitmap1);
						
        	    							mPicture.setBackgroundDrawable(bd);
        	    				mPicture.setVisibility(View.VISIBLE);
        	    				
        	    				mPicCaptionLayout.setVisibility(View.VISIBLE);
        	    				mPhotoCaptionLayout.setVisibility(View.VISIBLE);
        	    				
        	    				mSelectAlbumTitleLayout.setVisibility(View.VISIBLE);
        	    				
        	    				mAlbumSpinner.setVisibility(View.VISIBLE);
        	    				// Made visible again because the empty-list branch hides it until
        	    				// an album exists.
        	    				mUploadButton.setVisibility(View.VISIBLE);
        	                                        
                                
                    }
                });

		}		            
        	        	
    	}catch(JSONException e){
    		L.d(TAG,"JSON Error in response");
    	}catch(FacebookError e){
    		L.d(TAG,"Facebook Error: " + e.getMessage());
    	}
    }
}

/**
 * Shows the upload dialog. Then, on a new thread, it reads the spinner position, records the
 * matching album id and name, and calls doUpload, whose finally block dismisses this dialog.
 * Exceptions on that thread are only printed.
 */
@Override
public void onClick(View v) {
	
	dialog = ProgressDialog.show(this, "", "Uploading, please wait...", true, true, new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {

			finish();
			L.d("init fb upload view canceled");

		}
	});
	
	// doUpload does blocking network I/O, which Android does not allow on the main thread. It
	// posts its UI work back through runOnUiThread.
	new Thread(new Runnable() {
		public void run() {
			try {
				int current = mAlbumSpinner.getSelectedItemPosition();
				currentAlbumId = album_ids_array[current];
				currentAlbumName = albums_array[current];
				System.out.println("current Album Id = "+currentAlbumId);
				System.out.println("current Album Name = "+currentAlbumName);
				doUpload(uploadedImagePath,currentAlbumId,photoCaption);
			} catch (Exception e) {
				e.printStackTrace();		
			}
			
		}			
	}).start();
	
}

/**
 * Item order matches the switch in onCreateDialog: 0 common phrase, 1 date and time, 2 location.
 * Location is listed only when the package holds ACCESS_FINE_LOCATION, so case 2 is reachable only
 * then.
 */
private String[] getTextString ()
{
	String []text_array = null;



	if (getPackageManager().checkPermission(
			"android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
		text_array = new String[] { "Common Phrase", "Date and Time", "Location Based" };	
	}
	else
	{
		text_array = new String[] { "Common Phrase", "Date and Time" };	
	}


	return text_array;
}

/**
 * showDialog calls this once per id and then reuses the dialog. The text list therefore reflects
 * the location permission as it was at first show, and the album dialog keeps its field contents
 * between shows.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;

	switch (id) {
	case DIALOG_STANDART_TEXT:

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(getTextString(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							final int whichButton) {

						switch (whichButton) {
						case 0:

							Intent commonPhraseIntent = new Intent(
									UploadToFacebookActivity.this,
									CommonPhraseListActivity.class);
							startActivityForResult(commonPhraseIntent,
									REQUEST_GET_COMMON_PHRASE);

							break;
						case 1:
							Intent dateAndTimeIntent = new Intent(
									UploadToFacebookActivity.this,
									DateAndTimeListActivity.class);
							startActivityForResult(dateAndTimeIntent,
									REQUEST_GET_DATE_AND_TIME_TEXT);
							break;
						case 2:
							Intent locationBasedTextIntent = new Intent(
									UploadToFacebookActivity.this,
									LocationListActivity.class);

							startActivityForResult(locationBasedTextIntent,
									REQUEST_GET_LOCATION_BASED_TEXT);
							break;

						}

						// The list closes after starting the picker; the chosen text comes back
						// through onActivityResult.
						dialog.cancel();
					}
				});

		dialog = builder.create();
		break;
	case DIALOG_NEW_FB_ALBUM: {
		LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.fb_new_album_layout, null);
		final EditText albumName = (EditText) textEntryView.findViewById(R.id.fb_new_album_name);
		final EditText albumDesc = (EditText) textEntryView.findViewById(R.id.fb_new_album_desc);
		
		dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.fb_new_album))
				.setView(textEntryView)
				.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String album_name = albumName.getText().toString();
						String album_desc = albumDesc.getText().toString();
						// OK passes the raw texts on, and createNewFbAlbum fills in a default name
						// when the name is empty.
						createNewFbAlbum(album_name,album_desc);
					}

				}).create();

		break;
	}
	default:
		dialog = super.onCreateDialog(id);
		break;
	}

	
	return dialog;
}

/**
 * POSTs to the profile id plus "/albums" with "name" and, when it is not empty, "message". The id
 * is the one UserInfoRequestListener stored from the "me" answer.
 */
public void createNewFbAlbum(String name,String description){
	
	
	// An empty name is replaced by a fixed default, and an empty description is left out of the
	// parameters.
	if(name.equals("")) 
		name = "SampleArcade.example";
	
	Bundle params = new Bundle();
    params.putString("name", name ); 
    if(!description.equals("")) 
    	params.putString("message", description );
	
    // No progress dialog is shown for this request. CreateAlbumRequestListener reloads the albums,
    // with a dialog, when the answer arrives.
    mAsyncRunner.request(loggedProfileId+"/albums", params, "POST", new CreateAlbumRequestListener());
	
	
}
	   	 

/**
 * Back finishes without setting a result, so the caller gets RESULT_CANCELED; the key is still
 * passed to the superclass.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  L.d(TAG,"Finishing UploadFacebookActivity");
		  finish();
	 }
	 return super.onKeyDown(keyCode, event);
}  	

/**
 * The shared dialog is dismissed whenever the activity pauses, including on the way to finishing.
 */
@Override
protected void onPause() {
    super.onPause();
    
    if( dialog != null && dialog.isShowing() ) 
    	dialog.dismiss();
}

/**
 * Appends the picked "text" to the caption box rather than replacing it, so several picks build
 * one caption, and the TextWatcher then updates photoCaption. A cancelled picker changes nothing.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	
	
	if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_GET_LOCATION_BASED_TEXT
					|| requestCode == REQUEST_GET_COMMON_PHRASE
					|| requestCode == REQUEST_GET_DATE_AND_TIME_TEXT) {
				String text = data.getExtras().getString("text");
				mCaption.append(text);
			}
	}
}

/**
 * Only checks that the answer parses, and prints the parsed object. On the UI thread it drops the
 * app label and reloads the albums with a dialog, so the new album appears among the fetched
 * entries.
 */
public class CreateAlbumRequestListener extends BaseRequestListener {

    @Override
    public void onComplete(final String response) {
       
    	try {
			JSONObject jsonObject = Util.parseJson(response);
			System.out.println("add new album id = "+jsonObject);
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Cleared before getAlbums so the reloaded list has no app label in slot 0.
					// Nothing sets it back to true.
					selectAppDefaultAlbum = false;
					getAlbums(true) ;
					mAlbumSpinner.setSelection(0);
					
				}
			});
			
		} catch (FacebookError e) {
			
			e.printStackTrace();
		}  catch (Exception e) {
			
			e.printStackTrace();
		}

    }
    
    }

/**
 * Registered in onCreate when no valid session was restored. A successful login starts the
 * user-info request, and a failure shows the error text in the name field.
 */
public class UploadAuthListener implements SessionEvents.AuthListener {

    @Override
    public void onAuthSucceed() {
    	
    	System.out.println("++++++++++=  onAuthSucceed : getUserInfo()");
    	getUserInfo();

    }

    @Override
    public void onAuthFail(final String error) {
        
    	runOnUiThread(new Runnable() {
            public void run() {
                
            	mText.setText("Login Failed: " + error);
            
            }
        });

    }


}



/**
 * Reads "name", "link" and "id" from the "me" answer and stores the last two in fields before
 * switching to the UI thread. There it unregisters the auth listener, shows the name and loads
 * albums without opening a new dialog.
 */
public class UserInfoRequestListener extends BaseRequestListener {

    @Override
    public void onComplete(final String response) {
       
    	try {
			JSONObject json = Util.parseJson(response);
			final String name = json.getString("name");
			loggedProfileUrl = json.getString("link");    	
	    	loggedProfileId = json.getString("id");
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Unregistering here keeps a later auth event from requesting the user
						// info a second time.
						if(uploadAuthListener != null)
							SessionEvents.removeAuthListener(uploadAuthListener);
						mText.setText(name);
						getAlbums(false);	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		} catch (FacebookError e) {
			
			e.printStackTrace();
		}
    }

    }





/**
 * Posts the file as one multipart part named "uploadedfile" to the album id plus "/photos", or to
 * me/photos for the app label, with the access token and URL-encoded caption in the query string.
 * It returns the response lines joined without separators, or null when a step inside the try
 * threw.
 */
public String doUpload(String filePath,String album_id,String caption) throws IOException{

	String responseStr = null;
	HttpURLConnection connection = null;
	File uploadFile = new File(filePath);

    // The stream is opened before the try, so a missing file makes doUpload throw to onClick's
    // thread and the finally block below does not run.
    FileInputStream fileInputStream = new FileInputStream(uploadFile);

    String lineEnd = "\r\n";
    String twoHyphens = "--";
    // Each part opens with "--" and this boundary, and the body closes with "--", the boundary and
    // "--", matching the Content-Type header set below.
    String boundary =  "*****";
    
L.d("FilePath",filePath);
    
    try
    {

         boolean uploadToDefaultAlbum = false; // the app's own album is posted to me/photos
         
         // The base comes from the facebook.graph.url system property, or the built-in Graph
         // address when it is unset. The album id and "/photos?" are appended to it directly.
         String urls_str = System.getProperty("facebook.graph.url", "https://graph.facebook.com/")+album_id+"/photos?";
         
         // The match is by display name, so choosing spinner slot 0 while the app label is shown
         // sends the post to me/photos.
         if(currentAlbumName.equals(facebookAppName) )
        	 uploadToDefaultAlbum = true;
         
         if ( uploadToDefaultAlbum ) 
        	 urls_str = System.getProperty("facebook.graph.url", "https://graph.facebook.com/")+"me/photos?";
         
         // An empty caption is replaced by a fixed message before encoding, so the query always
         // carries a message parameter.
         if(caption.equals("")) caption="SampleArcade";
         
         // One-argument URLEncoder.encode uses the platform default charset and turns spaces into
         // "+": a caption "Sun & sea" becomes "Sun+%26+sea".
         urls_str = urls_str+"access_token="+mFacebook.getAccessToken()+"&message="+URLEncoder.encode(caption);
         
         URL url = new URL(urls_str);

         connection = (HttpURLConnection) url.openConnection();

         connection.setDoInput(true);

         connection.setDoOutput(true);

         connection.setUseCaches(false);

         connection.setRequestMethod("POST");

         connection.setRequestProperty("Connection", "Keep-Alive");

         connection.setRequestProperty("Content-Type",
                 "multipart/form-data;boundary=" + boundary);

         connection.setRequestProperty("Content-Language","en-US"); 

         DataOutputStream dataOutputStream = new DataOutputStream(connection
                 .getOutputStream());

         // A single part is written: a boundary line, a disposition header naming the field
         // "uploadedfile" with the local path as filename, a blank line, then the raw bytes.
         dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
         dataOutputStream
                 .writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";"
                         + "filename=\"" + filePath + "\"" + lineEnd);
         dataOutputStream.writeBytes(lineEnd);

         // Copies in chunks of at most 1024 bytes, sized by available() each round. For a
         // 2500-byte file the chunks are 1024, 1024 and 452; then available() is 0, read of zero
         // bytes returns 0, and the loop ends.
         int bytesAvailable = fileInputStream.available();
         int maxBufferSize = 1024;
         int bufferSize = Math.min(bytesAvailable, maxBufferSize);

         byte[] buffer = new byte[bufferSize];

         // read image
         int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

         while (bytesRead > 0) {
             dataOutputStream.write(buffer, 0, bufferSize);

             bytesAvailable = fileInputStream.available();
             bufferSize = Math.min(bytesAvailable, maxBufferSize);
             bytesRead = fileInputStream.read(buffer, 0, bufferSize);
         }

         // The CRLF and closing delimiter mark the end of the only part.
         dataOutputStream.writeBytes(lineEnd);
         dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens
                 + lineEnd);

         fileInputStream.close();
         dataOutputStream.flush();
         dataOutputStream.close();
         
         // getInputStream waits for the status. An error status makes it throw IOException, which
         // is caught below with responseStr still null, so the finally block reports a failed
         // upload.
         InputStream is = connection.getInputStream();
         BufferedReader rd = new BufferedReader(new InputStreamReader(is));
         String line;
         StringBuffer response = new StringBuffer();
         while((line = rd.readLine()) != null) 
         {
         response.append(line);

         }
         rd.close();
         
         L.d("---- Upload to facebook Response ----",response.toString());
         responseStr = response.toString();

    }
    catch (MalformedURLException ex)
    {
         ex.printStackTrace();
    }

    catch (IOException ioex)
    {
    }
    
    catch (Exception e){
        e.printStackTrace();
    }
    finally
    {
    	fileInputStream.close();
    	
    	// Reached whenever openConnection produced a connection, whichever branch above ran. It
    	// dismisses the dialog. Once the answer was read, it sets RESULT_OK with the path and profile
    	// URL and finishes; else it tells the user that the photo was not uploaded.
    	if ( connection != null){
    		
    		connection.disconnect();
    	
    	final boolean uploaded = responseStr != null;
    	runOnUiThread(new Runnable() {
            public void run() 
            {
            	if( dialog != null && dialog.isShowing() ) 
            		dialog.dismiss();
            
            	if (!uploaded) {
            		Toast.makeText(UploadToFacebookActivity.this, "Photo was not uploaded.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	Toast.makeText(UploadToFacebookActivity.this, "Photo was uploaded in "+mAlbumSpinner.getSelectedItem()+" album.", Toast.LENGTH_SHORT).show();
                
            	Intent intent = new Intent();      
            	intent.putExtra("path", uploadedImagePath);
            	intent.putExtra("loggedProfileUrl", loggedProfileUrl);
            	setResult(RESULT_OK,intent);
            	
                	finish();
            }
        });
    	
    	}
    	
    }

    // onClick's thread ignores this value; what the user sees is decided in the finally block.
    return responseStr;
}




}
