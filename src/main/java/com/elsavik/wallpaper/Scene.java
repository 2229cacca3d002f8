/*
 * Base for wallpaper scenes that keeps the surface size, one filtering Paint and one shared
 * BitmapFactory.Options, and offers decode helpers that read an image's bounds, choose a sample
 * size so it roughly fits the surface width or height, and then decode it. Every bitmap decoded
 * through these helpers is remembered and recycled together by removeScene, so bitmaps obtained
 * from them must not be used after that call. Subclasses supply the lifecycle and drawing hooks,
 * and drawLast falls back to draw unless overridden.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Scene {

	public static final int FILL_PARENT = 2;
	public static final int WRAP_CONTENT = 1;
	public static final int SCENE_ROTATE = 0;
	
	public static final String PROP_NAME = "name";
	public static final String PROP_SCENE_NUM = "scene_num";

	protected Context mContext;
	protected Paint mPaint;
	/**
	 * Every decode helper shares this one object, so a bounds pass followed by a
	 * ...UsingPreviousSettings call relies on no other decode running in between and overwriting
	 * inSampleSize or the bounds flag.
	 */
	protected BitmapFactory.Options mOptions;
	protected int mWidth;
	protected int mHeight;
	/**
	 * This class only ever sets it to true, through setToEndAnim; subclasses read it to skip their
	 * animation.
	 */
	protected boolean mEnd = false;
	/**
	 * Stays null only when the no-argument constructor is used, which is why recycleImages checks
	 * for null.
	 */
	private List<Bitmap> mImages = null;
	

	protected Scene() {
	}
	
	protected Scene(Context context) {
		mContext = context;
		mOptions = new BitmapFactory.Options();
		mImages = new ArrayList<Bitmap>();
		mPaint = new Paint();
		// Filtering smooths bitmaps that are drawn scaled, such as a subsampled frame drawn into a
		// larger destination rectangle.
		mPaint.setFilterBitmap(true);
	}
	
	/**
	 * Set the size of the scene surface.
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * Move to end of anim. When this is set all anim will be skipped.
	 */
	public void setToEndAnim() {
		mEnd = true;
	}
	
	/**
	 * This should be called when the scene is about to be closed
	 */
	public void removeScene() {
		recycleImages();
	}

	/**
	 * Returns the bitmap options necessary to scale the bitmap to the required width or height.
	 * If forWidth is true the bitmap will be scaled to the required scene width. If it is false 
	 * the bitmap will be scaled to the required scene height.
	 * 
	 * @param fd
	 * @param forWidth
	 * @return
	 */
	protected BitmapFactory.Options getBitmapOptionsFromStream(FileDescriptor fd, boolean forWidth) {
		InputStream is = new FileInputStream(fd);
		// Density scaling is turned off and the sample size is reset to 1, so the bounds pass
		// reports the image's raw pixel size rather than a value left over from an earlier call.
		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;
		// Because inJustDecodeBounds is set, this decode only fills outWidth and outHeight and
		// returns no bitmap.
		BitmapFactory.decodeStream(is, null, mOptions);
		
		// The ratio is taken against mWidth and mHeight from setSize, so the size must be set
		// before decoding.
		if (forWidth) {
			// Only images larger than the target are subsampled, by the rounded ratio. A
			// 1920-pixel-wide image for a 720-pixel scene gives 1920/720 = 2.67, rounded to 3. A
			// 1000-pixel image gives 1.39, rounded to 1, so it is decoded at full size.
			if (mOptions.outWidth > mWidth)
				mOptions.inSampleSize = Math.round((float)mOptions.outWidth/(float)mWidth);
		} else {
			if (mOptions.outHeight > mHeight)
				mOptions.inSampleSize = Math.round((float)mOptions.outHeight/(float)mHeight);
		}
		
		// The returned object is mOptions itself, so any later helper call changes what the caller
		// holds.
		return mOptions;
	}
	
	/**
	 * Returns the bitmap using options returned from method getBitmapOptionsFromStream.
	 * 
	 * @param is
	 * @param options
	 * @return
	 */
	protected Bitmap getBitmapStreamUsingPreviousSettings(InputStream is, BitmapFactory.Options options) {
		mOptions.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeStream(is, null, options);
		// The bitmap is tracked for recycleImages even when decoding returned null; recycleImages
		// skips null entries.
		keepImage(b);
		return b;
	}

	/**
	 * Returns the scaled bitmap of the specified file to the scene width or height.
	 * If forWidth is true the bitmap will be scaled to the required scene width. If it is false 
	 * the bitmap will be scaled to the required scene height.
	 * 
	 * @param filename
	 * @param forWidth
	 * @return
	 */
	protected Bitmap getScaledImageFromFile(String filename, boolean forWidth) {
		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;
		// Nothing resets these two settings, so they stay in the shared options for every later
		// decode, including resource decodes.
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mOptions.inDither = false;
		BitmapFactory.decodeFile(filename, mOptions);
		
		if (forWidth) {
			if (mOptions.outWidth > mWidth)
				mOptions.inSampleSize = Math.round((float)mOptions.outWidth/(float)mWidth);
		} else {
			if (mOptions.outHeight > mHeight)
				mOptions.inSampleSize = Math.round((float)mOptions.outHeight/(float)mHeight);
		}
		
		return getBitmapFileUsingPreviousSettings(filename);
	}

	/**
	 * Decodes the file with the current options and keeps it for later recycling.
	 */
	protected Bitmap getBitmapFileUsingPreviousSettings(String filename) {
		mOptions.inJustDecodeBounds = false;
		Bitmap b =  BitmapFactory.decodeFile(filename, mOptions);
		keepImage(b);
		return b;
	}
	

	/**
	 * Returns the scaled bitmap of the specified drawable to the scene width or height.
	 * If forWidth is true the bitmap will be scaled to the required scene width. If it is false 
	 * the bitmap will be scaled to the required scene height.
	 * 
	 * @param drawable
	 * @param forWidth
	 * @return
	 */
	protected Bitmap getScaledImage(int drawable, boolean forWidth) {
		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), drawable, mOptions);
		
		// The same rule applies here: with forWidth false, a resource 1440 pixels tall in a
		// 720-pixel-high scene gets inSampleSize 2.
		if (forWidth) {
			if (mOptions.outWidth > mWidth)
				mOptions.inSampleSize = Math.round((float)mOptions.outWidth/(float)mWidth);
		} else {
			if (mOptions.outHeight > mHeight)
				mOptions.inSampleSize = Math.round((float)mOptions.outHeight/(float)mHeight);
		}
		
		return getBitmapUsingPreviousSettings(drawable);
	}

	/**
	 * Decodes the drawable with the current options and keeps it for later recycling.
	 */
	protected Bitmap getBitmapUsingPreviousSettings(int drawable) {
		// Clearing the bounds flag is what makes this decode return pixels; the sample size is
		// whatever the last bounds pass left in mOptions.
		mOptions.inJustDecodeBounds = false;
		Bitmap b =  BitmapFactory.decodeResource(mContext.getResources(),
						drawable, mOptions);
		keepImage(b);
		return b;
	}

	/**
	 * Keeps a decoded bitmap for recycleImages, first dropping those that the scene has already
	 * recycled itself, so a scene that decodes every frame does not grow the list.
	 */
	private void keepImage(Bitmap b) {
		for (Iterator<Bitmap> it = mImages.iterator(); it.hasNext();) {
			Bitmap bmp = it.next();
			if (bmp != null && bmp.isRecycled())
				it.remove();
		}
		mImages.add(b);
	}

	protected void recycleImages() {
		if (mImages != null) {
			for (Bitmap bmp : mImages) {
				// Decode results can be null, so each entry is checked before it is recycled.
				if (bmp != null)
					bmp.recycle();
			}
			// Clearing the list stops the same bitmaps being recycled again by a later
			// removeScene.
			mImages.clear();
		}
	}

	/**
	 * initialise the scene
	 */
	public abstract void initialiseScene();
	
	/**
	 * Reset the animation
	 */
	public abstract void reset();

	/**
	 * Draw a time change effect on top the background
	 * 
	 * @param canvas The current screen canvas of type Android Canvas
	 * @param height The height of the surface
	 * @param width The width of the surface
	 */
	public abstract long drawEffect(Canvas canvas, int height, int width, long timeStep);

	/**
	 * Draw the opening animation.
	 * 
	 * @param canvas The current screen canvas of type Android Canvas
	 * @param timeStep time between the last refresh
	 */
	public abstract boolean draw(Canvas overlay, int height, int width, long timeStep);

	/**
	 * Draw background and anything that shouldn't be animated.
	 * By default this draws the scene with draw.
	 * 
	 * @param canvas The current screen canvas of type Android Canvas
	 * @param height The height of the surface
	 * @param width The width of the surface
	 */
	public void drawLast(Canvas canvas, int height, int width, long timeStep) {
		draw(canvas, height, width, timeStep);
	}

	/**
	 * If true the screen will be cleared with black before rendering.
	 * Generally this will be needed for the draw frame method but not necessary during drawEffect.
	 * 
	 * @return
	 */
	public abstract boolean clearBetweenFrames();
	
	/**
	 * If true a copy of the canvas will be saved between playing the opening animation and the 
	 * frame effect method
	 * 
	 * @return
	 */
	public abstract boolean saveBackgroundForEffect();
	
	public abstract boolean fadeInAtStart();
	
	public abstract void onTouchEvent(MotionEvent event);
	
}
