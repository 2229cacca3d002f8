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

import java.util.ArrayList;
import java.util.List;

/** The frame loops and the scene rotation that the wallpaper's engine rests on. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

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
			frames.add(ShadowCanvas.visualize(c).replaceAll("(?s).*drawable/(\\w+) at .*", "$1"));
		}
		return frames;
	}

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
		playing.add("kickass1_01");
		assertEquals(playing, draw(scene, playing.size()));

		scene.reset();
		scene.playOnce();
		expected.addAll(names("kickass1_", 0, 0));
		assertEquals(expected, draw(scene, expected.size()));
	}

	@Test
	public void restartLoopWrapsToTheFirstFrame() {
		SceneFrames scene = sized(new HitGirlScene(mContext));
		scene.play();
		List<String> frames = draw(scene, 35);
		assertEquals(names("hitgirl_", 24, 0, 1), frames.subList(32, 35));
	}

	@Test
	public void playerRotatesThroughItsScenesAndKeepsNoSceneForANumberItLacks() {
		SceneLiveWallpaper wallpaper = Robolectric.setupService(KickAssLiveWallpaper.class);
		wallpaper.setupScenes();
		ScenePlayer player = new ScenePlayer(mContext, wallpaper.mScenes, null);
		player.setSize(720, 1280);
		String[] rotation = { "kickass1_", "hitgirl_", "motherfucker_", "kickass1_" };
		for (String first : rotation) {
			player.initialiseScene(Scene.SCENE_ROTATE);
			Canvas c = new Canvas();
			player.drawEffect(c, 1280, 720, 10);
			assertTrue(ShadowCanvas.visualize(c).contains("drawable/" + first + "00 at"));
			player.removeScene();
		}

		player.initialiseScene(2);
		player.removeScene();
		ShadowLog.clear();
		player.initialiseScene(7);
		assertEquals(2, player.getSceneNum());
		assertEquals("Failed to create wallpaper scene", ShadowLog.getLogsForTag("ScenePlayer").get(1).msg);
		assertTrue(player.draw(new Canvas(), 1280, 720, 10));
		assertEquals(0, player.drawEffect(new Canvas(), 1280, 720, 10));
	}
}
