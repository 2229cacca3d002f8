/*
 * Robolectric tests of the emoticon screen. A tap writes the emoticon's raw image as a named .jpg
 * in the public Pictures folder. Once MediaScannerShadow calls back with a content Uri, the screen
 * either shares that Uri through a chooser or, when started with a pick action, returns it as its
 * result. When storage is unmounted or the file can't be written, nothing is shared. Each test
 * sets the storage state before opening the screen.
 */
package com.elsavik.kickass2livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.veldato.universal.kickass2lwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The custom scanner shadow calls back with a Uri, and the share and pick assertions depend on
 * that callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class EmoticonsActivityTest {

	/**
	 * setup() runs create, start and resume, so the returned activity's views can be clicked at
	 * once.
	 */
	private static EmoticonsActivity open(Intent intent) {
		return Robolectric.buildActivity(EmoticonsActivity.class, intent).setup().get();
	}

	/**
	 * This is where a saved emoticon is expected: its display name plus .jpg in the public
	 * Pictures folder, so a name X gives Pictures/X.jpg.
	 */
	private static File picture(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".jpg");
	}

	@Test
	public void aTapSharesTheEmoticonAsAJpegOnceScanned() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.emoticons).performClick();
		// The intent that MainActivity started is replayed to build the screen, so it opens as a
		// normal launch with no pick action and takes the share path.
		EmoticonsActivity emoticons = open(shadowOf(main).getNextStartedActivity());

		emoticons.findViewById(R.id.emoticon5).performClick();
		File saved = picture(emoticons.getString(R.string.emoticon_name_5));
		// Emoticon 5 is drawn from emoticon_css1, and the saved file must equal that raw resource
		// byte for byte.
		try (InputStream image = emoticons.getResources().openRawResource(R.drawable.emoticon_css1)) {
			assertArrayEquals(image.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}

		Intent chooser = shadowOf(emoticons).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// sLastUri holds the Uri from the most recent scan, here the only one, so the stream
		// shared is the file just scanned.
		assertEquals(MediaScannerShadow.sLastUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void whenPickingATapReturnsTheScannedImage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both pick actions must take the pick path, and each round opens a fresh activity.
		for (String action : new String[] { Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT }) {
			EmoticonsActivity emoticons = open(new Intent(action).setType("image/*"));
			emoticons.findViewById(R.id.emoticon11).performClick();
			assertTrue(picture(emoticons.getString(R.string.emoticon_name_11)).exists());
			assertTrue(emoticons.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(emoticons).getResultCode());
			// The result carries the scanned content Uri as its data, not the file path.
			assertEquals(MediaScannerShadow.sLastUri, shadowOf(emoticons).getResultIntent().getData());
		}
	}

	@Test
	public void withNoStorageNothingIsWrittenAndAFailedCopyIsNotShared() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		EmoticonsActivity emoticons = open(new Intent());
		emoticons.findViewById(R.id.emoticon1).performClick();
		// With storage unmounted, the tap ends at the no_sdcard toast, before any file is written
		// or anything is started.
		assertEquals(emoticons.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(picture(emoticons.getString(R.string.emoticon_name_1)).exists());
		assertEquals(null, shadowOf(emoticons).getNextStartedActivity());

		// Storage is mounted, but the image can't be written: a folder stands in its place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs returns true only when it creates the folder, which also confirms that the first
		// tap left nothing at that path.
		assertTrue(picture(emoticons.getString(R.string.emoticon_name_1)).mkdirs());
		emoticons.findViewById(R.id.emoticon1).performClick();
		// The write fails on the folder, and no chooser is started.
		assertEquals(null, shadowOf(emoticons).getNextStartedActivity());
	}

	@Test
	public void helpOpensAndItsCloseButtonDismissesIt() {
		EmoticonsActivity emoticons = open(new Intent());
		emoticons.findViewById(R.id.help).performClick();
		// The main looper is idled so that any work posted by the click runs before the latest
		// dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.helpCloseButton).performClick();
		assertFalse(help.isShowing());
	}
}
