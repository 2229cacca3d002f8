package com.elsavik.kickass2livewallpaper;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's wallpaper manager. Robolectric 4.18.1's own shadow names a
 * class that SDK 35 lacks, so loading WallpaperManager fails with it; this one takes its place and
 * reports no desired width, so the engine sizes itself from its surface.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

	@Implementation
	protected int getDesiredMinimumWidth() {
		return 0;
	}
}
