/*
 * Robolectric tests of the live wallpaper engine, which is started through StartApp.startWallpaper
 * and driven by advancing the main looper's clock. Drawn frames are read back from the surface's
 * recording canvas and named by drawable, so each scene is told apart by its drawable name prefix.
 * The tests cover scene rotation on each restart, a stored preference that fixes one scene and
 * plays it only on touch, the time step given to titles, and the settings screen's scene list.
 */
package com.elsavik.kickass2livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.elsavik.wallpaper.Titles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * WallpaperManagerShadow is installed so that WallpaperManager can load under this SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WallpaperTest {

	private WallpaperService.Engine mEngine;

	private void start() throws Exception {
		mEngine = StartApp.startWallpaper(Robolectric.setupService(KickAssLiveWallpaper.class));
		// The 100 ms idle lets the first frames be drawn before anything is checked.
		idle(100);
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Hides and shows the wallpaper, as the home screen does, which restarts its scene. */
	private void restart() {
		mEngine.onVisibilityChanged(false);
		mEngine.onVisibilityChanged(true);
		// The 100 ms idle lets the restarted scene draw before its frames are read.
		idle(100);
	}

	/** The frames the engine drew on its surface, in order, each named by its drawable. */
	private List<String> frames() {
		// The canvas is locked only to reach its recorded draw calls, and it is posted straight
		// back unchanged.
		Canvas c = mEngine.getSurfaceHolder().lockCanvas();
		mEngine.getSurfaceHolder().unlockCanvasAndPost(c);
		List<String> frames = new ArrayList<String>();
		for (String line : ShadowCanvas.visualize(c).split("\n")) {
			if (line.contains(" at (")) {
				// A line naming drawable/hitgirl_05 at some point yields hitgirl_05; lines without
				// " at (" are skipped.
				frames.add(line.replaceAll(".*drawable/(\\w+) at .*", "$1"));
			}
		}
		return frames;
	}

	private String lastFrame() {
		List<String> frames = frames();
		// This throws when nothing has been drawn yet.
		return frames.get(frames.size() - 1);
	}

	@Test
	public void withNoPreferenceEachRestartShowsTheNextScene() throws Exception {
		start();
		// The surface's first size started the first scene; showing it started the second.
		assertTrue(lastFrame().startsWith("hitgirl_"));
		restart();
		assertTrue(lastFrame().startsWith("motherfucker_"));
		restart();
		assertTrue(lastFrame().startsWith("kickass1_"));
		restart();
		// The scenes come in a cycle of three, so the fourth showing wraps back to the first
		// scene.
		assertTrue(lastFrame().startsWith("hitgirl_"));
	}

	@Test
	public void chosenSceneHoldsItsFirstFramePlaysOnceOnTouchAndStopsWhenHidden() throws Exception {
		// Scene "2" is stored before the engine starts, so the engine takes it from its first
		// frame; its frames are named hitgirl_.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("scene", "2").commit();
		start();
		idle(500);
		// Until the wallpaper is touched, every frame drawn is the first pose.
		assertEquals(Collections.singleton("hitgirl_00"), new HashSet<String>(frames()));

		// Frames drawn before the touch are counted so that only the frames drawn after it are
		// compared.
		int before = frames().size();
		long now = SystemClock.uptimeMillis();
		mEngine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		idle(1000);
		List<String> drawn = frames();
		List<String> played = drawn.subList(before, drawn.size());
		List<String> expected = new ArrayList<String>();
		// The expected run is frames 00 through 24 with frame 17 added eight more times, 25 + 8 =
		// 33 entries; after that, only the first pose is drawn again.
		for (int i = 0; i <= 24; i++) {
			expected.add(String.format("hitgirl_%02d", i));
			// The scene holds its pose on frame 17 for nine frames.
			for (int hold = 0; i == 17 && hold < 8; hold++) {
				expected.add("hitgirl_17");
			}
		}
		assertEquals(expected, played.subList(0, expected.size()));
		for (String held : played.subList(expected.size(), played.size())) {
			assertEquals("hitgirl_00", held);
		}

		mEngine.onVisibilityChanged(false);
		int hidden = frames().size();
		idle(1000);
		assertEquals(hidden, frames().size());
		// An idle looper after hiding shows that no redraw is left scheduled.
		assertTrue(shadowOf(android.os.Looper.getMainLooper()).isIdle());
	}

	/** The wallpaper with a title sequence that never ends and notes the time each frame is given. */
	public static class TitledWallpaper extends KickAssLiveWallpaper {
		/**
		 * The list is static so the test can read it from the instance the service builds. It is
		 * never cleared, so it gathers steps from every instance.
		 */
		static final List<Long> STEPS = new ArrayList<Long>();

		@Override
		protected void setupScenes() {
			super.setupScenes();
			// Titles whose draw always returns false never finish, so every frame goes to them and
			// records its step.
			mTitleTreatment = new Titles() {
				@Override
				public void reset() {
				}

				@Override
				public boolean draw(Canvas canvas, int height, int width, long timeStep) {
					STEPS.add(timeStep);
					return false;
				}
			};
		}
	}

	@Test
	public void titlesAreGivenTheTimeSinceTheLastFrameFromTheFirstFrameAndAfterAPause() throws Exception {
		mEngine = StartApp.startWallpaper(Robolectric.setupService(TitledWallpaper.class));
		idle(100);
		mEngine.onVisibilityChanged(false);
		// The 60 s spent hidden must not reach the titles: every step, the first one and the one
		// after showing again, must be at most 10.
		idle(60000);
		mEngine.onVisibilityChanged(true);
		idle(100);
		// More than five frames must be drawn during the 200 ms of visible time.
		assertTrue(TitledWallpaper.STEPS.size() > 5);
		for (long step : TitledWallpaper.STEPS) {
			assertTrue("time step " + step, step <= 10);
		}
	}

	@Test
	public void settingsListTheScenesAndARunningEngineTakesTheChoiceAtItsNextRestart() throws Exception {
		start();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference scene = (ListPreference) settings.findPreference("scene");
		assertEquals(4, scene.getEntries().length);

		// Position 0 of the settings list opens the scene preference, and item 1 in its dialog
		// stores the value "1".
		settings.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		// The list posts its own dismissal to the dialog's window, which does not run here.
		dialog.dismiss();
		// Idling runs the preference's posted change handling before the stored value is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("scene", null));

		// Rotation would show the third scene next; the choice shows the first.
		assertTrue(lastFrame().startsWith("hitgirl_"));
		// The restart is where the running engine picks up the new choice.
		restart();
		assertTrue(lastFrame().startsWith("kickass1_"));
	}
}
