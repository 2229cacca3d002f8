/*
 * The title sequence a SceneLiveWallpaper subclass may set in setupScenes, played before the scene
 * when the wallpaper starts or the device is unlocked.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Titles {

	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Go back to the start of the sequence.
	 */
	public abstract void reset();

	/**
	 * Draw the next frame of the sequence.
	 * 
	 * @return true once the sequence has finished
	 */
	public abstract boolean draw(Canvas canvas, int height, int width, long timeStep);
}
