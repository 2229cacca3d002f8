/*
 * Live wallpaper service that registers three scene classes under keys 1 to 3 and passes black for
 * both colours to its base class.
 */
package com.elsavik.kickass2livewallpaper;

import android.graphics.Color;
import android.util.SparseArray;

import com.elsavik.wallpaper.SceneLiveWallpaper;

public class KickAssLiveWallpaper extends SceneLiveWallpaper {
	
	public KickAssLiveWallpaper() {
		super(Color.BLACK, Color.BLACK);
	}
	
	@Override
	protected void setupScenes() {
        mScenes = new SparseArray<>();
        mScenes.put(1, KickAssScene.class);
        mScenes.put(2, HitGirlScene.class);
        mScenes.put(3, MFScene.class);
    }
	
}
