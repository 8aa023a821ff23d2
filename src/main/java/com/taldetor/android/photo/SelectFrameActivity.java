/*
 * Shows every icon of Frame.frame_icons in a grid and turns a tap into a frame choice. Built-in
 * positions go straight to frameSelected; later positions first download their frame image on a
 * worker thread into Frame.downloadedBitmap. frameSelected stores the choice, then either opens
 * FrameActivity at once or, when FirstActivity.imageType says the photo comes from the camera,
 * asks the camera first and opens the editor from onActivityResult.
 */
package com.taldetor.android.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldetor.android.L;
import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.photo.frame.Frame;
import com.taldetor.android.photo.funnycams.FirstActivity;
import com.taldetor.android.util.NetUtils;
import com.taldetor.android.util.PhotoUtils;
import com.taldetor.android.util.Utils;

import java.io.InputStream;

/**
 * Frame chooser: a grid of all frame icons. The first Frame.frames.length icons are built-in frames;
 * the rest are downloaded from the maker's server before the editor opens. In the camera flow the
 * camera is asked for the photo once a frame is chosen.
 */
public class SelectFrameActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Kept in fields because in the camera flow the editor opens only after the camera returns.
	 */
	private int frameId = 0;
	private int downFrameId = 0;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_frame_layout);

		GridView frameGrid = (GridView) findViewById(R.id.frameGrid);
		frameGrid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return Frame.frame_icons.length;
			}

			public Object getItem(int position) {
				return Frame.frame_icons[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled ImageView when the grid passes one.
				ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(SelectFrameActivity.this);
				imageView.setImageResource(Frame.frame_icons[position]);
				return imageView;
			}
		});
		frameGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < Frame.frames.length) {
			frameSelected(position, 0);
		} else {
			// Positions past the built-in frames are 0-based download indexes. For example, with
			// 10 built-in frames, position 12 gives index 2.
			downloadFrame(position - Frame.frames.length);
		}
	}

	/** Fetches downloadable frame number index (0-based in Frame.down_frame_type) off the UI thread. */
	private void downloadFrame(final int index) {
		// Files on the server are numbered from 1, so index 2 fetches frames/down_image_3.png.
		final String url = System.getProperty("maker.url", "http://frames.example/android/") + "frames/down_image_" + (index + 1) + ".png";
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_downloading), true, true);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream is = NetUtils.fetch(url);
					// decodeStream yields null for data it cannot decode; that case is handled
					// below like a failed download.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					L.d("frame download failed: " + url + " " + e);
				}
				final Bitmap frame = bitmap;
				runOnUiThread(new Runnable() {
					public void run() {
						// The user may already have cancelled the dialog.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (frame == null) {
							Utils.showToastShort(SelectFrameActivity.this, getString(R.string.msg_error_downloading));
							return;
						}
						// The downloaded image is handed over through a static field, and frameId
						// -1 marks that no built-in frame is used.
						Frame.downloadedBitmap = frame;
						frameSelected(-1, index);
					}
				});
			}
		}.start();
	}

	private void frameSelected(int frame_id, int down_frame_id) {
		frameId = frame_id;
		downFrameId = down_frame_id;
		if (FirstActivity.imageType == FirstActivity.IMAGE_FROM_CAMERA) {
			takePhoto();
		} else {
			openFrameEditor();
		}
	}

	/** The camera app stores the photo and answers with its Uri. */
	private void takePhoto() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or a result without data, opens nothing.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
			// FrameView reads the photo's orientation from its file through PhotoContext.
			PhotoContext.getContext().setOriginalImagePath(PhotoUtils.getRealPathFromAlbumPic(this, data));
			openFrameEditor();
		}
	}

	private void openFrameEditor() {
		Intent intent = new Intent(this, FrameActivity.class);
		intent.putExtra("frameId", frameId);
		intent.putExtra("downFrameId", downFrameId);
		startActivity(intent);
	}
}
