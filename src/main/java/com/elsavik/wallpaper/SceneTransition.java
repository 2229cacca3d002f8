package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

public abstract class SceneTransition extends Scene {

	private static final String LOG_TAG = SceneTransition.class.getSimpleName();
	private static final int MAX_ALPHA = 255;
	public static final int MINIMUM_TX_TIME = 2000;
	
	protected int mTransitionTime = MINIMUM_TX_TIME;
	protected int mTransitionExecuteTime = MINIMUM_TX_TIME / 2;

	private LinearInterpolator mInter = new LinearInterpolator();
	protected FrameDescription[] mFrameDescs;
	protected int mFrame = 0;
	protected int mPrevFrame = -1;
	protected boolean mBackgroundFill = false;
	protected int mBackgroundColor = Color.BLACK;
	
	private int mBGWidth;
	private int mBGHeight;
	protected Bitmap mBackground;
	private Matrix mMatrix;
	protected int mTime = 0;
	protected int mAlpha = 0;
	
	public class FrameDescription {
		private String mImageFile;
		private int mLayoutHeight;
		private int mLayoutWidth;
		private BitmapFactory.Options mOptions;
		
		public FrameDescription(String imageFile, int layout_width, int layout_height) {
			mImageFile = imageFile;
			mLayoutHeight = layout_height;
			mLayoutWidth = layout_width;
		}
		
		public String getImageFile() {
			return mImageFile;
		}
		
		public int getLayoutWidth() {
			return mLayoutWidth;
		}
		
		public int getLayoutHeight() {
			return mLayoutHeight;
		}
		
		public void setOptions(BitmapFactory.Options options) {
			mOptions = options;
		}
		
		public BitmapFactory.Options getOptions() {
			return mOptions;
		}
	}
	
	public SceneTransition() {
		// Nothing to do
	}
	
	/**
	 * Must implement this constructor as this is the constructor that is 
	 * called by the scene player
	 * 
	 * @param context
	 */
	public SceneTransition(Context context) {
		super(context);
	}
	
	@Override
	public boolean clearBetweenFrames() {
		return false;
	}
	
	@Override
	public boolean saveBackgroundForEffect() {
		return false;
	}
	
	@Override
	public boolean fadeInAtStart() {
		return false;
	}

	public void setTransitionTime(int time) {
		mTransitionTime = time;
	}
	
	public void setFrameImages(FrameDescription[] descs) {
		mFrameDescs = descs;
	}
	
	public void setBackgroundFill(boolean fill) {
		this.mBackgroundFill = fill;
	}
	
	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// Nothing to do
	}

	@Override
	public boolean draw(Canvas canvas, int height, int width,
			long timeStep) {
		return true;
	}
	
	@Override
	public long drawEffect(Canvas overlay, int height, int width,
			long timeStep) {
		return doDraw(overlay, height, width, timeStep);
	}
	
	protected long doDraw(Canvas overlay, 
			int height, int width, long timeStep) {
		long drawDelay = 0;
		if(mFrameDescs != null) {
			// Update the target time
			mTime += timeStep;
			// The time argument is added as a per-call increment, not an absolute clock; once the
			// sum exceeds the transition time the next frame starts fully transparent, wrapping to
			// frame zero after the last.
			if(mTime > mTransitionTime) {
				// Reset time and alpha
				mTime = 0;
				mAlpha = 0;
				
				// Increment the frame
				mFrame++;
				if(mFrame >= mFrameDescs.length) {
					mFrame = 0;
				}
			}
			
			if(mAlpha < MAX_ALPHA) {
				// Get the new time
				float aint = 
					mInter.getInterpolation((float) mTime / mTransitionExecuteTime);
				mAlpha = Math.round(MAX_ALPHA * aint);
				if(mAlpha > MAX_ALPHA) {
					mAlpha = MAX_ALPHA;
				}
				
				// Set the paint alpha value for this
				mPaint.setAlpha(mAlpha);
			}
			
			FrameDescription frame = mFrameDescs[mFrame];
			doGetBitmapForFrame(frame, height, width);
			
			if(mBackground != null)
				overlay.drawBitmap(mBackground, mMatrix, mPaint);
		}
		
		// Calculate how long before we need to redraw
		if(mAlpha < MAX_ALPHA) {
			// Draw every 10 milliseconds 
			drawDelay = 10;
		} else {
			// Draw every transition time millis
			drawDelay = mTransitionTime;
		}
		
		return drawDelay;
	}

	private void doGetBitmapForFrame(FrameDescription frame, 
			int height, int width) {
		// The image is decoded only when the frame index changes, and the old bitmap is recycled
		// first so two full images are not held at once.
		if(mPrevFrame != mFrame) {
			if(mBackground != null) {
				mBackground.recycle();
				mBackground = null;
			}
			
			// The matrix keeps its old value if decoding returns null; no bitmap is drawn in that
			// case.
			mBackground = getBitmapForFrame(frame);
			mPrevFrame = mFrame;
			
			// Get the target size
			if(mBackground != null) {
				mBGWidth = mBackground.getWidth();
				mBGHeight = mBackground.getHeight();
				
				// Set up matrix
				mMatrix = setupMatrix(height, width, frame);
			}
		}
	}

	private Matrix setupMatrix(int height, int width, FrameDescription frame) {
		Matrix m = new Matrix();
		
		// Set up the transforms
		m.setTranslate((width / 2) - (mBGWidth / 2), 
				(height / 2) - (mBGHeight / 2));
		
		// Figure out the scale
		float scaleX = 1.0f, scaleY = 1.0f;
		
		// Scale it if we need to fill the background
		if(mBackgroundFill && 
				(mBGWidth < width || mBGHeight < height)) {
			scaleX = (float) width / (float) mBGWidth;
			scaleY = (float) height / (float) mBGHeight;
		} else {
			// FILL_PARENT stretches to the surface, WRAP_CONTENT keeps the aspect ratio
			int layout_height = frame.getLayoutHeight();
			int layout_width = frame.getLayoutWidth();
			if(layout_height == FILL_PARENT 
					&& layout_width == FILL_PARENT) {
				scaleY = (float) height / (float) mBGHeight;
				scaleX = (float) width / (float) mBGWidth;
			} else if (layout_width == FILL_PARENT 
					&& layout_height == WRAP_CONTENT) {
				scaleX = (float) width / (float) mBGWidth;
				scaleY = scaleX;
			} else if(layout_width == WRAP_CONTENT 
					&& layout_height == FILL_PARENT) {
				scaleY = (float) height / (float) mBGHeight;
				scaleX = scaleY;
			}
		}

		// Scaling around the surface centre keeps the already centred image centred.
		m.postScale(scaleX, scaleY, width / 2, height / 2);
		
		return m;
	}

	protected Bitmap getBitmapForFrame(FrameDescription frame) {
		return getScaledImageFromFile(frame.getImageFile(), true);
	}

	@Override
	public void reset() {
		// Recycling here forces doGetBitmapForFrame to decode again, since the previous frame
		// index is cleared too.
		if(mBackground != null){
			mBackground.recycle();
			mBackground = null;
		}
		mPrevFrame = -1;
	}

	@Override
	public void initialiseScene() {
		if(mBackground != null){
			mBackground.recycle();
			mBackground = null;
		}
	}
}
