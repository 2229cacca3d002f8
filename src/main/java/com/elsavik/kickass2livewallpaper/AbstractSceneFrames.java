/*
 * Frame-animation scene that draws a character title bitmap alongside the frame sequence from
 * SceneFrames. The constructor sets up a stopped scene with the given loop mode and a filled
 * background. A touch plays the sequence once. Subclasses must call initialiseTitleText from
 * initialiseScene once sizes are known, and removeScene frees the title bitmap again.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.elsavik.wallpaper.SceneFrames;

public abstract class AbstractSceneFrames extends SceneFrames {

	private int mCharacterTitleId;

	private Bitmap mTitleText;
	private Matrix mTitleMatrix;

	public AbstractSceneFrames(Context context, int[] frames, int backgroundId, int charactertitle, int loopmode) {
		super(context, frames);
		mCharacterTitleId = charactertitle;
		setLoopMode(loopmode);
		setPlaying(false);
		setBackgroundFill(true);
		setBackground(backgroundId);
	}

	@Override
	public void initialiseScene() {
		super.initialiseScene();

	}

	/**
	 * Needs mWidth, mHeight and mFrameHeight already set. In portrait the title is centred
	 * horizontally and placed above the frames, shifted down by getTitleOffset. Example: a
	 * 720x1280 screen, frameHeight 600, a 400x100 title and an offset of 90 give x = 360 - 200 =
	 * 160 and y = 640 - 300 - 100 + 90 = 330.
	 */
	protected void initialiseTitleText() {
		mTitleText = getScaledImage(mCharacterTitleId, true);
		mTitleMatrix = new Matrix();

		if ( mHeight > mWidth ) {
			float xpos = (mWidth / 2f) - (mTitleText.getWidth() / 2f);
			float ypos = (mHeight / 2f) - (mFrameHeight / 2f) 
					- mTitleText.getHeight() 
					+ getTitleOffset();
			mTitleMatrix.setTranslate(xpos, ypos);
		} else {
			// In landscape the title sits at the bottom right, with a margin of 0.2 times its own
			// width and height.
			float xpos = mWidth - mTitleText.getWidth() * 1.2f;
			float ypos = mHeight - mTitleText.getHeight()* 1.2f;
			mTitleMatrix.setTranslate(xpos, ypos);
		}

		// The scale is applied after the translate and about the screen centre, so the title's
		// position shrinks or grows along with the frames.
		mTitleMatrix.postScale(mFrameScaleX, mFrameScaleY, mWidth / 2f, mHeight / 2f);
	}

	@Override
	public void removeScene() {
		super.removeScene();
		if ( mTitleText != null ) {
			mTitleText.recycle();
			mTitleText = null;
		}
	}

	@Override
	public long drawEffect(Canvas canvas, int height, int width, long timeStep) {
		// In portrait the title is drawn before the frames, so it sits underneath them; in
		// landscape it is drawn on top. A square surface draws no title.
		if ( height > width ) {
			canvas.drawBitmap(mTitleText, mTitleMatrix, mPaint);
		}
		long retval = super.drawEffect(canvas, height, width, timeStep);
		if ( width > height ) {
			canvas.drawBitmap(mTitleText, mTitleMatrix, mPaint);
		}
		return retval;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// Every event type (down, move and up) calls playOnce, not only taps.
		playOnce();
	}

	@Override
	public boolean clearBetweenFrames() {
		return true;
	}
	
	@Override
	public boolean saveBackgroundForEffect() {
		return true;
	}
	
	@Override
	public boolean fadeInAtStart() {
		return true;
	}

	protected abstract float getTitleOffset();
}
