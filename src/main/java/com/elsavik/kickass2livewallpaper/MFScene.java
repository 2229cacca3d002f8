/*
 * Sets up a frame-animated scene from 20 frame entries, passed to the superclass with a
 * background, a title image and LOOP_REVERSE. The last six entries repeat one drawable, so that
 * picture holds for six frame slots. After superclass initialisation, a portrait screen scales
 * frames to 40% of its width, then title text is initialised.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.util.Log;

import com.veldato.universal.kickass2lwp.R;

public class MFScene extends AbstractSceneFrames {

	// @formatter:off
	private static final int[] FRAMES = {
		R.drawable.motherfucker_00,	R.drawable.motherfucker_01,	R.drawable.motherfucker_02,	R.drawable.motherfucker_03,
		R.drawable.motherfucker_04,	R.drawable.motherfucker_05,	R.drawable.motherfucker_06,	R.drawable.motherfucker_07,
		R.drawable.motherfucker_08,	R.drawable.motherfucker_09,	R.drawable.motherfucker_10,	R.drawable.motherfucker_11,
		R.drawable.motherfucker_12,	R.drawable.motherfucker_13,	R.drawable.motherfucker_14,	R.drawable.motherfucker_14,
		R.drawable.motherfucker_14,	R.drawable.motherfucker_14,	R.drawable.motherfucker_14,	R.drawable.motherfucker_14,
	};
	// @formatter:on

	public MFScene(Context context) {
		super(context, FRAMES, R.drawable.background_mf, R.drawable.character_title_mf, LOOP_REVERSE);
	}

	@Override
	protected float getTitleOffset() {
		// No extra title offset for this scene.
		return 0;
	}

	@Override
	public void initialiseScene() {
		super.initialiseScene();

		// handle portrait mode scaling if neccessary.
		if (mHeight > mWidth) {
			final float hw = mWidth * 0.40f;
			// Exact float compare: only a width already equal to hw skips scaling.
			if (mFrameWidth != hw) {
				// Uniform scale; a 720-wide screen gives hw 288, so a 480-wide frame scales by
				// 0.6.
				final float scale = hw / mFrameWidth;
				Log.d("MF", "Scaling: " + scale);
				setFrameScale(scale, scale);
			}
		}

		initialiseTitleText();
	}
}
