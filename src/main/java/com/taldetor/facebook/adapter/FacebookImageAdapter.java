/*
 * Feeds a list or grid of FacebookImage items, building each row view once and keeping it in an
 * array sized at construction and indexed by position. A row is built in one of three modes:
 * image-request rows fetch their picture through the Graph API, album-cover rows show a fixed
 * cover drawable with no download, and the remaining rows download from the item's URL. Downloads
 * run on ImageReceiver threads. Each thread wraps the target ImageView and decoded bitmap in an
 * ImageDisplayer and passes it to the ImageReceivedCallback; this adapter never sets the
 * downloaded bitmap itself.
 */
package com.taldetor.facebook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.util.Utils;
import com.taldetor.facebook.FacebookImage;
import com.taldetor.facebook.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public class FacebookImageAdapter extends BaseAdapter{

	private Context context;

	/**
	 * Items are appended with addItem, and getCount follows this list's size.
	 */
	public ArrayList<FacebookImage> imagesArray = new ArrayList<FacebookImage>();
	private boolean isAlbumCover;
	private boolean isRequestForImage;
	private ImageReceivedCallback imageRenderCallback;
	/**
	 * Positions must stay below the arraySize given to the constructor, since getView indexes this
	 * array with them.
	 */
	private View[] loaded;

	public FacebookImageAdapter(Context c, ImageReceivedCallback callback, boolean isAlbumCover, boolean isRequestForImage, int arraySize) {
			context = c;
			imageRenderCallback = callback;
			this.isAlbumCover = isAlbumCover;
			this.isRequestForImage = isRequestForImage;
			loaded = new View[arraySize];
	}
	public void addItem(FacebookImage item){
		imagesArray.add(item);
	}
	@Override
	public int getCount() {
		return imagesArray.size();
	}
	@Override
	public Object getItem(int position) {
		return imagesArray.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Utils.dumpMemory();
		// A position is built only on its first request; later calls return the cached view and
		// ignore convertView, so a download starts once per cached view.
		if(loaded[position] == null) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.fb_adapter_item, null);
			ViewHolder holder = new ViewHolder();
			holder.picture = ((ImageView) itemView.findViewById(R.id.friend_profile_picture));
			holder.text = ((TextView) itemView.findViewById(R.id.facebook_pic_name));
			holder.picture.setImageBitmap(null);
			FacebookImage fbImage = imagesArray.get(position);

			if(isRequestForImage) {
				holder.text.setVisibility(View.VISIBLE);
				String itemTitle = fbImage.getImageTitle();
				// Image-request titles are cut to 20 characters with no ellipsis, e.g. a
				// 25-character title shows its first 20.
				if(!itemTitle.equals("") && (itemTitle.length() > 20)){
					itemTitle = itemTitle.substring(0, 20);
				}
				holder.text.setText(itemTitle);
				holder.picture.setImageResource(R.drawable.loading);
				// The thread starts itself in its constructor, so no reference needs to be kept
				// here.
				new ImageReceiver(fbImage, imageRenderCallback, holder.picture, true);
			} else {

				if (isAlbumCover) {
					ImageView imageBorder = ((ImageView) itemView.findViewById(R.id.border));
					imageBorder.setVisibility(View.GONE);
					holder.text.setVisibility(View.VISIBLE);
					String itemTitle = fbImage.getImageTitle();
					// A 25-character album title becomes its first 20 characters plus "...", 23 in
					// all.
					if (itemTitle.length() > 20)
						itemTitle = itemTitle.substring(0, 20) + "...";
					holder.text.setText(itemTitle);
					holder.picture.setImageResource(R.drawable.fb_album_cover);
				} else {
					// The loading drawable is decoded into a new bitmap for each such row, while
					// the image-request branch sets the resource directly.
					Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
					holder.picture.setImageBitmap(b);
					new ImageReceiver(fbImage, imageRenderCallback, holder.picture, false);
				}
			}
			loaded[position] = itemView;
			// keep at most 50 inflated views cached; drop the oldest one
			if(position-50 >= 0){
				Log.d("Adapter.clear cache at pos:", "" + (position-50));
				loaded[position-50] = null;
				Runtime.getRuntime().gc();
			}
		}

		return loaded[position];
	}
	static class ViewHolder {
		ImageView picture;
		TextView text;
	}
	/**
	 * Calls start() in its own constructor, so creating one begins the download at once.
	 */
	public class ImageReceiver extends Thread {
		FacebookImage image;
		ImageReceivedCallback callback;
		ImageView view;
		View convertView;
		int position;
		boolean isRequestForImage;

		public ImageReceiver(FacebookImage fbImage, ImageReceivedCallback callback, ImageView view, boolean isRequestForImage) {

			this.image = fbImage;
			this.callback = callback;
			this.view = view;
			this.isRequestForImage = isRequestForImage;

			start();
		}
		@Override
		public void run() {
			try
			{
				HttpURLConnection con;
				if(isRequestForImage) {
					// The item id is first sent to the Graph API for its picture field, and the
					// URL in that reply is what gets downloaded.
					final String graphPath = image.getImageId() + "?fields=picture";
					final String response = Util.openUrl(System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + graphPath, "GET", null);
					String friendPicture = Util.parseJson(response).getString("picture");
					URL url = new URL(friendPicture);
					con = (HttpURLConnection) url.openConnection();
					con.connect();
					ImageDisplayer imgDisplayer = new ImageDisplayer(view, BitmapFactory.decodeStream(con.getInputStream()));
					// The callback runs on this worker thread, not on the UI thread.
					callback.onImageReceived(imgDisplayer);
					con.disconnect();
				} else {
		    		URL url = new URL(image.getImageUrl());
		            con = (HttpURLConnection) url.openConnection();
		    		con.connect();
		    		ImageDisplayer imgDisplayer = new ImageDisplayer(view, BitmapFactory.decodeStream(con.getInputStream()));
		    		callback.onImageReceived(imgDisplayer);
		    		con.disconnect();
				}
	    	}
		    catch (IOException e) {
				// On any failure the stack trace is printed, the callback is never called and the
				// row keeps its loading image.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
	    }
	}
}
