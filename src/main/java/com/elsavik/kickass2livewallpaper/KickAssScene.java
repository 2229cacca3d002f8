/*
 * Sets up a frame-animated scene from 21 drawable frames, a background and a title image, all
 * passed to the superclass with LOOP_REVERSE. After the superclass initialises the scene, a
 * portrait screen gets the frames scaled to 55% of its width. Title text is initialised last.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.util.Log;

import com.veldato.universal.kickass2lwp.R;

public class KickAssScene extends AbstractSceneFrames {

	// @formatter:off
	private static final int[] FRAMES = {
		R.drawable.kickass1_00,	R.drawable.kickass1_01,	R.drawable.kickass1_02,	R.drawable.kickass1_03,
		R.drawable.kickass1_04,	R.drawable.kickass1_05,	R.drawable.kickass1_06,	R.drawable.kickass1_07,
		R.drawable.kickass1_08,	R.drawable.kickass1_09,	R.drawable.kickass1_10,	R.drawable.kickass1_11,
		R.drawable.kickass1_12,	R.drawable.kickass1_13,	R.drawable.kickass1_14,	R.drawable.kickass1_15,
		R.drawable.kickass1_16,	R.drawable.kickass1_17,	R.drawable.kickass1_18,	R.drawable.kickass1_19,
		R.drawable.kickass1_20,
	};
	// @formatter:on

	public KickAssScene(Context context) {
		super(context, FRAMES, R.drawable.background_ka, R.drawable.character_title_ka, LOOP_REVERSE);
	}

	@Override
	protected float getTitleOffset() {
		// Offset is 7% of the frame height; a 400-pixel frame gives 28 pixels.
		return mFrameHeight * 0.07f;
	}

	@Override
	public void initialiseScene() {
		super.initialiseScene();

		// handle portrait mode scaling if neccessary.
		if (mHeight > mWidth) {
			final float hw = mWidth * 0.55f;
			// Exact float compare: scaling is skipped only when the width already matches.
			if (mFrameWidth != hw) {
				// Same factor on both axes keeps the aspect ratio; a 720-wide screen gives hw 396,
				// so a 600-wide frame scales by 0.66.
				final float scale = hw / mFrameWidth;
				Log.d("KickAss", "Scaling: " + scale);
				setFrameScale(scale, scale);
			}
		}

		initialiseTitleText();
	}
}
