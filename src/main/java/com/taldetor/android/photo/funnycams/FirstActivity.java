/*
 * Serves as the start screen: it offers gallery, camera and web image sources, turns each chosen
 * image into a file path, and opens the frame-selection screen. Buttons launch child activities
 * with request codes, and onActivityResult dispatches on those codes. Gallery paths are resolved,
 * and Facebook or Flickr images are downloaded, on worker threads before startMainActivityFor
 * stores the path in PhotoContext. A visit counter kept in a per-app preferences file is bumped in
 * onCreate, and it decides which social prompt, if any, appears on this launch.
 */
package com.taldetor.android.photo.funnycams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galvonor.rat.ExceptionHandler;
import com.taldetor.android.BaseActivity;
import com.taldetor.android.L;
import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.SinContext;
import com.taldetor.android.activity.ExceptionReportActivity;
import com.taldetor.android.flickr.webview.FlickrOAuth;
import com.taldetor.android.photo.SelectFrameActivity;
import com.taldetor.android.photo.dialog.FacebookLoginDialogActivity;
import com.taldetor.android.photo.dialog.FacebookRandomFriendsDialogActivity;
import com.taldetor.android.photo.dialog.SocialDialogActivity;
import com.taldetor.android.photo.view.FrameView;
import com.taldetor.android.promo.PromoManager;
import com.taldetor.android.util.DialogUtils;
import com.taldetor.android.util.FileUtils;
import com.taldetor.android.util.NetUtils;
import com.taldetor.android.util.PhotoUtils;
import com.taldetor.android.util.ResManager;
import com.taldetor.android.util.Utils;
import com.taldetor.facebook.FacebookGetRandomFriends;
import com.taldetor.facebook.FacebookMainScreenActivity;
import com.taldetor.facebook.FacebookSessionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstActivity extends BaseActivity  implements View.OnClickListener {
	
	public static final int IMAGE_FROM_GALLERY 			= 1;
	public static final int IMAGE_FROM_CAMERA 			= 2;
	
	/**
	 * Static, so the value outlives this instance; it is set to IMAGE_FROM_GALLERY for gallery and
	 * downloaded images and to IMAGE_FROM_CAMERA for the camera button.
	 */
	public static int imageType							= IMAGE_FROM_GALLERY;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each
	 * value must stay distinct from the others.
	 */
	private static final int REQUEST_GET_PICTURE_FROM_FACEBOOK = 3;
	private static final int REQUEST_GET_PICK_FROM_CAMERA = 2;
	private static final int REQUEST_GET_PICK_FROM_ALBUM = 1;
	private static final int REQUEST_GET_PICTURE_FROM_FLICKR = 4;
	private static final int REQUEST_LOGIN_FB = 5;
	private static final int REQUEST_OPEN_EXIT_DIALOG = 8;
	private static final int REQUEST_GET_SOCIAL_TYPE = 9;
	
	
	/* for social marketing:
	 * visit 4 and visit 13
	 *    > fb like page
	 * visit 8
	 *    > comment this app dialog
	 * every 3rd visit, when not logged in
	 *    > login facebook dialog
	 *    
	 */
	private static final int SHOW_COMMENT_DIALOG_TIME = 8;
	/**
	 * The login prompt is considered on visits whose count is a multiple of three, such as 6 or
	 * 12, and then only when no Facebook session is valid.
	 */
	private static final int SHOW_LOGIN_DIALOG_EVERY_TIME = 3;
	private static final int SHOW_LIKE_PAGE_TIME = 4;	
	private static final int SHOW_LIKE_BUTTON_TIME = 13;
	/* ---------------------------------------------- */
	
	
	private ProgressDialog progressDialog = null;
		
	
	/**
	 * Dialog id passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_ERROR_NETWORK = 1;
	
	
	/**
	 * Number of this launch, one more than the stored count; the Facebook session callbacks also
	 * read it later, from other threads.
	 */
	private int visitsCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		ExceptionHandler.register(FirstActivity.this, ExceptionReportActivity.class);
		setContentView(R.layout.first);
		
		Button getImageButton = (Button) findViewById(R.id.getImageButtonId);
		getImageButton.setOnClickListener(this);

		Button getImageFormCamera = (Button) findViewById(R.id.getFromCameraButtonId);
		getImageFormCamera.setOnClickListener(this);

		Button getImageFormWebButton = (Button) findViewById(R.id.getFromWebButtonId);
		getImageFormWebButton.setOnClickListener(this);

		// Registering first and then applying any already loaded config means
		// onSinConfigurationChange sees the configuration whether it arrived before or after this
		// screen opened.
		SinContext.getContext(null).addListener(this);
		
		JSONObject jsonConf = SinContext.getContext(null).getJsonConfig();
		if(jsonConf != null){
			onSinConfigurationChange(jsonConf);
		}

		// The field must be set before storeVisitsCount, which saves the field's value, and before
		// the prompt choice reads it; on a first launch the stored 0 becomes 1.
		visitsCount = getVisitsCount() + 1;
		storeVisitsCount(visitsCount);
		getDialogsRelatedWithVisitsCount();
		
		
		// Loads the promo app list that openPromoDialog later checks with isJSONValid when Back is
		// pressed.
		PromoManager.getContext().getPromoApps(this, getString(R.string.app_type), getString(R.string.configVersion), getString(R.string.app_name_short));		
	
	}

	
	
	/**
	 * Picks at most one prompt per launch: visit 4 opens the like page only; visit 13 opens the
	 * like page and also starts the friends lookup; visit 8 shows the comment dialog; every other
	 * visit starts the friends lookup, which may end in the random-friends or login dialog.
	 */
	private void getDialogsRelatedWithVisitsCount(){
		if(visitsCount == SHOW_LIKE_PAGE_TIME){
			
			//number of visits=4, show like page 
			String fbLikeButtonUrl = "http://frames.example/android/photo/frames_cams/fblike_button.html";
			openLikePage(fbLikeButtonUrl);
						
		}else {
			
			
			if(visitsCount == SHOW_LIKE_BUTTON_TIME){
				//number of visits=13, show like page
				
				String fbLikeButtonUrl = "http://frames.example/android/photo/frames_cams/fblike_button.html";
				openLikePage(fbLikeButtonUrl);
							
			}
			if(visitsCount == SHOW_COMMENT_DIALOG_TIME){
				SinContext.trackPageView("dialog_comment_app");
				DialogUtils.showCommentThisAppDialog(this, handler);
							
			}else{
				// Runs on a worker thread because the network check and the friends request both
				// run inside getFacebookRandomFriends.
				Thread thread = new Thread(){
					public void run() {
						getFacebookRandomFriends();
					}
				};
				thread.start();
			}
		
		}
	}
	

	/**
	 * Does nothing offline; otherwise it requests random friends, and the listener reacts
	 * depending on whether the stored Facebook session is valid.
	 */
	private void getFacebookRandomFriends() {
		if (NetUtils.isNetworkAvailable(self)) {
			final FacebookGetRandomFriends randomFriends = new FacebookGetRandomFriends(
					FirstActivity.this, getString(R.string.facebook_app_id));
			randomFriends
					.setFacebookSessionListener(new FacebookSessionListener() {

						@Override
						public void onSessionValid() {
							// user is logged in.
							JSONObject response = randomFriends
									.getRandomFriendsResponse();
							try {
								int friendsCount = response.getInt("friendsCount");
								// With fewer than five friends, for example a friendsCount of 4,
								// no dialog is shown.
								if (friendsCount < 5) {
									return;
								}
							
								JSONArray jsonArray = response.getJSONArray("randomFriends");
								// Three parallel arrays share one index per friend and are handed
								// to the dialog activity as extras.
								String[] friendIds = new String[jsonArray.length()];
								String[] friendNames = new String[jsonArray.length()];
								String[] friendPictures = new String[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									friendIds[i] = jsonArray.getJSONObject(i).getString("friendId");
									friendNames[i] = jsonArray.getJSONObject(i).getString("friendName");
									friendPictures[i] = jsonArray.getJSONObject(i).getString("friendPicture");
									L.d("andrawing", "id : " + friendIds[i] + " name : " + friendNames[i]
											+ " friendPicture : "
											+ friendPictures[i]);
								}

								// Skips the dialog when the activity is already closing, because
								// this callback can arrive after the user has left.
								if(!isFinishing()){
									// show dialog.
									SinContext.trackPageView("dialog_random_friends");
									Intent intent = new Intent(FirstActivity.this,FacebookRandomFriendsDialogActivity.class);
									intent.putExtra("friendIds", friendIds);
									intent.putExtra("friendNames", friendNames);
									intent.putExtra("friendPictures", friendPictures);
									startActivity(intent);
								}

							} catch (Exception ex) {
								// Any JSON or launch error is only printed, so the screen carries
								// on without the dialog.
								ex.printStackTrace();
							}
						}

						@Override
						public void onSessionInvalid() {
							// user is not logged in.
							L.d("BaseActivity - ",	"FacebookGetRandomFriends : user is logouted.");

							if(visitsCount % SHOW_LOGIN_DIALOG_EVERY_TIME == 0){
								Timer timer = new Timer();
								
								// Waits 1000 * 3 = 3000 ms before opening the login dialog; its OK
								// result leads to openFacebook through REQUEST_LOGIN_FB.
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										// open fb login dialog.
										SinContext.trackPageView("dialog_login_fb");
										Intent intent = new Intent(FirstActivity.this,FacebookLoginDialogActivity.class);
										startActivityForResult(intent, REQUEST_LOGIN_FB);
										
									}
								},1000 * 3);
							
							}

						}
					});
			randomFriends.getRandomFriends();
		}

	}
	
	private void openLikePage(String fbLikeButtonUrl) {
		SinContext.trackPageView("dialog_like_app");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fbLikeButtonUrl));
        startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		// Each check is independent, but a view has one id, so at most one branch runs per click.
		if (v.getId() == R.id.getImageButtonId) {
			// Clears any rotation left from an earlier image before a new source is chosen.
			FrameView.imageDegree = 0;
			imageType = IMAGE_FROM_GALLERY;	
			openImagesFromGallery();
			
			SinContext.trackEvent("clicks", "image_from_gallery", "clicked");
			
		}
		
		if (v.getId() == R.id.getFromCameraButtonId) {
			FrameView.imageDegree = 0;
			imageType = IMAGE_FROM_CAMERA;
			getCameraWithFrame();
			
			SinContext.trackEvent("clicks", "image_from_camera", "clicked");
		}
		
		if (v.getId() == R.id.getFromWebButtonId){
			
			Intent intent = new Intent(this,SocialDialogActivity.class);
			startActivityForResult(intent, REQUEST_GET_SOCIAL_TYPE);
		}
		
	}

	
	private void openImagesFromGallery() {
		// The progress dialog stays up while the chooser is open and is dismissed at the start of
		// onActivityResult, whatever the result code.
		progressDialog = ProgressDialog.show(FirstActivity.this, "",
				"Loading. Please wait...", true, true);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				REQUEST_GET_PICK_FROM_ALBUM);
	}
	
	
	private void getCameraWithFrame() {
		// The camera path opens frame selection directly, without storing an image path first.
		Intent intent = new Intent(this, SelectFrameActivity.class);
		startActivity(intent);
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR_NETWORK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_error_downloading);
			dialog = builder.create();
			// The window feature is requested on the freshly created dialog, before it is ever
			// shown.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here, so it never closes the activity directly; it opens the promo or
		// exit dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openPromoDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void openPromoDialog(){
		// When the promo list is valid, the promo activity acts as the exit screen, and its OK
		// result finishes this activity through REQUEST_OPEN_EXIT_DIALOG.
		if(PromoManager.getContext().isJSONValid()){
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), "com.taldetor.android.promo.PromoActivity");
			intent.putExtra("appType", getString(R.string.app_type));
			intent.putExtra("appId", getString(R.string.app_name_short));
			intent.putExtra("configVersion", getString(R.string.configVersion));
			startActivityForResult(intent, REQUEST_OPEN_EXIT_DIALOG);
		}else{
			// DIALOG_EXIT is not handled in onCreateDialog here, so super.onCreateDialog builds it.
			showDialog(DIALOG_EXIT);
		}
	}
	
	private void openFacebook(){
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(this, FacebookMainScreenActivity.class);
			intent.putExtra("fbAppId", getString(R.string.facebook_app_id));
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_FACEBOOK);
		} else {
			Log.d(L.LOGTAG, "Network error occurred");
			// Going through runOnUiThread keeps showDialog on the UI thread, whichever thread
			// calls this method.
			runOnUiThread(new Runnable() {

				public void run() {
					showDialog(DIALOG_ERROR_NETWORK);
				}
			});
		}
	}
	
	private void openFlickrImages(){
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(self, FlickrOAuth.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing FlickrOAuth instance in the task is
			// brought forward instead of a second one being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fApiKey",getString(R.string.flickr_app_key));
			intent.putExtra("fApiSecret",getString(R.string.flickr_app_secret));
			intent.putExtra("method", "getPhotos");
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_FLICKR);
		} else {
			Log.d(L.LOGTAG, "Network error occurred");
			runOnUiThread(new Runnable() {

				public void run() {
					showDialog(DIALOG_ERROR_NETWORK);
				}
			});
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Closes the gallery loading dialog even when the user cancelled the chooser.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Every branch below needs RESULT_OK; a cancelled child activity just leaves this screen
		// as it was.
		if (resultCode == Activity.RESULT_OK) {
	
			if (requestCode == REQUEST_GET_PICK_FROM_ALBUM) {	
				progressDialog = ProgressDialog.show(FirstActivity.this, "", "Please wait...", true, true);
				
				// Resolving the content URI to a file path happens off the UI thread, and the
				// frame screen is then started from this worker thread.
				Thread thread = new Thread() {
					public void run() {
						String path = PhotoUtils.getRealPathFromAlbumPic(FirstActivity.this, data);
						startMainActivityFor(path);
					}
				};
				thread.start();
			}
			
			if(requestCode == REQUEST_GET_SOCIAL_TYPE){
				String socialType = data.getExtras().getString("socialType");
				// Each matching branch returns right away, so none of the later request-code
				// checks run for a social-type result.
				if(socialType.equals("fbPhotos")){
					openFacebook();
					SinContext.trackPageView("first_menu_fbphotos");
					return;
				}
				
				if(socialType.equals("flickrPhotos")){
					openFlickrImages();
					SinContext.trackPageView("first_menu_flickrphotos");
					return;
				}
				
			}
			
			// After a successful login, the Facebook photo picker opens directly.
			if(requestCode == REQUEST_LOGIN_FB){
				openFacebook();
			}
			
			
			if (requestCode == REQUEST_GET_PICTURE_FROM_FACEBOOK || requestCode == REQUEST_GET_PICTURE_FROM_FLICKR) {
				if (data != null) {
					
					if (!FileUtils.isSdcardAvailable())	{
						Utils.showToastShort(this, "No SD card Available!");
						return;
					}
					
					SinContext.trackPageView("use_pic_from_facebook_or_flickr");
					
					// The returned path is fetched off the UI thread and written to the SD card download
					// directory. A null file opens nothing, and an I/O error shows the downloading error.
					final String path = data.getExtras().getString("path");
					
					Thread thread = new Thread() {
						public void run() {
							try {
								InputStream is = NetUtils.fetch(path);
						
								// The downloaded stream is saved under the download directory,
								// with a file name taken from the signer's signature of the source
								// path.
								File file = FileUtils.writeSdCard(getString(R.string.download_dir), SinContext.getContext().getSigner().getSignature(path), is);
						
								if (file != null) {
									String filePath = file.getPath();
									FrameView.imageDegree = 0;
									imageType = IMAGE_FROM_GALLERY;	
							
									startMainActivityFor(filePath);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										showDialog(DIALOG_ERROR_NETWORK);
									}
								});
							}
						}
					};
					thread.start();
				}
			}
			
			// An OK result from the promo exit screen closes this activity.
			if(requestCode == REQUEST_OPEN_EXIT_DIALOG){
				finish();
			}
			
		}
		
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
			
	}
	
	/**
	 * Stores the chosen path in the shared PhotoContext before opening frame selection; worker
	 * threads call this as well as the UI thread.
	 */
	private void startMainActivityFor(String path) {
		PhotoContext.getContext().setOriginalImagePath(path);
		Intent intent = new Intent(this, SelectFrameActivity.class);
		startActivity(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each time the activity is destroyed, it empties the cache and recent subdirectories
		// under the image directory.
		String path = getString(R.string.image_dir) + "/" + getString(R.string.cache_dir);
		PhotoUtils.clearDir(this, path);
		
		path = getString(R.string.image_dir) + "/" + getString(R.string.resent_dir);
		PhotoUtils.clearDir(this, path);
		
	}
	
	public int getVisitsCount() {

		// The preferences file is named "sinPref_" plus the short app name, the same file
		// storeVisitsCount writes; a missing key reads as 0 on the first run.
		SharedPreferences preferences = getSharedPreferences("sinPref_"
				+ getResources().getString(
						ResManager.getResStringId(this, "app_name_short")),
				Context.MODE_PRIVATE);
		int visitsCount = preferences.getInt("visitsCount", 0);
		return visitsCount;
	}

	public void storeVisitsCount(int visitsCount) {
		Resources resources = getResources();
		SharedPreferences preferences = getSharedPreferences("sinPref_"
				+ resources.getString(ResManager.getResStringId(this,
						"app_name_short")), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
				
		editor.putInt("visitsCount", this.visitsCount);
		// commit writes synchronously, so the count is saved before onCreate goes on to choose a
		// prompt.
		editor.commit();
	}
	
	

}
