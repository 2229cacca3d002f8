/*
 * Plays a sequence of drawable resources as a frame animation centred on the surface, with an
 * optional background drawable behind it. initialiseScene must run first to measure the first
 * frame. draw and drawLast paint only the background, and each drawEffect call draws one frame
 * through doDraw and then advances it. The sequence either reverses at its ends (LOOP_REVERSE, the
 * default) or wraps (LOOP_RESTART). The background and each frame are decoded fresh on every call
 * and recycled right after drawing.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class SceneFrames extends Scene {
	
	public static final String FRAME_CACHE_PREFIX = "framecache_";
	public static final String PROP_FRAMES = "frames";
	public static final String PROP_FRAME_X = "frame_offset_x";
	public static final String PROP_FRAME_Y = "frame_offset_y";
	public static final String PROP_FRAME_RATE = "frame_rate";
	public static final String PROP_BACKGROUND_FILL = "background_fill";
	public static final String PROP_LOOP_MODE = "loop_mode";
	
	public static final int LOOP_RESTART = 1;
	public static final int LOOP_REVERSE = 2;
	
	/**
	 * The index of the frame to draw next; mDirection is the step, +1 or -1, added to it after
	 * each draw.
	 */
	private int mFrame = 0;
	private int mDirection = 1;
	private int mLoopMode = LOOP_REVERSE;
	
	private int[] mFrames;
	private int mBackgroundDrawable;
	protected int mFrameWidth;
	protected int mFrameHeight;
	protected float mFrmX;
	protected float mFrmY;
	protected float mBGScaleX = 1;
	protected float mBGScaleY = 1;
	protected float mFrameScaleX = 1;
	protected float mFrameScaleY = 1;
	private boolean mPlaying = true;
	private boolean mPlayOnce = false;
	private boolean mBackgroundFill = false;
	private Matrix mFrameMatrix = null;
	
	/**
	 * 
	 * @param context
	 * @param frames the drawables of the animation frames
	 */
	public SceneFrames(Context context, int[] frames) {
		super(context);
		
		mFrames = frames;
	}
	
	@Override
	public void reset() {
		// Goes back to the first frame, moving forward; the playing and play-once flags are left
		// unchanged.
		mFrame = 0;
		mDirection = 1;
	}

	/**
	 * Manually set the loop mode. Either LOOP_RESTART or LOOP_REVERSE.
	 * 
	 * @param mode
	 */
	public void setLoopMode(int mode) {
		mLoopMode = mode;
	}

	/**
	 * Set whether the animation should be playing. If set to false the animation will stop 
	 * once it is back on the first frame. 
	 * 
	 * @param playing
	 */
	public void setPlaying(boolean playing) {
		mPlaying = playing;
	}

	/**
	 * An optional background. If set this drawable will be placed behind the frames.
	 * 
	 * @param background The drawable of the background bitmap
	 */
	public void setBackground(int background) {
		this.mBackgroundDrawable = background;
	}

	/**
	 * If a background has been set and this is true the background will be scaled to fill the whole 
	 * surface.
	 *  
	 * @param fill
	 */
	public void setBackgroundFill(boolean fill) {
		this.mBackgroundFill  = fill;
	}
	
	protected int getFrameWidth() {
		return mFrameWidth;
	}
	
	protected int getFrameHeight() {
		return mFrameHeight;
	}
	
	protected void setFrameScale(float x, float y) {
		mFrameScaleX = x;
		mFrameScaleY = y;
	}

	/**
	 * Draw the background
	 */
	@Override
	public void drawLast(Canvas canvas, int height, int width, long timeStep) {
		if (mBackgroundDrawable > 0) {
			// The background is decoded at width-scaled size on every call and recycled after
			// drawing, so no background bitmap is held between frames.
			Bitmap background = getScaledImage(mBackgroundDrawable, true);
			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();
			Matrix m = new Matrix();
			// Centres the bitmap: a 600x1000 background on a 720x1280 surface gets an offset of
			// (60, 140).
			m.setTranslate(width/2-bgWidth/2, height/2-bgHeight/2);
			
			if (mBackgroundFill) {
				// Fill stretches only an undersized background, scaling each axis separately about
				// the surface centre, so the aspect ratio can change. A 360x640 background on a
				// 720x1280 surface gets a scale of (2, 2).
				if (bgWidth < width || bgHeight < height) {
					mBGScaleX = (float)width/(float)bgWidth;
					mBGScaleY = (float)height/(float)bgHeight;
					m.postScale(mBGScaleX, mBGScaleY, width/2, height/2);
				}

			}
			
			canvas.drawBitmap(background, m, mPaint);
			background.recycle();
			
			
		}
	}
	
	/**
	 * Draw the background; the frames are drawn in drawEffect
	 * @return 
	 */
	@Override
	public boolean draw(Canvas canvas, int height, int width, long timeStep) {
		
		// Returning true reports the opening animation as finished after a single background draw.
		drawLast(canvas, height, width, timeStep);
		
		return true;
		
	}
	
	@Override
	public long drawEffect(Canvas overlay, int height, int width, long timeStep) {
		doDraw(overlay, height, width, timeStep);
		return 0;
	}
	
	/**
	 * Returns the x position of the current frame, centred on the surface.
	 * 
	 * @param frameWidth
	 * @param frameHeight
	 * @param width
	 * @param height
	 * @return
	 */
	protected float getXPos(int frameWidth, int frameHeight, int width, int height) {
		// The scaled width is truncated to whole pixels before halving: a width of 720, a frame
		// width of 600 and a scale of 1 give 360 - 300 = 60.
		return (width/2f) - ((int)(frameWidth*mFrameScaleX)/2f);
	}

	protected float getYPos(int frameWidth, int frameHeight, int width, int height) {
		return (height/2f) - ((int)(frameHeight*mFrameScaleY)/2f);
	}
	
	public void stop() {
		mPlaying = false;
	}
	
	public void play() {
		mPlaying = true;
	}
	
	public boolean isPlaying() {
		return mPlaying;
	}
	
	/**
	 * Starts a single pass while continuous play stays off; doDraw clears mPlayOnce when the
	 * sequence wraps or returns to frame 0.
	 */
	public void playOnce() {
		this.mPlayOnce = true;
		mPlaying = false;
	}
	
	public boolean isPlayingOnce() {
		return mPlayOnce;
	}

	public RectF getFrameBounds() {
		return new RectF(mFrmX, mFrmY, mFrmX+mFrameWidth, mFrmY+mFrameHeight);
	}
	
	public void doDraw(Canvas canvas, int height, int width, long timeStep) {
		// After play stops, frames keep advancing while mFrame is above 0, so the animation runs
		// on until it is back at frame 0 and then holds that frame.
		if (mPlaying || mPlayOnce || mFrame > 0) {
			drawFrame(canvas, height, width, mFrame);
			
			mFrame += mDirection;
			// With 3 frames, LOOP_REVERSE draws 0,1,2,2,1,0,1,… because the last frame is drawn
			// again when the direction turns. LOOP_RESTART draws 0,1,2,0,1,2 and ends a single
			// pass at the wrap.
			if (mFrame >= mFrames.length) {
				if (mLoopMode == LOOP_REVERSE) {
					mDirection = -mDirection;
					mFrame = mFrames.length - 1;
				} else {
					mFrame = 0;
					mPlayOnce = false;
				}
			} else if (mFrame <= 0) {
				mDirection = -mDirection;
				mFrame = 0;
				mPlayOnce = false;
			}
		} else {
			drawFrame(canvas, height, width, 0);
		}
		
	}

	private void drawFrame(Canvas canvas, int height, int width, int frame) {
		Bitmap bmp = getScaledImage(mFrames[frame], true);

		mFrmX = getXPos(mFrameWidth, mFrameHeight, width, height);  
		mFrmY = getYPos(mFrameWidth, mFrameHeight, width, height);
		if (mFrameMatrix == null)
			mFrameMatrix = getFrameMatrix();
		Rect dst = new Rect();
		dst.left = (int)mFrmX;
		dst.top = (int)mFrmY;
		// Right and bottom mirror the left and top insets against mWidth and mHeight from setSize,
		// so the bitmap is stretched into a box centred on the surface. An x of 60 on a width of
		// 720 gives left 60 and right 660.
		dst.right = mWidth - dst.left;
		dst.bottom = mHeight - dst.top;
		canvas.drawBitmap(bmp, null, dst, mPaint);
		bmp.recycle();
	}
	
	protected Matrix getFrameMatrix() {
		// Translates to the last computed frame position, then scales about the surface centre
		// only when the frame scale is not 1.
		Matrix m = new Matrix();
		m.setTranslate(mFrmX, mFrmY);
		if (mFrameScaleX != 1 || mFrameScaleY != 1) {
			m.preScale(mFrameScaleX, mFrameScaleY, mWidth/2f, mHeight/2f);
		}
		return m;
	}
	
	@Override
	public void initialiseScene() {
		// Measures the first frame at its width-scaled size for the positioning code. Before this
		// runs, both sizes are 0: x becomes half the width, and right equals left, so the
		// destination box has no width.
		Bitmap frm = getScaledImage(mFrames[0], true);
		mFrameWidth = frm.getWidth();
		mFrameHeight = frm.getHeight();
		frm.recycle();
	}
}
