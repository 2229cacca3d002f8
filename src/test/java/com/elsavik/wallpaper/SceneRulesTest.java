/*
 * Robolectric tests that draw scenes onto shadow canvases and read back which drawable each frame
 * showed. They check the forward-and-back and wrapping frame loops, the fade timing of a
 * transition between image files, and how the player rotates through the wallpaper's scenes. They
 * also check how the player behaves when asked for a scene number it cannot build.
 */
package com.elsavik.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;

import com.elsavik.kickass2livewallpaper.HitGirlScene;
import com.elsavik.kickass2livewallpaper.KickAssLiveWallpaper;
import com.elsavik.kickass2livewallpaper.KickAssScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The frame loops and the scene rotation that the wallpaper's engine rests on. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Sets a portrait 720 by 1280 size before initialising, so every test starts from the same
	 * layout.
	 */
	private static <T extends Scene> T sized(T scene) {
		scene.setSize(720, 1280);
		scene.initialiseScene();
		return scene;
	}

	/** Draws the scene's effect this many times and names the frame each draw showed. */
	private static List<String> draw(Scene scene, int times) {
		List<String> frames = new ArrayList<String>();
		for (int i = 0; i < times; i++) {
			Canvas c = new Canvas();
			scene.drawEffect(c, 1280, 720, 10);
			// With (?s) the greedy .* spans line breaks and stops at the last "drawable/", so only
			// the last drawable drawn is kept. An example is "kickass1_03". With no match, the
			// whole visualization stays as the entry.
			frames.add(ShadowCanvas.visualize(c).replaceAll("(?s).*drawable/(\\w+) at .*", "$1"));
		}
		return frames;
	}

	/**
	 * Pads each frame to two digits after the prefix: names("hitgirl_", 24, 0, 1) gives
	 * hitgirl_24, hitgirl_00, hitgirl_01.
	 */
	private static List<String> names(String prefix, int... frames) {
		List<String> names = new ArrayList<String>();
		for (int frame : frames) {
			names.add(String.format("%s%02d", prefix, frame));
		}
		return names;
	}

	@Test
	public void reverseLoopTurnsOnItsLastFrameAndPlayOnceEndsBackAtTheFirst() {
		SceneFrames scene = sized(new KickAssScene(mContext));
		scene.play();
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i <= 20; i++) {
			expected.add(String.format("kickass1_%02d", i));
		}
		for (int i = 20; i >= 0; i--) {
			expected.add(String.format("kickass1_%02d", i));
		}
		List<String> playing = new ArrayList<String>(expected);
		// Frames 0 to 20 then 20 back to 0 make 42 draws. The 43rd turns forward again to 01
		// rather than repeating 00.
		playing.add("kickass1_01");
		assertEquals(playing, draw(scene, playing.size()));

		scene.reset();
		scene.playOnce();
		// After reset, playOnce runs the same 42 draws, then stays on frame 00.
		expected.addAll(names("kickass1_", 0, 0));
		assertEquals(expected, draw(scene, expected.size()));
	}

	@Test
	public void restartLoopWrapsToTheFirstFrame() throws Exception {
		// Reads Scene's private image list by reflection to count what the scene holds.
		Field images = Scene.class.getDeclaredField("mImages");
		images.setAccessible(true);
		SceneFrames scene = sized(new HitGirlScene(mContext));
		scene.play();
		// One draw first, so the count taken next already includes whatever the first decode
		// keeps.
		draw(scene, 1);
		List<?> kept = (List<?>) images.get(scene);
		int once = kept.size();
		// Of 35 draws in all, the last three show frame 24 and then wrap to 00 and 01.
		List<String> frames = draw(scene, 34);
		assertEquals(names("hitgirl_", 24, 0, 1), frames.subList(31, 34));
		// Each frame is decoded and recycled by the scene, and no longer held for removeScene.
		assertEquals(once, kept.size());
	}

	/** Writes a small image file for a transition frame, as a caller's own files would be. */
	private static String image(File dir, String name) throws Exception {
		File file = new File(dir, name + ".png");
		// A blank 8 by 8 RGB PNG is enough for the scene to decode.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void transitionFadesEachImageInWhileItsTimeRunsAndWrapsToTheFirst() throws Exception {
		File dir = Files.createTempDirectory("frames").toFile();
		String first = image(dir, "first");
		String second = image(dir, "second");
		// The empty braces make an anonymous subclass; FrameDescription is an inner class, so each
		// one is built through the scene instance.
		SceneTransition scene = sized(new SceneTransition(mContext) { });
		scene.setFrameImages(new SceneTransition.FrameDescription[] {
				scene.new FrameDescription(first, Scene.WRAP_CONTENT, Scene.WRAP_CONTENT),
				scene.new FrameDescription(second, Scene.WRAP_CONTENT, Scene.WRAP_CONTENT) });

		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < 18; i++) {
			Canvas c = new Canvas();
			long delay = scene.drawEffect(c, 1280, 720, 250);
			// Any draw whose visualization lacks the first file's path is counted as the second.
			String file = ShadowCanvas.visualize(c).contains(first) ? "first" : "second";
			drawn.add(file + " " + scene.mPaint.getAlpha() + " " + delay);
		}
		// Each image fades in over half the default 2000 ms, then holds until its time has passed.
		// Past that time the next image, wrapping to the first, starts again from transparent.
		String[] files = { "first", "second" };
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			// Taking each draw as 250 ms, alpha is 255 scaled by 250/1000, 500/1000 and 750/1000:
			// 64, 128, 191. Draws at 1000 through 2000 ms hold 255, and the ninth, at 2250 ms,
			// switches images, giving 18 draws for two images.
			expected.addAll(List.of(files[i] + " 64 10", files[i] + " 128 10", files[i] + " 191 10"));
			expected.addAll(Collections.nCopies(5, files[i] + " 255 2000"));
			expected.add(files[(i + 1) % files.length] + " 0 10");
		}
		assertEquals(expected, drawn);

		// A reset decodes the current image again.
		scene.reset();
		Canvas c = new Canvas();
		scene.drawEffect(c, 1280, 720, 10);
		assertTrue(ShadowCanvas.visualize(c).contains(first));
	}

	@Test
	public void playerRotatesThroughItsScenesAndKeepsNoSceneForANumberItLacks() {
		SceneLiveWallpaper wallpaper = Robolectric.setupService(KickAssLiveWallpaper.class);
		wallpaper.setupScenes();
		ScenePlayer player = new ScenePlayer(mContext, wallpaper.mScenes, null);
		player.setSize(720, 1280);
		// Three scenes, then back to the first, shows the rotation wrapping.
		String[] rotation = { "kickass1_", "hitgirl_", "motherfucker_", "kickass1_" };
		for (String first : rotation) {
			player.initialiseScene(Scene.SCENE_ROTATE);
			Canvas c = new Canvas();
			player.drawEffect(c, 1280, 720, 10);
			assertTrue(ShadowCanvas.visualize(c).contains("drawable/" + first + "00 at"));
			// Removing the scene each time lets the next SCENE_ROTATE move on to the following
			// one.
			player.removeScene();
		}

		player.initialiseScene(2);
		player.removeScene();
		// Clearing the log makes the index below count only messages from the failed request for
		// scene 7.
		ShadowLog.clear();
		player.initialiseScene(7);
		// The failed request leaves the number at the last scene made, 2.
		assertEquals(2, player.getSceneNum());
		assertEquals("Failed to create wallpaper scene", ShadowLog.getLogsForTag("ScenePlayer").get(1).msg);
		assertTrue(player.draw(new Canvas(), 1280, 720, 10));
		// With no scene, draw still returns true while drawEffect returns a delay of 0.
		assertEquals(0, player.drawEffect(new Canvas(), 1280, 720, 10));
	}
}
