/*
 * Animated scene with a background, a title and a fixed frame list that restarts when it reaches
 * the end. In portrait the frames are scaled to 60% of the screen width before the title is
 * placed.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.util.Log;

import com.veldato.universal.kickass2lwp.R;

public class HitGirlScene extends AbstractSceneFrames {

	/**
	 * hitgirl_17 appears nine times in a row, so that image stays on screen for nine frame slots.
	 */
	private static final int[] FRAMES = { 
		R.drawable.hitgirl_00, R.drawable.hitgirl_01, R.drawable.hitgirl_02, R.drawable.hitgirl_03,
		R.drawable.hitgirl_04, R.drawable.hitgirl_05, R.drawable.hitgirl_06, R.drawable.hitgirl_07, 
		R.drawable.hitgirl_08, R.drawable.hitgirl_09, R.drawable.hitgirl_10, R.drawable.hitgirl_11, 
		R.drawable.hitgirl_12, R.drawable.hitgirl_13, R.drawable.hitgirl_14, R.drawable.hitgirl_15, 
		R.drawable.hitgirl_16, R.drawable.hitgirl_17, 
		R.drawable.hitgirl_17, R.drawable.hitgirl_17, 
		R.drawable.hitgirl_17, R.drawable.hitgirl_17, 
		R.drawable.hitgirl_17, R.drawable.hitgirl_17, 
		R.drawable.hitgirl_17, R.drawable.hitgirl_17, 
		R.drawable.hitgirl_18, R.drawable.hitgirl_19, 
		R.drawable.hitgirl_20, R.drawable.hitgirl_21, R.drawable.hitgirl_22, 
		R.drawable.hitgirl_23, R.drawable.hitgirl_24,
	};


	public HitGirlScene(Context context) {
		super(context, FRAMES, R.drawable.background_hg, R.drawable.character_title_hg, LOOP_RESTART);
	}
	
	@Override
	protected float getTitleOffset() {
		// Moves the portrait title down by 15% of the frame height, toward the frames.
		return mFrameHeight * 0.15f;
	}

	@Override
	public void initialiseScene() {
		super.initialiseScene();
		
		// Example: width 720 and frameWidth 600 give hw = 432 and scale 0.72. No scaling happens
		// in landscape or when the width already matches.
		if ( mHeight > mWidth ) {
			float hw = mWidth * .6f;
			if ( mFrameWidth != hw ) {
				float scale = hw / mFrameWidth;
				Log.d("HitGirl", "Scaling: " + scale);
				setFrameScale(scale, scale);
			}
		}
		
		// This runs last, after any setFrameScale call, because initialiseTitleText reads the
		// frame scale.
		initialiseTitleText();
	}	

	
}
