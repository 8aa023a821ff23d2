/*
 * Shows a user photo under a decorative frame and saves the two combined as a PNG. The user can
 * drag, zoom, rotate and color-filter the photo; the frame stays fixed on top. The constructor
 * loads the photo and the frame and fits each one to the screen minus a bottom strip. The effect
 * setters store 4x5 color matrices, which `getColorMatrix` chains into the shared `paint`. Zoom,
 * rotation and touch update `xpos`, `ypos`, `currentWidth`, `currentHeight` and `onDrawRect`,
 * which `onDraw` reads. `save` maps that screen layout back to the frame's own pixels by dividing
 * by `frameScaleFactor`.
 */
package com.taldetor.android.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.taldetor.android.L;
import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.SinContext;
import com.taldetor.android.photo.FrameActivity;
import com.taldetor.android.photo.frame.Frame;
import com.taldetor.android.photo.funnycams.FirstActivity;
import com.taldetor.android.util.PhotoUtils;
import com.taldetor.android.util.Utils;

import dalvik.system.VMRuntime;

import java.io.File;

public class FrameView extends View {

	public static final int ROTATE_UNDO = 1;
	public static final int ROTATE_REDO = 2;
	/**
	 * Rotation in degrees passed to the photo loader. It is static, so it is shared by every
	 * instance and keeps its value between views; `initOrigBitmap` only changes it while it is
	 * still 0.
	 */
	public static int imageDegree =  0;
	
	private Bitmap imageBitmap = null;
	private Bitmap frameBitmap = null;

	/**
	 * Pixels held back from the bottom of the screen when fitting both the photo and the frame.
	 */
	private int offset = 50;

	/**
	 * Top-left corner of the photo on screen. Drag and zoom move it, and `onDraw` rotates the
	 * photo around the centre it defines.
	 */
	int xpos = 0;
	int ypos = 0;

	int currentWidth = 0;
	int currentHeight = 0;

	/**
	 * Photo size at zoom 1; `initData` multiplies it by `scale` to get `currentWidth` and
	 * `currentHeight`.
	 */
	int scaledWidth = 0;
	int scaledHeight = 0;

	int origWidth = 0;
	int origHeight = 0;

	/**
	 * Gap between the finger and the photo's top-left corner, recorded on touch-down so dragging
	 * does not make the photo jump.
	 */
	int offsetX = 0;
	int offsetY = 0;

	private float imageScaleFactor = 1.0f;

	private Rect onDrawRect = new Rect();

	private float scale = 1.0f;

	/**
	 * Each rotate step turns the photo by `rotateFactor` degrees, so a `rotateCount` of 3 gives 30
	 * degrees.
	 */
	private int rotateFactor = 10;
	private int rotateCount = 0;
	
	private float saturation = 1.0f;
	/**
	 * A null matrix means that effect is off; `getColorMatrix` skips it.
	 */
	private float[] brightness = null;
	private float[] contrast = null;
	private float[] blackAndWhite = null;
	private float[] hue = null;
	private float[] invert = null;
	private float[] colorize = null;
	private float[] sepia = null;

	/**
	 * The progress values are only stored and returned here, so a UI can restore its sliders;
	 * drawing never reads them.
	 */
	private int zoomProgress = 50;
	private int saturationProgress = 50;
	private int brightnessProgress = 100;
	private int contrastProgress = 50;
	private int blackAndWhiteProgress = 120;
	private int hueProgress = 120;
	private int invertProgress = 120;
	private int blurProgress = 50;

	private int mainColors[] = null;

	private int frameId = 0;
	private int downFrameId = 0;
	
	private Paint paint = new Paint();

	private int xposFrame = 0;
	private int yposFrame = 0;

	private int scaledFrameWidth = 0;
	private int scaledFrameHeight = 0;

	/**
	 * Screen pixels per frame pixel. `save` divides by it to turn screen coordinates into
	 * frame-bitmap coordinates.
	 */
	private float frameScaleFactor = 0;
	
	private int frameOrigWidth = 0;
	private int frameOrigHeight = 0;
	
	private Rect frameRect = new Rect();

	private final int MAX_ZOOM = 5;
	
	public FrameView(Context context,int frame_id,int down_frame_id) {
		super(context);
		try{
			// `frameId` and `downFrameId` must be set before both init calls, because each one
			// uses them to look up the frame type.
			int screenWidth = SinContext.getContext(null).getScreenWidth();
			int screenHeight = SinContext.getContext(null).getScreenHeight();

			frameId = frame_id ;
			downFrameId = down_frame_id;
			
			initOrigBitmap(Frame.LANDSCAPE_IMAGE_WIDTH, Frame.LANDSCAPE_IMAGE_HEIGHT);
			initFrameProperties();
			
			origWidth = imageBitmap.getWidth();
			origHeight = imageBitmap.getHeight();
			
			// Fits the photo inside the screen minus `offset` without changing its aspect ratio.
			// Example: screen 480x800, photo 640x480 gives min(0.75, 750/480 = 1.5625) = 0.75, so
			// the photo is 480x360 at xpos 0 and ypos (750 - 360) / 2 = 195.
			imageScaleFactor = Math.min((float) screenWidth / origWidth, (float) (screenHeight - offset) / origHeight);
			scaledWidth = (int) (origWidth * imageScaleFactor);
			scaledHeight = (int) (origHeight * imageScaleFactor);

			currentWidth = scaledWidth;
			currentHeight = scaledHeight;

			xpos = (screenWidth - scaledWidth) / 2;
			ypos = (screenHeight - offset - scaledHeight) / 2;

			onDrawRect.set(xpos, ypos, currentWidth + xpos, currentHeight + ypos);

			// The first and last entries are equal, so sweeping `interpColor` from 0 to 1 ends on
			// the colour it started with.
			mainColors = new int[]{
					0xFFFF0000,
					0xFFFF00FF,
					0xFF0000FF,
					0xFF00FFFF,
					0xFF00FF00,
					0xFFFFFF00,
					0xFFFF0000
			};
		}
		catch(Exception e){
			  // If the photo failed to load, `imageBitmap` is null and `getWidth` throws, so
			  // control lands here. The context must be a `FrameActivity` for the finish call.
			  e.printStackTrace();
			  Utils.showToastShort(context, context.getResources().getString(R.string.msg_faild));
			  ((FrameActivity)context).finish();
		}
	}

	/**
	 * Loads the frame, either from resources through `frameId` or from the static downloaded
	 * bitmap when `frameId` is -1. It then fits the frame to the screen the same way as the photo
	 * and centres it in `frameRect`.
	 */
	public void initFrameProperties(){
		Bitmap tmpFrameBitmap = null ;
		
		if(frameBitmap == null)
        {
			if(frameId != -1)
				tmpFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), Frame.frames[frameId]);
			else
				tmpFrameBitmap = Frame.downloadedBitmap;
        }
		
		Matrix m = new Matrix();
		m.postRotate(90);
		
		int frameType = 0;
        if(frameId != -1)
    		frameType = Frame.frame_type[frameId];
        else
    		frameType = Frame.down_frame_type[downFrameId];

        // Type 0 frames are rotated 90 degrees into a new bitmap and the decoded source is
        // recycled. Any other type is used as is.
        if(frameType == 0){
		frameBitmap = Bitmap.createBitmap(tmpFrameBitmap , 0, 0, tmpFrameBitmap.getWidth(), tmpFrameBitmap.getHeight(), m, true);   
 		tmpFrameBitmap.recycle();
        }
        else{
        	frameBitmap = tmpFrameBitmap ;
        }
		
		frameOrigWidth = frameBitmap.getWidth();
		frameOrigHeight = frameBitmap.getHeight();

		frameScaleFactor = Math.min((float) SinContext.getContext(null).getScreenWidth() / frameOrigWidth, (float) (SinContext.getContext(null).getScreenHeight() - offset) / frameOrigHeight);		
		scaledFrameWidth = (int) (frameOrigWidth * frameScaleFactor);
		scaledFrameHeight = (int) (frameOrigHeight * frameScaleFactor);

		xposFrame = (SinContext.getContext(null).getScreenWidth() - scaledFrameWidth) / 2;
		yposFrame = (SinContext.getContext(null).getScreenHeight() - offset - scaledFrameHeight) / 2;

		frameRect.set(xposFrame, yposFrame, scaledFrameWidth + xposFrame, scaledFrameHeight + yposFrame);		
	}
	
	/**
	 * Loads the photo from the stored original path, scaled to `w` x `h` and rotated by
	 * `imageDegree`. An exception is only printed, which leaves `imageBitmap` null.
	 */
	private void initOrigBitmap(int w , int h) {
		
		int frameType = 0;
        if(frameId != -1)
    		frameType = Frame.frame_type[frameId];
        else
    		frameType = Frame.down_frame_type[downFrameId];
    		
		System.out.println("PhotoContext.getContext().getImageOrientation()==="+PhotoContext.getContext().getImageOrientation());
		int degree = PhotoContext.getContext().getImageOrientation();
		
		// For camera photos shown in a type 0 frame, the rotation is the image orientation plus
		// 90. This is only applied while `imageDegree` is still 0.
		if(imageDegree == 0 && frameType == 0 && FirstActivity.imageType == FirstActivity.IMAGE_FROM_CAMERA)
			imageDegree = degree+90;

		if(imageBitmap == null)
	    {
		
			try {
				imageBitmap = PhotoUtils.getScaledBitmapFromRealPath(PhotoContext.getContext().getOriginalImagePath(), w , h , imageDegree);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Rebuilds the filter from every active effect and redraws. Each effect setter ends here.
	 */
	private void initPaint() {

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(getColorMatrix());
		paint.setColorFilter(filter);
		
		invalidate();
	}

	/**
	 * Starts from the saturation matrix and chains each non-null effect in array order.
	 * `setConcat(cm, effect)` makes the effect act on the pixel before what is already in `cm`. So
	 * `blackAndWhite`, last in the array, acts first, and saturation acts last.
	 */
	private ColorMatrix getColorMatrix() {
		
        ColorMatrix cm = new ColorMatrix();
        
        float[][] effects = {brightness,hue,invert,colorize,contrast,sepia,blackAndWhite};
        
        cm.setSaturation(saturation);
        
        for(int i = 0 ;i < effects.length ;i++)
            {
                if(effects[i] != null){
                    ColorMatrix effectMatrix = new ColorMatrix();
                    effectMatrix.set(effects[i]);

                    cm.setConcat(cm, effectMatrix);
                }
            }
        
        return cm;
    
	}
	
	public void zoom(int value) {

		// A value of 0 is ignored. Above 50, the scale runs linearly from 1 up to 1 + `MAX_ZOOM`:
		// 75 gives 25 * 5 / 50 + 1 = 3.5, and 100 gives 6. Below 50, it shrinks linearly: 25 gives
		// 0.5.
		if (value != 0) {
			if (value >= 50) {
				scale = (value - 50) * MAX_ZOOM / 50.f + 1;
			}
			if (value < 50) {
				scale = 1 - (50 - value) / 50.f;
			}

			initData();
			invalidate();
		}
	}
	
	public void saturation(int value) {
		// -1 keeps the current saturation but still re-applies the filter. Otherwise 50 maps to 1,
		// 75 to 1.5 and 0 to 0, which is greyscale.
		if (value != -1) {
			if (value >= 50) {
				saturation = (value - 50) / 50.f + 1;
			}
			if (value < 50) {
				saturation = 1 - (50 - value) / 50.f;
			}
		}
		initPaint();
	}

	public void brightness(int value) {
		if (value != -1) {
			// 100 is neutral. For example, 150 adds 50 to each of red, green and blue, and alpha
			// is left as is.
			float val = value - 100;

			brightness = new float[]{
				1, 0, 0, 0, val,
				0, 1, 0, 0, val,
				0, 0, 1, 0, val,
				0, 0, 0, 1, 0
			};

		}
		initPaint();
	}
	
	public void sepiaTone() {
		
		sepia = new float[]{
				0.14f, 0.45f, 0.05f, 0, 0,
				0.12f, 0.39f, 0.04f, 0, 0,
				0.08f, 0.28f, 0.03f, 0, 0,
				0, 0, 0, 1, 0
		};
		
		initPaint();
	}
	
	/**
	 * The `value` argument is copied into every RGB weight, so each output channel gets the same
	 * weighted sum of the three inputs.
	 */
	public void blackAndWhite(int value) {

		float val = -30 << 10;

		blackAndWhite = new float[]{
			value, value, value, 0, val,
			value, value, value, 0, val,
			value, value, value, 0, val,
			0, 0, 0, 1, 0
		};
		initPaint();
	}
	
	public void contrast(int value) {

		float contrast = 0.6f;

		// -1 leaves the previous contrast matrix in place. Otherwise each RGB channel is scaled by
		// a factor: 75 gives 1.5 and 25 gives 0.5.
		if (value != -1) {
			if (value >= 50) {
				contrast = 1 + (value - 50) / 50.f;
			}
			if (value < 50) {
				contrast = 1 - (50 - value) / 50.f;
			}
			this.contrast = new float[]{
					contrast, 0, 0, 0, 0,
					0, contrast, 0, 0, 0,
					0, 0, contrast, 0, 0,
					0, 0, 0, 1, 0
			};
		}

		initPaint();
	}
	
	/**
	 * `value` runs from 0 to 255 and picks a colour from `mainColors`, split into ARGB. `isinvert`
	 * chooses which matrix is written, so an inverted and a colorized matrix can both be active.
	 */
	public void invert(int value,boolean isinvert) {

		float fVal = value / 255.0f ;

		int color = interpColor(mainColors, fVal);
		int    A = (color >> 24) & 0xFF;
		int    R = (color >> 16) & 0xFF;
		int    G = (color >>  8) & 0xFF;
		int    B = (color >>  0) & 0xFF;

		float c = 1.0f;
		// The bottom row builds output alpha from the input RGB, weighted by the chosen colour's
		// alpha.
		float m = (A / 255.f) * (isinvert?(-0.001f):0.333333f);
		float ac = A * (isinvert?(1.0f):0.0f);

		// With `isinvert` the diagonal is -1, so each channel becomes colour component minus
		// input. Without it the diagonal stays 1 and the component is added as an offset.
		if(isinvert)
			c = -1.0f;

		if(isinvert)
			invert = new float[]{
					c, 0, 0, 0, R,
					0, c, 0, 0, G,
					0, 0, c, 0, B,
					m, m, m, 0, ac
			};
		else
			colorize = new float[]{
					c, 0, 0, 0,R,
					0, c, 0, 0,G,
					0, 0, c, 0,B,
					m, m, m, 0,ac
			};
		
		initPaint();
	}
	
	public void hue(int value) {
		
		float deg = value;
		// Turns degrees into radians, then builds a rotation around the grey axis using the
		// luminance weights below.
		float radians = (float)(3.14159 * deg / 180) ;
        float cosVal = (float) Math.cos(radians);
        float sinVal = (float) Math.sin(radians);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        
		hue = new float[]{
				lumR + cosVal * (1 - lumR) + sinVal * ( -lumR), lumG + cosVal * ( -lumG) + sinVal * ( -lumG), lumB + cosVal * ( -lumB) + sinVal * (1 - lumB), 0, 0, 
				(float) (lumR + cosVal * ( -lumR) + sinVal * 0.143), (float) (lumG + cosVal * (1 - lumG) + sinVal * 0.14), (float) (lumB + cosVal * ( -lumB) + sinVal * ( -0.283)), 0, 0, 
				lumR + cosVal * ( -lumR) + sinVal * ( -(1-lumR)), lumG + cosVal * ( -lumG) + sinVal * lumG          , lumB + cosVal * (1 - lumB)   + sinVal * lumB, 0, 0, 
				0, 0, 0, 1, 0, 
				0, 0, 0, 0, 1
		};
		
		initPaint();
	}
	
	/**
	 * Switches off every effect and resets saturation to 1. The paint is cleared, then given a
	 * neutral filter.
	 */
	public void original() {
		saturation = 1.0f ;
		brightness = null;
		contrast = null;
		blackAndWhite = null;
		hue = null;
		invert = null;
		colorize =null ;
		sepia = null;
		paint.reset();
		initPaint();
	}

	/**
	 * Each redo adds one step and each undo removes one. Any other value just recentres and
	 * redraws.
	 */
	public void rotate(int value) {
		if (value == ROTATE_REDO) {
			rotateCount++;
		}
		if (value == ROTATE_UNDO) {
			rotateCount--;
		}
		initData();
		invalidate();
	}	
	
	 /**
	  * Resizes the photo for the current `scale` while keeping its centre fixed. Example: growing
	  * from 480 to 960 wide moves `xpos` by (480 - 960) / 2 = -240.
	  */
	 private void initData() {

		int oldW = this.currentWidth ;
		int oldH = this.currentHeight ;

		currentWidth = (int) (scaledWidth * scale);
		currentHeight = (int) (scaledHeight * scale);

		xpos += (oldW - currentWidth) / 2;
		ypos += (oldH - currentHeight) / 2;

		onDrawRect.set(xpos, ypos, currentWidth + xpos, currentHeight + ypos);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		float cx = xpos + currentWidth / 2;
		float cy = ypos + currentHeight / 2;

		// Only the photo is rotated, around its own centre. The restore before drawing the frame
		// keeps the frame upright on top.
		canvas.rotate(rotateCount * rotateFactor, cx, cy);
		if (imageBitmap != null) {
			canvas.drawBitmap(imageBitmap, null, onDrawRect, paint);
		}
		canvas.restore();
		if (frameBitmap != null) {
			canvas.drawBitmap(frameBitmap, null, frameRect, null);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returns false while the preview dialog is open, so no drag starts.
		if(FrameActivity.isOpenPreviewDialog)
			return false;
		
		int action = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			offsetX = x - xpos;
			offsetY = y - ypos;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			xpos = x - offsetX;
			ypos = y - offsetY;
			onDrawRect.set(xpos, ypos, currentWidth + xpos, currentHeight + ypos);
			invalidate();
		}

		// Returning true claims the gesture, which keeps the move events coming to this view.
		return true;
	}

	public void save() {
		boolean canvasSaved = false;
		
		// The output is as large as the frame bitmap itself, not the screen. Positions are made
		// relative to the frame's on-screen corner and then divided by `frameScaleFactor`.
		// Example: factor 0.75 with `ypos` = `yposFrame` = 195 gives `imgY` 0, and a 480-wide
		// photo becomes 640.
		Bitmap saveBitmap = Bitmap.createBitmap(frameOrigWidth, frameOrigHeight, Bitmap.Config.ARGB_8888);
		Canvas savedCanvas = new Canvas(saveBitmap);
		Bitmap savedImageBitmap = null;
		int imgX = xpos;
		int imgY = ypos;
		
		int i_scaledWidth = (int) (currentWidth / frameScaleFactor);
		int i_scaledHeight = (int) (currentHeight / frameScaleFactor);

		if(xposFrame != 0)
			imgX = imgX - xposFrame;
			
		if(yposFrame != 0)
			imgY = imgY - yposFrame;

		imgX = (int) (imgX / frameScaleFactor);
		imgY = (int) (imgY / frameScaleFactor);
		
		try{
			savedImageBitmap = PhotoUtils.scale(imageBitmap, i_scaledWidth, i_scaledHeight);
		}catch(OutOfMemoryError e1){
			// The full-size copy is drawn through a canvas scaled about the photo's top-left
			// corner. canvasSaved records that save() was already called, so exactly one save
			// matches the restore below.
			e1.printStackTrace();
			
			// Fall back to drawing the unscaled copy through a scaled canvas
			savedImageBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// The ratio of the target size to the photo's full size. Drawing the unscaled copy
			// through it gives the same on-frame size as a scaled copy would.
			float scale = Math.min((float) i_scaledWidth / origWidth, (float) i_scaledHeight / origHeight);
			canvasSaved = true;
			savedCanvas.save();
			savedCanvas.scale(scale, scale, imgX, imgY);
		}
		
		float cx = imgX + i_scaledWidth / 2;
		float cy = imgY + i_scaledHeight / 2;

		if(!canvasSaved)
			savedCanvas.save();
		savedCanvas.rotate(rotateCount * rotateFactor, cx, cy);
		// Drawn with `paint`, so the saved photo carries the same color effects as the screen.
		savedCanvas.drawBitmap(savedImageBitmap, imgX, imgY, paint);
		
		savedImageBitmap.recycle();
		savedCanvas.restore();
		
		// The frame is drawn unscaled at the origin after the restore, so it covers the photo
		// without being rotated.
		savedCanvas.drawBitmap(frameBitmap, 0, 0, null);
		// The file is named after the current time in milliseconds. Its path is stored as the most
		// recent image.
		File workingFile= PhotoUtils.saveBitmapToSdCard(getResources().getString(R.string.resent_dir) , "" + System.currentTimeMillis() , saveBitmap ,getContext() , Bitmap.CompressFormat.PNG , false);
		String path = workingFile.getAbsolutePath();
		PhotoContext.getContext().setRecentImagePath(path);
		saveBitmap.recycle();
	}
	
    /**
     * Blends linearly between neighbouring entries. With 7 colours, `unit` 0.25 gives p = 1.5, so
     * i = 1 with fraction 0.5, halfway between `colors[1]` and `colors[2]`. Values at or below 0,
     * or at or above 1, return the end entries.
     */
    private int interpColor(int colors[], float unit)  
    {  
        if (unit <= 0)  
        {  
            return colors[0];  
        }  
        if (unit >= 1)  
        {  
            return colors[colors.length - 1];  
        }  
  
        float p = unit * (colors.length - 1);  
        int i = (int)p;  
        p -= i;  
  
        // now p is just the fractional part [0...1) and i is the index  
        int c0 = colors[i];  
        int c1 = colors[i+1];  
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);  
        int r = ave(Color.red(c0), Color.red(c1), p);  
        int g = ave(Color.green(c0), Color.green(c1), p);  
        int b = ave(Color.blue(c0), Color.blue(c1), p);  
          
        return Color.argb(a, r, g, b);  
    }  
    
  /**
   * Moves from `s` toward `d` by fraction `p`, rounded. Example: 0 to 255 at 0.5 gives 128.
   */
  private int ave(int s, int d, float p)  
    {   
        return s + Math.round(p * (d - s));  
    }  
  
  /**
   * Codes 1 to 8 turn off one effect each, with 5 resetting saturation to 1. Other codes change
   * nothing but still re-apply the filter.
   */
  public void revertEffect(int whichEffect)
  {
	switch(whichEffect)
	{
		case 1:
			blackAndWhite = null;
			break;
		case 2:
			hue = null;
			break;
		case 3:
			invert = null;
			break;
		case 4:
			colorize = null;
			break;
		case 5:
			saturation = 1.0f;
			break;
		case 6:
			brightness = null;
			break;
		case 7:
			contrast = null;
			break;
		case 8:
			sepia = null;
			break;
	}
	initPaint();
  }
  
  /**
   * Recycles and clears the photo, the frame and the shared downloaded frame. Afterwards `onDraw`
   * skips them, but `save` needs them and must not be called.
   */
  public void clearBitmaps()
  {
	if(frameBitmap != null)
	{
		frameBitmap.recycle();
		frameBitmap = null;
	}
	if (imageBitmap != null)
	{
		imageBitmap.recycle();
		imageBitmap = null;
	}
	
	if(Frame.downloadedBitmap != null){
		Frame.downloadedBitmap.recycle();
		Frame.downloadedBitmap = null;
	}
	
  }

  public int getZoomProgress() {
	return zoomProgress;
  }

  public int getSaturationProgress() {
	return saturationProgress;
  }

  public void setSaturationProgress(int saturationProgress) {
	this.saturationProgress = saturationProgress;
  }

  public void setZoomProgress(int zoomProgress) {
	this.zoomProgress = zoomProgress;
  }

  public int getBrightnessProgress() {
	return brightnessProgress;
  }

  public void setBrightnessProgress(int brightnessProgress) {
	this.brightnessProgress = brightnessProgress;
  }

  public int getBlackAndWhiteProgress() {
	return blackAndWhiteProgress;
  }

  public void setBlackAndWhiteProgress(int blackAndWhiteProgress) {
	this.blackAndWhiteProgress = blackAndWhiteProgress;
  }

  public int getHueProgress() {
	return hueProgress;
  }

  public void setHueProgress(int hueProgress) {
	this.hueProgress = hueProgress;
  }

  public void setInvertProgress(int invertProgress) {
	this.invertProgress = invertProgress;
  }

  public int getInvertProgress() {
	return invertProgress;
  }
	
  public int getBlurProgress() {
	return blurProgress;
  }

  public void setBlurProgress(int blurProgress) {
	this.blurProgress = blurProgress;
  }

  public int getContrastProgress() {
	return contrastProgress;
  }

  public void setContrastProgress(int contrastProgress) {
	this.contrastProgress = contrastProgress;
  }

	/**
	 * Logs heap and external allocation in whole megabytes; the integer division drops any
	 * fraction.
	 */
	public static void dumpMemory() {
	    long heap = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long extHeap = VMRuntime.getRuntime().getExternalBytesAllocated() / 1024 / 1024;
	    Log.d(L.LOGTAG, "Memory - heap:" + heap + " external:" + extHeap + " total:" + (heap + extHeap));
	}
}
