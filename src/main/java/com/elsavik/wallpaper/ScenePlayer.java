/*
 * Keeps one live Scene at a time, built by reflection from a sparse array of scene classes keyed
 * by scene number, and forwards size, drawing, touch and lifecycle calls to it. setSize can come
 * before initialiseScene, because the stored size is handed to each new scene before its own
 * initialiseScene runs. When no scene exists, the boolean queries and draw return true, drawEffect
 * returns 0, and the other calls do nothing.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.lang.reflect.Constructor;

/**
 * This is the class which handles the current scene and creates and deletes
 * new ones
 */
public class ScenePlayer {

	/** Log tag */
	private static final String LOG_TAG = ScenePlayer.class.getSimpleName();

	/** The available SCENES */
	private SparseArray<Class<? extends Scene>> mScenes;
	
	/** The bundles for the scenes */
	private SparseArray<Bundle> mBundles;

	/** Width of surface */
	private int mWidth;

	/** Height of surface */
	private int mHeight;

	/** This stores the current scene */
	private Scene mCurrentScene;

	/** The context */
	private Context mContext;
	
	/**
	 * Position (not key) in mScenes of the next scene for rotation mode; it wraps to 0 once it
	 * reaches the array size.
	 */
	private int mRotateNum = 0;
	/**
	 * Number last passed to initialiseScene, so zero or a negative value means rotation mode.
	 */
	private int mCurrentSceneNum;
	
	/**
	 * Constructor
	 */
	public ScenePlayer(Context ctx, SparseArray<Class<? extends Scene>> scenes, 
			SparseArray<Bundle> bundles) {
		mScenes = scenes;
		mBundles = bundles;
		mContext = ctx;
	}
	
	public void setScenesAndBundles(SparseArray<Class<? extends Scene>> scenes, 
			SparseArray<Bundle> bundles) {
		mScenes = scenes;
		mBundles = bundles;
	}

	/**
	 * The size is stored as well as forwarded so that a scene created later gets it.
	 */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (mCurrentScene != null)
			mCurrentScene.setSize(width, height);
	}

	public void reset() {
		if (mCurrentScene != null)
			mCurrentScene.reset();
	}

	public boolean draw(Canvas canvas, int height, int width,
			long timeStep) {
		if (mCurrentScene != null) {
			return mCurrentScene.draw(canvas, height, width, timeStep);
		}
		return true;
	}

	public void drawLast(Canvas canvas, int height, int width,
			long timeStep) {
		if (mCurrentScene != null) {
			mCurrentScene.drawLast(canvas, height, width, 0);
		}
	}

	public long drawEffect(Canvas overlay, int height, int width,
			long timeStep) {
		if(mCurrentScene != null) {
			return mCurrentScene.drawEffect(overlay, height, width, timeStep);
		}
		
		return 0;
	}

	public void setEnd(boolean ready) {
		if (mCurrentScene != null) {
			mCurrentScene.setToEndAnim();
		}
	}

	public void initialiseScene(int sceneNum) {
		try {
			Log.d(LOG_TAG, "Initialising scene: " + sceneNum);

			// Set up the scene and the bundle
			if (sceneNum > 0) {
				// Get the appropriate stuff
				Class<? extends Scene> scene = mScenes.get(sceneNum);
				// A number that is not a key falls back to key 0; if key 0 is also missing, the
				// reflection call below throws and the previous scene stays current.
				if (scene == null) {
					scene = mScenes.get(0);
				}
				
				// Each scene class needs a constructor that takes just a Context.
				Constructor<? extends Scene> ctor = 
					scene.getDeclaredConstructor(Context.class);
				mCurrentScene = ctor.newInstance(mContext);
				
			} else {
				// Rotation so handle that
				if(mRotateNum >= mScenes.size()) {
					mRotateNum = 0;
				}
				
				// valueAt walks the array by position: with three scenes, successive calls build
				// positions 0, 1, 2, 0 and so on.
				Log.i(LOG_TAG, "Rotate mode scene = " + mRotateNum + " of " + mScenes.size());
				Class<? extends Scene> scene = mScenes.valueAt(mRotateNum);
				Constructor<? extends Scene> ctor = 
					scene.getDeclaredConstructor(Context.class);
				mCurrentScene = ctor.newInstance(mContext);
				mRotateNum++;
			}
			
			// The size must be set before the scene's own initialiseScene runs.
			mCurrentSceneNum = sceneNum;
			mCurrentScene.setSize(mWidth, mHeight);
			mCurrentScene.initialiseScene();

		} catch (Exception e) {
			// A failure after construction leaves the new scene current but not initialised.
			Log.e(LOG_TAG, "Failed to create wallpaper scene", e);
		}
	}
	
	public void removeScene() {
		if(mCurrentScene != null) {
			mCurrentScene.removeScene();
			// Dropping the reference makes every later forwarding call fall back to its default.
			mCurrentScene = null;
		}
	}

	public void onTouchEvent(MotionEvent event) {
		if (mCurrentScene != null) {
			mCurrentScene.onTouchEvent(event);
		}
	}

	/**
	 * @return the mCurrentSceneNum
	 */
	public int getSceneNum() {
		return mCurrentSceneNum;
	}
	
	public boolean clearBetweenFrames() {
		if(mCurrentScene != null) {
			return mCurrentScene.clearBetweenFrames();
		}
		
		return true;
	}
	
	public boolean saveBackgroundForEffect() {
		if(mCurrentScene != null) {
			return mCurrentScene.saveBackgroundForEffect();
		}
		
		return true;
	}
	
	public boolean fadeInAtStart() {
		if(mCurrentScene != null) {
			return mCurrentScene.fadeInAtStart();
		}
		
		return true;
	}
}
