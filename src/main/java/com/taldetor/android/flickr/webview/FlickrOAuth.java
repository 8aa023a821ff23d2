/*
 * Runs the whole Flickr flow on one screen. onCreate reads the key, secret and method extras and
 * starts signIn on a worker thread; signIn gets a request token and loads the authorize page into
 * the WebView. When the WebView is sent to the callback address, its client takes the verifier,
 * swaps the WebView for the grid and starts loadPhotos on another worker. loadPhotos trades the
 * verifier for an access token, calls the REST method and fills three parallel lists. Views are
 * touched only through runOnUiThread, and every failure goes through fail.
 */
package com.taldetor.android.flickr.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.android.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs the user in to Flickr with OAuth 1.0a (extras "fApiKey", "fApiSecret"), calls the
 * Flickr method named by the extra "method" (e.g. "getPhotos": flickr.people.getPhotos of the
 * signed-in user), shows the photos in a grid and returns the tapped one's picture URL as "path"
 * with RESULT_OK. Any failure shows a toast and returns RESULT_CANCELED.
 *
 * The authorize step is Flickr's page in a WebView; its redirect to the callback carries the oauth_verifier.
 */
public class FlickrOAuth extends Activity {

	public static final String TAG = "FlickrOAuth - ";

	private static final String CALLBACK_URL = "flickroauth://callback";

	private String apiKey;
	private String apiSecret;
	private String method;

	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private String base;

	private GridView gridview;
	private WebView webview;
	private ProgressDialog progressDialog = null;

	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Drawable> thumbnails = new ArrayList<Drawable>();
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		apiKey = intent.getStringExtra("fApiKey");
		apiSecret = intent.getStringExtra("fApiSecret");
		method = intent.getStringExtra("method");

		setContentView(R.layout.flickr_main_layout);
		gridview = (GridView) findViewById(R.id.gridview);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other address, Flickr's own pages included, loads normally in the WebView.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// Returning true below keeps the WebView from loading the flickroauth scheme
				// itself; the verifier is the only part of the address used.
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				webview.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// The dialog was dismissed when the authorize page appeared and is reused here for
				// the photo load.
				progressDialog.show();
				new Thread() {
					public void run() {
						loadPhotos(verifier);
					}
				}.start();
				return true;
			}
		});

		// Cancelable, so the user can dismiss it; the worker threads keep running either way.
		progressDialog = ProgressDialog.show(this, "", "Loading Flickr photos, please wait...", true, true);

		new Thread() {
			public void run() {
				signIn();
			}
		}.start();
	}

	/** Gets a request token and opens Flickr's authorize page in the WebView. */
	private void signIn() {
		try {
			// The flickr.url system property moves the whole flow, OAuth and REST alike, to
			// another base address.
			base = System.getProperty("flickr.url", "https://www.flickr.com/services/");
			consumer = new DefaultOAuthConsumer(apiKey, apiSecret);
			provider = new DefaultOAuthProvider(base + "oauth/request_token",
					base + "oauth/access_token", base + "oauth/authorize");

			// After this call the consumer holds the request token that retrieveAccessToken needs
			// later. perms=read asks Flickr for read access only.
			final String authUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL) + "&perms=read";
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					webview.loadUrl(authUrl);
				}
			});
		} catch (Exception e) {
			fail(e);
		}
	}

	private void loadPhotos(String verifier) {
		try {
			// Blocks on the network, which is why this runs on a worker thread. Afterwards the
			// consumer holds the access token used to sign the REST call.
			provider.retrieveAccessToken(consumer, verifier);
			L.d(TAG, "signed in as " + provider.getResponseParameters().getFirst("username"));

			// The method extra is appended after "flickr.people.", so "getPhotos" gives
			// flickr.people.getPhotos. user_id=me selects the signed-in user, and url_s and url_m
			// ask for the small and medium picture addresses.
			HttpURLConnection con = (HttpURLConnection) new URL(base + "rest/?method=flickr.people." + method
					+ "&user_id=me&extras=url_s,url_m&format=json&nojsoncallback=1").openConnection();
			// Signing adds the OAuth header, so it must happen before getInputStream opens the
			// connection.
			consumer.sign(con);
			// The \A delimiter makes the Scanner return the whole body as one token.
			JSONObject json = new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			if (!"ok".equals(json.getString("stat"))) {
				// An answer whose stat is not "ok" becomes an IOException carrying Flickr's
				// message, which fail shows in the toast.
				throw new IOException(json.optString("message"));
			}

			JSONArray photos = json.getJSONObject("photos").getJSONArray("photo");
			// The three lists stay index-aligned: title, thumbnail and medium URL of photo i. A
			// photo without url_s or url_m throws and fails the whole load. Thumbnails are
			// downloaded one after another on this thread.
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				titles.add(photo.optString("title"));
				thumbnails.add(NetUtils.downloadImage(photo.getString("url_s"), false, null, null));
				paths.add(photo.getString("url_m"));
			}

			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					// The adapter is attached only after the lists are complete, so the grid never
					// sees them change.
					gridview.setAdapter(new FlickrAdapter());
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							Intent intent = new Intent();
							// The tapped position indexes paths directly because the lists are
							// aligned with the grid.
							intent.putExtra("path", paths.get(position));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			});
		} catch (Exception e) {
			fail(e);
		}
	}

	private void fail(final Exception e) {
		e.printStackTrace();
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgress();
				Utils.showToastShort(FlickrOAuth.this, "Flickr error: " + e.getMessage());
				// fail always finishes the screen, whichever step broke.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private class FlickrAdapter extends BaseAdapter {
		public int getCount() {
			return paths.size();
		}

		public Object getItem(int position) {
			return paths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView != null ? convertView
					: LayoutInflater.from(FlickrOAuth.this).inflate(R.layout.flickr_adapter_item, parent, false);
			((ImageView) itemView.findViewById(R.id.flickr_picture)).setImageDrawable(thumbnails.get(position));
			((TextView) itemView.findViewById(R.id.flickr_pic_title)).setText(titles.get(position));
			return itemView;
		}
	}
}
