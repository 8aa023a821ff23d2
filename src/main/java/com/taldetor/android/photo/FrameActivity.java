/*
 * Drives a FrameView from the editor's controls. The zoom bar and rotate buttons act on it
 * directly. The effects dialog goes through selectEffect, which records the effect for undo, puts
 * its seek bar into seek_panel and applies it; after that, every bar move calls applyEffect. Undo
 * reverts only the most recent entry of appliedEffects, and choosing the original clears them all.
 * The preview state lives in a static flag read by FrameView, so onCreate, onDestroy and the back
 * key keep it in step with the hidden controls.
 */
package com.taldetor.android.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.photo.view.FrameView;
import com.taldetor.android.util.Utils;

import java.util.ArrayList;

/**
 * The frame editor: the photo under the chosen frame (a FrameView), with zoom, rotate, the effects of
 * R.array.dialog_frame_effects, undo of the last effects, a preview without the controls, and save.
 */
public class FrameActivity extends Activity implements View.OnClickListener {

	/** True while the preview shows; FrameView ignores touches meanwhile. */
	public static boolean isOpenPreviewDialog = false;

	// Index in R.array.dialog_frame_effects -> FrameView.revertEffect code (0 = none to revert)
	private static final int EFFECT_CODES[] = {5, 6, 7, 2, 3, 4, 1, 8, 0};
	/**
	 * Indexes in R.array.dialog_frame_effects of the two entries without a seek bar. The array's
	 * order must match EFFECT_CODES and the cases in selectEffect and applyEffect.
	 */
	private static final int EFFECT_SEPIA = 7;
	private static final int EFFECT_ORIGINAL = 8;

	private FrameView frameView = null;
	private ViewGroup seekPanel = null;
	private View effectMenu = null;
	private TextView effectText = null;
	private View undoButton = null;
	// revertEffect codes of the applied effects, the last applied at the end
	private ArrayList<Integer> appliedEffects = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout);
		// The flag is static, so an earlier editor's value must not carry into this one.
		isOpenPreviewDialog = false;

		int frameId = getIntent().getIntExtra("frameId", 0);
		int downFrameId = getIntent().getIntExtra("downFrameId", 0);
		frameView = new FrameView(this, frameId, downFrameId);
		ViewGroup framePanel = (ViewGroup) findViewById(R.id.framePanelId);
		framePanel.addView(frameView);
		// FrameView declines touches during the preview, so they reach the panel, which ends it.
		framePanel.setOnClickListener(this);

		seekPanel = (ViewGroup) findViewById(R.id.seek_panel_id);
		effectText = (TextView) findViewById(R.id.effect_text_id);
		undoButton = findViewById(R.id.button_undo_id);
		undoButton.setEnabled(false);
		undoButton.setOnClickListener(this);
		findViewById(R.id.button_effects_id).setOnClickListener(this);
		findViewById(R.id.button_preview_id).setOnClickListener(this);
		findViewById(R.id.button_save_id).setOnClickListener(this);
		// undoButtonId and reduButtonId are the rotate buttons, not to be confused with
		// button_undo_id, which undoes effects.
		findViewById(R.id.undoButtonId).setOnClickListener(this);
		findViewById(R.id.reduButtonId).setOnClickListener(this);

		SeekBar zoom = (SeekBar) findViewById(R.id.seekZoomId);
		zoom.setMax(100);
		// The bar starts at FrameView's stored zoom so the slider and the picture agree.
		zoom.setProgress(frameView.getZoomProgress());
		zoom.setOnSeekBarChangeListener(new SeekListener() {
			void change(int value) {
				frameView.setZoomProgress(value);
				frameView.zoom(value);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_effects_id) {
			new AlertDialog.Builder(this).setTitle(R.string.title_select_effect)
					.setItems(R.array.dialog_frame_effects, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectEffect(which);
						}
					}).show();
		} else if (id == R.id.button_undo_id) {
			if (!appliedEffects.isEmpty()) {
				// The last entry is the most recently applied effect; with an empty list nothing
				// is reverted.
				frameView.revertEffect(appliedEffects.remove(appliedEffects.size() - 1));
			}
			// Removes any effect bar and refreshes whether undo is enabled.
			showEffectMenu(0, null);
		} else if (id == R.id.button_preview_id) {
			setPreview(true);
		} else if (id == R.id.framePanelId) {
			setPreview(false);
		} else if (id == R.id.button_save_id) {
			frameView.save();
			Utils.showToastShort(this, getString(R.string.msg_text_pic_saved) + " " + PhotoContext.getContext().getRecentImagePath());
		} else if (id == R.id.undoButtonId) {
			frameView.rotate(FrameView.ROTATE_UNDO);
		} else if (id == R.id.reduButtonId) {
			frameView.rotate(FrameView.ROTATE_REDO);
		}
	}

	/** Applies effect number which of R.array.dialog_frame_effects and shows its control. */
	private void selectEffect(final int which) {
		String name = getResources().getStringArray(R.array.dialog_frame_effects)[which];
		if (which == EFFECT_ORIGINAL) {
			frameView.original();
			appliedEffects.clear();
			showEffectMenu(0, null);
			return;
		}
		// remove(Object) is needed here, not remove(int): it drops an earlier entry for the same
		// effect, so reapplying moves it to the end. Example: which 3 maps to code 2, so [2, 5]
		// becomes [5] and then [5, 2], and undo then reverts 2 first.
		appliedEffects.remove(Integer.valueOf(EFFECT_CODES[which]));
		appliedEffects.add(EFFECT_CODES[which]);
		if (which == EFFECT_SEPIA) {
			// Sepia has no strength setting, so no bar is shown.
			frameView.sepiaTone();
			showEffectMenu(0, name);
			return;
		}
		int layout, seekId, max, progress;
		switch (which) {
		case 0:
			layout = R.layout.top_menu_saturation;
			seekId = R.id.seekSaturationId;
			max = 100;
			progress = frameView.getSaturationProgress();
			break;
		case 1:
			layout = R.layout.top_menu_brightness;
			seekId = R.id.seekBrightnessId;
			max = 200;
			progress = frameView.getBrightnessProgress();
			break;
		case 2:
			layout = R.layout.top_menu_contrast;
			seekId = R.id.seekContrastId;
			max = 100;
			progress = frameView.getContrastProgress();
			break;
		case 3:
			layout = R.layout.top_menu_hue;
			seekId = R.id.seekHueId;
			max = 360;
			progress = frameView.getHueProgress();
			break;
		case 6:
			layout = R.layout.top_menu_black_and_white;
			seekId = R.id.seekBlackAndWhiteId;
			max = 255;
			progress = frameView.getBlackAndWhiteProgress();
			break;
		default: // invert and colorize
			layout = R.layout.top_menu_invert;
			seekId = R.id.seekInvertId;
			max = 255;
			progress = frameView.getInvertProgress();
			break;
		}
		showEffectMenu(layout, name);
		// effectMenu was just inflated by showEffectMenu, so the bar is looked up in it.
		SeekBar seek = (SeekBar) effectMenu.findViewById(seekId);
		seek.setMax(max);
		// The progress is set before the listener is attached, so this call triggers no change.
		seek.setProgress(progress);
		// Applying at once makes the picture match the bar as soon as the effect is picked.
		applyEffect(which, progress);
		seek.setOnSeekBarChangeListener(new SeekListener() {
			void change(int value) {
				applyEffect(which, value);
			}
		});
	}

	private void applyEffect(int which, int value) {
		switch (which) {
		case 0:
			frameView.setSaturationProgress(value);
			frameView.saturation(value);
			break;
		case 1:
			frameView.setBrightnessProgress(value);
			frameView.brightness(value);
			break;
		case 2:
			frameView.setContrastProgress(value);
			frameView.contrast(value);
			break;
		case 3:
			frameView.setHueProgress(value);
			frameView.hue(value);
			break;
		case 4:
		case 5:
			frameView.setInvertProgress(value);
			// Cases 4 and 5 share one progress value and call invert with a flag that tells them
			// apart.
			frameView.invert(value, which == 4);
			break;
		case 6:
			frameView.setBlackAndWhiteProgress(value);
			frameView.blackAndWhite(value);
			break;
		}
	}

	/** Puts the control of the chosen effect (a top_menu_* layout, 0 = none) under the zoom and rotate tools. */
	private void showEffectMenu(int layout, String name) {
		// Only one effect bar is shown at a time, so the previous one is removed first.
		if (effectMenu != null) {
			seekPanel.removeView(effectMenu);
			effectMenu = null;
		}
		if (layout != 0) {
			effectMenu = getLayoutInflater().inflate(layout, seekPanel, false);
			seekPanel.addView(effectMenu);
		}
		effectText.setText(name == null ? "" : name);
		// Undo is enabled exactly while some effect is recorded.
		undoButton.setEnabled(!appliedEffects.isEmpty());
	}

	/** The preview shows the photo in its frame without the controls. */
	private void setPreview(boolean open) {
		isOpenPreviewDialog = open;
		int visibility = open ? View.GONE : View.VISIBLE;
		// Both the seek panel and the container holding the undo button are hidden during the
		// preview.
		seekPanel.setVisibility(visibility);
		((View) undoButton.getParent()).setVisibility(visibility);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during the preview only ends the preview.
		if (keyCode == KeyEvent.KEYCODE_BACK && isOpenPreviewDialog) {
			setPreview(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset so that no later screen reads a stale preview state.
		isOpenPreviewDialog = false;
		frameView.clearBitmaps();
	}

	private abstract static class SeekListener implements SeekBar.OnSeekBarChangeListener {
		abstract void change(int value);

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Fires for programmatic changes too, since fromUser is ignored.
			change(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
