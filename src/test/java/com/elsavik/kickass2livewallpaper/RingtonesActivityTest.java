/*
 * Robolectric tests of the ringtone screen. Buttons play raw sounds through MediaPlayer and switch
 * to a pause icon while playing. The save dialog copies the selected sound to a public folder,
 * flags it in the media store, then opens the system ringtone picker and sets the picked Uri as
 * the default. Playback is observed through ShadowMediaPlayer: a create listener collects each
 * player's shadow in order, and a media info provider must be registered before a click, or the
 * player can't load its source.
 */
package com.elsavik.kickass2livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageButton;

import com.veldato.universal.kickass2lwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class RingtonesActivityTest {

	private final RingtonesActivity mRingtones;
	/**
	 * This list holds the shadows of the players created after the listener was set, in creation
	 * order, so index 0 is the first sound played by the test.
	 */
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	public RingtonesActivityTest() {
		// Taps put the screen in touch mode, where a tapped button does not take focus.
		new Instrumentation().setInTouchMode(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The handler is called directly with a null view, and the activity it started is built
		// from its intent.
		main.doRingtones(null);
		mRingtones = Robolectric.buildActivity(RingtonesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The listener is registered after the screens are built, so only players created by the
		// test's own clicks are collected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
	}

	private ImageButton button(int id) {
		return (ImageButton) mRingtones.findViewById(id);
	}

	private static int shownId(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static void playable() {
		// Every source reports an 800 ms duration and no preparation delay, so any source can be
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
	}

	@Test
	public void aButtonPlaysItsSoundAndASecondPressStopsIt() {
		playable();
		button(R.id.ringtone2).performClick();
		ShadowMediaPlayer player = mPlayers.get(0);
		// ringtone2 plays the hg_snatch raw sound.
		assertEquals(R.raw.hg_snatch, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.button_pause, shownId(button(R.id.ringtone2)));

		button(R.id.ringtone2).performClick();
		// The second press releases the player, which reaches the END state, and every button goes
		// back to the play icon.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		for (int id : new int[] { R.id.ringtone1, R.id.ringtone2, R.id.ringtone3 }) {
			assertEquals(R.drawable.ringtone_play, shownId(button(id)));
		}
	}

	@Test
	public void warnsOfNoVolumeAndOfASoundThatCannotPlay() {
		playable();
		AudioManager audio = (AudioManager) mRingtones.getSystemService(Activity.AUDIO_SERVICE);
		// With the music stream at 0, the first press warns of low volume; the second press
		// toggles that playback off before the failing case.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		button(R.id.ringtone1).performClick();
		assertEquals(mRingtones.getString(R.string.ringtone_volume_low), ShadowToast.getTextOfLatestToast());
		button(R.id.ringtone1).performClick();

		// Resetting the static state drops the media info provider, so the next source can't load
		// and the unable-to-play toast shows.
		ShadowMediaPlayer.resetStaticState();
		button(R.id.ringtone1).performClick();
		assertEquals(mRingtones.getString(R.string.ringtone_unable_to_play), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the save dialog, checks its choices, and chooses one. */
	private void save(boolean telephony, String[] choices, int choice) {
		// The telephony feature decides whether the ringtone choice is offered at all.
		shadowOf(mRingtones.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
		mRingtones.findViewById(R.id.saveSound).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String[] shown = new String[dialog.getItems().length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = dialog.getItems()[i].toString();
		}
		assertArrayEquals(choices, shown);
		// clickOnItem picks by position in the list shown, so the same index means a different
		// sound type with and without telephony.
		dialog.clickOnItem(choice);
	}

	@Test
	public void savesTheSelectedSoundAsTheChosenTypeAndSetsThePickedDefault() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String ringtone = mRingtones.getString(R.string.save_sound_ringtone);
		String alarm = mRingtones.getString(R.string.save_sound_alarm);
		String notification = mRingtones.getString(R.string.save_sound_notification);
		playable();
		// Playing ringtone2 selects hg_snatch, the sound that every case then saves.
		button(R.id.ringtone2).performClick();
		ShadowContentResolver resolver = shadowOf(mRingtones.getContentResolver());

		// Without telephony the choices shift by one: the first is the alarm.
		Object[][] cases = {
				{ true, new String[] { ringtone, alarm, notification }, 0, RingtoneManager.TYPE_RINGTONE,
						Environment.DIRECTORY_RINGTONES, MediaStore.Audio.Media.IS_RINGTONE },
				{ false, new String[] { alarm, notification }, 0, RingtoneManager.TYPE_ALARM,
						Environment.DIRECTORY_ALARMS, MediaStore.Audio.Media.IS_ALARM },
				{ false, new String[] { alarm, notification }, 1, RingtoneManager.TYPE_NOTIFICATION,
						Environment.DIRECTORY_RINGTONES, MediaStore.Audio.Media.IS_NOTIFICATION },
		};
		// Tracing the third case: there is no telephony, so the list is alarm and notification,
		// and index 1 picks notification. The file goes to the Ringtones folder, only
		// IS_NOTIFICATION is true, and the picker is asked for TYPE_NOTIFICATION.
		for (Object[] c : cases) {
			save((Boolean) c[0], (String[]) c[1], (Integer) c[2]);
			int type = (Integer) c[3];

			File saved = new File(Environment.getExternalStoragePublicDirectory((String) c[4]), "hg_snatch.ogg");
			try (InputStream sound = mRingtones.getResources().openRawResource(R.raw.hg_snatch)) {
				assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(saved.toPath()));
			}

			List<ShadowContentResolver.UpdateStatement> updates = resolver.getUpdateStatements();
			// The resolver keeps every update from earlier rounds, so the last one belongs to this
			// round.
			ShadowContentResolver.UpdateStatement update = updates.get(updates.size() - 1);
			ContentValues values = update.getContentValues();
			for (String flag : new String[] { MediaStore.Audio.Media.IS_RINGTONE,
					MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION }) {
				// Each of the three flags must be present, and only the flag for the chosen type
				// may be true; an absent flag reads as null and fails the check.
				assertEquals(flag, flag.equals(c[5]), values.getAsBoolean(flag));
			}
			assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));

			Intent picker = shadowOf(mRingtones).getNextStartedActivity();
			assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
			assertEquals(type, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
			// The picker opens with the row that was just updated as its current choice.
			assertEquals(update.getUri(), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

			Uri picked = update.getUri();
			// Sending back an OK result with the picked Uri must make that Uri the actual default
			// for the type and show the saved toast.
			shadowOf(mRingtones).receiveResult(picker, Activity.RESULT_OK,
					new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
			assertEquals(picked, RingtoneManager.getActualDefaultRingtoneUri(mRingtones, type));
			assertEquals(mRingtones.getString(R.string.save_ringtone_toast), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void withNoStorageNothingIsSaved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Index 1 is the alarm here. With storage unmounted, the save stops at the no_sdcard toast
		// and no picker starts.
		save(true, new String[] { mRingtones.getString(R.string.save_sound_ringtone),
				mRingtones.getString(R.string.save_sound_alarm),
				mRingtones.getString(R.string.save_sound_notification) }, 1);
		assertEquals(mRingtones.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mRingtones).getNextStartedActivity());
	}

	@Test
	public void helpOpensAndItsCloseButtonDismissesIt() {
		mRingtones.findViewById(R.id.ringtoneHelp).performClick();
		// The main looper is idled so that work posted by the click runs before the latest dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.helpCloseButton).performClick();
		assertFalse(help.isShowing());
	}
}
