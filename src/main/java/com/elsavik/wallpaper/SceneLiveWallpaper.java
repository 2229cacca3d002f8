/*
 * Runs live wallpaper engines that play an optional title sequence, then a scene's opening
 * animation, then its repeating effect. Each engine drives everything from one Handler: DrawRunner
 * calls draw, which renders one frame and reposts itself after mFramePause milliseconds, or after
 * a delay returned by drawEffect, while the wallpaper is visible. Subclasses fill mScenes,
 * mBundles and optionally mTitleTreatment in setupScenes. setupScenes runs in onCreate, and again
 * when the wallpaper becomes visible after markSetupChanged(true). Becoming visible or resizing
 * calls restart; becoming hidden stops the loop and tears the scene down. Unlocking the device
 * replays the titles outside preview.
 */
package com.elsavik.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public abstract class SceneLiveWallpaper extends WallpaperService {
	
	private static final String LOG_TAG = SceneLiveWallpaper.class.getSimpleName();

	protected Titles mTitleTreatment;
	protected SparseArray<Class<? extends Scene>> mScenes;
	protected SparseArray<Bundle> mBundles;
	/**
	 * The minimum number of milliseconds between frames, used as the postDelayed delay after each
	 * draw.
	 */
	private int mFramePause = 10;
	private boolean mSetupChange = false;
	private int mBackgroundColor;
	private int mFadeColor;
	
	/**
	 * backgroundColor clears each frame and fills the saved background. Only the RGB part of
	 * fadeColor is used; the overlay's alpha comes from mFadeAlpha.
	 */
	protected SceneLiveWallpaper(int backgroundColor, int fadeColor) {
		mBackgroundColor = backgroundColor;
		mFadeColor = fadeColor;
	}
	
	/**
	 * Set the time between frames. This is the minimum time for each frame.
	 *  
	 * @param time the time between frames.
	 */
	public void setFramePause(int time) {
		mFramePause = time;
	}
	
	public void markSetupChanged(boolean changed) {
		mSetupChange = changed;
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		// Engine parameters
		private Context mContext;
		private int mDesiredWidth;
		private Bitmap mBackground;
		private int mWidth;
		private int mHeight;
		private long mLastDrawTime;
		private WallpaperManager mWM;

		// notifications and execution handling
		private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Unlocking the device replays the titles unless they are already running.
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && mMovieRunning == false) {
					Log.d(LOG_TAG, "User present");
					playTitles();
				}
			}
		};
		private final Handler mHandler = new Handler();
		private final DrawRunner mDrawRunner = new DrawRunner();

		// Engine flags and logic indicators
		private boolean mVisible = true;
		private boolean mTouchEnabled = true;
		private boolean mAnimEnabled = true;
		/**
		 * Set by playTitles. While it is set and the player reports fadeInAtStart, the fade
		 * restarts at full opacity.
		 */
		private boolean mFromRestart = false;
		private boolean mRunning = false;
		private boolean mMovieRunning = false;
		private boolean mAnimRunning = true;
		/**
		 * The alpha of the fade overlay drops by 16 per frame: 255, 239, … 15, then -1, so the
		 * fade lasts 16 frames.
		 */
		private int mFadeAlpha = 255;
		private int mScene = 0;
		private ScenePlayer mPlayer = null;

		public WallpaperEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			mContext = getBaseContext();

			if (mTouchEnabled) {
				this.setTouchEventsEnabled(true);
			}

			// The player is built from mScenes and mBundles right after this call; a null mScenes
			// is logged, but the player is still created.
			setupScenes();
			
			if (mScenes == null) {
				Log.e(LOG_TAG, "No Scenes set!");
			}
			
			mPlayer = new ScenePlayer(mContext, mScenes, mBundles);

			if (mTitleTreatment != null) {
				mTitleTreatment.setContext(mContext);
				mTitleTreatment.reset();
			}
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SceneLiveWallpaper.this);
			preferences.registerOnSharedPreferenceChangeListener(this);
			setupPrefs(preferences);

			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			PreferenceManager.getDefaultSharedPreferences(SceneLiveWallpaper.this)
					.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.d(LOG_TAG, "onVisibilityChanged: " + visible + " change: " + mSetupChange);
			mVisible = visible;
			if (visible) {
				// Scenes flagged by markSetupChanged are rebuilt before the restart, and the
				// player gets the new set and the current size.
				if (mSetupChange) {
					mSetupChange = false;
					setupScenes();
					mPlayer.setScenesAndBundles(mScenes, mBundles);
					mPlayer.setSize(mWidth, mHeight);
				}
				registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
				restart();
			} else {
				// With mRunning false, any draw already queued returns without painting; removing
				// callbacks drops pending frames.
				mRunning = false;
				mHandler.removeCallbacks(mDrawRunner);
				try {
					unregisterReceiver(mReceiver);
				} catch (IllegalArgumentException e) {
					// Sometimes the receiver hasn't been registered yet
				}
				removeScene();
				clearScreen();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
			Log.d(LOG_TAG, "onSurfaceChanged: (" + width + "x" + height + ")");
			mWM = WallpaperManager.getInstance(mContext);
			mDesiredWidth = mWM.getDesiredMinimumWidth();

			mWidth = width;
			mHeight = height;
			if (mDesiredWidth <= mWidth) {
				mDesiredWidth = mWidth * 2;
			}
			mPlayer.setSize(width, height);
			
						
			// The offscreen background is recreated at the new surface size, and the old bitmap is
			// recycled first.
			if (mBackground != null) {
				mBackground.recycle();
				mBackground = null;
			}

			mBackground = Bitmap.createBitmap(width,
					height,
					Bitmap.Config.ARGB_8888);

			restart();
			
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}


		@Override
		public void onTouchEvent(MotionEvent event) {
			if (mTouchEnabled) {
				mPlayer.onTouchEvent(event);
				super.onTouchEvent(event);
			}
		}

		private void playTitles() {
			Log.d(LOG_TAG, "playTitles");
			// Preview skips the titles and goes straight to the scene animation.
			if (!this.isPreview()) {
				mPlayer.reset();
				mHandler.removeCallbacks(mDrawRunner);
				mFromRestart = true;
				if (mTitleTreatment != null) {
					mTitleTreatment.reset();
				}
				mMovieRunning = true;

				mHandler.post(mDrawRunner);
			} else {
				mMovieRunning = false;
				mAnimRunning = true;
			}
		}

		private void draw() {
			if (mRunning) {
				// Removing pending callbacks first merges duplicate posts into one loop, such as
				// the two posts made by restart and playTitles.
				mHandler.removeCallbacks(mDrawRunner);
				long drawtime = System.currentTimeMillis();
				// delta is the real time since the previous frame and is passed to every drawing
				// call; delay defaults to mFramePause.
				long delta = drawtime - mLastDrawTime;
				long delay = mFramePause;
				mLastDrawTime = drawtime;
				SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						
						if (mPlayer.clearBetweenFrames())
							c.drawColor(mBackgroundColor);
						
						// Draw the opening movie
						if (mMovieRunning && mTitleTreatment != null) {
							boolean finished = mTitleTreatment.draw(c, mHeight, mWidth, delta);
							if (finished) {
								mMovieRunning = false;
								mAnimRunning = true;
							}
						} else if (mAnimRunning) {
							// In preview, or with animation disabled, the player is told to jump
							// to the end of its opening animation.
							if (isPreview() || !mAnimEnabled) {
								mPlayer.setEnd(true);
							}
							boolean finished = mPlayer.draw(c, mHeight, mWidth, delta);
							if (finished) {
								// The finished still is rendered once into mBackground, so effect
								// frames can copy it instead of redrawing it.
								if (mPlayer.saveBackgroundForEffect()) {
									Canvas tmp = new Canvas(mBackground);
									tmp.drawColor(mBackgroundColor);
									mPlayer.drawLast(tmp, mHeight, mWidth, 0);
								}
								mMovieRunning = false;
								mAnimRunning = false;
							}

							if (mFromRestart && mPlayer.fadeInAtStart()) {
								mFadeAlpha = 255;
							}
							if (mFadeAlpha > 0 && !this.isPreview()) {
								// The overlay colour puts mFadeAlpha in the top byte over the fade
								// colour's low 24 bits; for example, an alpha of 239 gives a top
								// byte of 0xEF.
								c.drawColor((mFadeAlpha<<24) | (mFadeColor & 0xFFFFFF));
								mFadeAlpha -= 16;
								mFromRestart = false;
							}
						} else if (mTouchEnabled) {
							if (mPlayer.saveBackgroundForEffect())
								c.drawBitmap(mBackground, 0, 0, null);
							
							long setdelay = mPlayer.drawEffect(c, mHeight, mWidth, delta);
							// A delay returned by drawEffect is used only once the fade is over,
							// so the fade keeps the mFramePause pace.
							if (setdelay > 0 && mFadeAlpha <= 0)
								delay = setdelay;
							if (mFadeAlpha > 0 && !this.isPreview() && mPlayer.fadeInAtStart()) {
								c.drawColor((mFadeAlpha<<24) | (mFadeColor & 0xFFFFFF));
								mFadeAlpha -= 16;
								mFromRestart = false;
							}
						} else {
							// Draw the background image
							c.drawBitmap(mBackground, 0, 0, null);
							if (mFadeAlpha > 0 && !this.isPreview()) {
								c.drawColor((mFadeAlpha<<24) | (mFadeColor & 0xFFFFFF));
								mFadeAlpha -= 16;
								mFromRestart = false;
							}
						}
					}
				} finally {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}

				// Frames are rescheduled only while the wallpaper is visible; onVisibilityChanged
				// restarts the loop when it is shown again.
				if (mVisible)
					mHandler.postDelayed(mDrawRunner, delay);
			} 
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences,
				String key) {

			setupPrefs(preferences);
		}
		
		protected void setupPrefs(SharedPreferences preferences) {
			// The scene preference is stored as a string, and a value that is not an integer makes
			// parseInt throw. A new number takes effect only at the next initialiseScene, which
			// runs through restart.
			mScene = Integer.parseInt(preferences.getString("scene", "0"));

		}

		private void restart() {
			Log.d(LOG_TAG, "Restarting");
			// mRunning stays false while the scene is torn down and rebuilt, so no frame is drawn
			// during the rebuild; it becomes true just before the final post.
			mRunning = false;
			mPlayer.reset();
			if (mTitleTreatment != null)
				mTitleTreatment.reset();
			removeScene();
			initialiseScene();
			playTitles();
			mRunning = true;
			mAnimRunning = true;
			// The first frame's delta counts from here, not from the last frame before a pause.
			mLastDrawTime = System.currentTimeMillis();
			mHandler.post(mDrawRunner);
			Log.d(LOG_TAG, "Restarted");
		}
		
		private void initialiseScene() {
			Log.d(LOG_TAG, "Initialising scene: " + mScene);
			clearScreen();
			mPlayer.initialiseScene(mScene);
		}

		private void removeScene() {
			if (mPlayer.clearBetweenFrames())
				clearScreen();
			Log.d(LOG_TAG, "Stopping");
			mPlayer.removeScene();
		}

		private void clearScreen() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; in that case nothing
				// is drawn or posted.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.BLACK);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}
		
		public class DrawRunner implements Runnable {
			private boolean mRestart = false;

			@Override
			public void run() {
				// The flag is cleared before restarting, so one setRestart(true) triggers exactly
				// one restart; every other run draws one frame.
				if (mRestart) {
					this.mRestart = false;
					restart();
				} else {
					draw();
				}
			}

			public void setRestart(boolean restart) {
				this.mRestart = restart;
			}
		}
	}
	
	protected abstract void setupScenes();
}
