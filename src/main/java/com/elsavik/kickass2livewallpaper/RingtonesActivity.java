package com.elsavik.kickass2livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veldato.universal.kickass2lwp.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the bundled sounds and saves them to shared storage as a ringtone, alarm or notification,
 * then opens the system picker. Only one player exists at a time, and mPlayer is null when nothing
 * is playing.
 */
public class RingtonesActivity extends AbstractActivity implements OnCompletionListener,
		OnFocusChangeListener {

	private static int REQUEST_CODE = 991;
	private static final String LOG_TAG = RingtonesActivity.class.getSimpleName();

	/**
	 * Maps each button view id to its sound and display name; the buttons touched are exactly the
	 * keys here.
	 */
	private static Map<Integer, RingtoneDef> SOUND_MAP = new HashMap<Integer, RingtoneDef>();
	static {
		SOUND_MAP.put(R.id.ringtone1, new RingtoneDef(R.raw.hg_cocksuckers,
				R.string.ringtone_1_name));

		SOUND_MAP.put(R.id.ringtone2, new RingtoneDef(R.raw.hg_snatch, R.string.ringtone_3_name));

		SOUND_MAP.put(R.id.ringtone3, new RingtoneDef(R.raw.hg_cocksuckers,
				R.string.ringtone_4_name));
	}

	private MediaPlayer mPlayer;
	/**
	 * Save uses this id, so it starts on the first button.
	 */
	private int mSelectedId = R.id.ringtone1;
	private String mSaveDir = Environment.DIRECTORY_RINGTONES;
	private int mSelectType = RingtoneManager.TYPE_RINGTONE;
	private int mPrevFocus = 0;
	private AudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make sure we take up the entire screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lock to portrait unless on an extra-large screen.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_ringtones);

		// We clear out the animation, so we can track focus properly.
		for (Integer ringtone : SOUND_MAP.keySet()) {
			View v = findViewById(ringtone);
			v.setOnFocusChangeListener(this);
			v.setAnimation(null);
		}

		// Default focus the help button (otherwise first ringtone selected automatically).
		ImageButton help = (ImageButton) findViewById(R.id.ringtoneHelp);
		// Focus is placed on help first, so the first ringtone button does not take focus and
		// start playing.
		help.requestFocus();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	public void doHelp(View v) {
		FragmentManager fm = getSupportFragmentManager();
		RingtoneHelpDialog fragment = new RingtoneHelpDialog();

		fragment.show(fm, "fragment_ringtone_help");
	}

	/**
	 * Pressing the same or another button while a sound plays only stops it; a second press is
	 * needed to play.
	 */
	public void doSelectRingtone(View v) {
		v.requestFocus();
		mSelectedId = v.getId();

		RingtoneDef rdef = SOUND_MAP.get(mSelectedId);
		if (rdef != null) {
			if (mPlayer == null) {
				((ImageButton) v).setImageResource(R.drawable.button_pause);
				playRingtone(rdef);
			} else {
				stopRingtone();
			}
		}
	}

	/**
	 * Only call this while mPlayer is set; completion handling releases the player and resets the
	 * buttons.
	 */
	private void stopRingtone() {
		mPlayer.stop();
		onCompletion(mPlayer);
	}

	private void playRingtone(RingtoneDef rdef) {
		int soundid = rdef.getRawAudioId();
		// A zero id means no sound, so nothing is played.
		if (soundid > 0) {
			// Make sure user is warned if their volume is 0.
			int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (curVol <= 0) {
				Toast.makeText(this, R.string.ringtone_volume_low, Toast.LENGTH_SHORT).show();
			}

			Log.d(LOG_TAG, "Playing: " + getResources().getResourceEntryName(soundid));
			// create returns null when the sound cannot be prepared, which is reported instead of
			// played.
			mPlayer = MediaPlayer.create(this, soundid);
			if (mPlayer != null) {
				mPlayer.setOnCompletionListener(this);
				mPlayer.start();
			} else {
				Toast.makeText(this, R.string.ringtone_unable_to_play, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Also run by stopRingtone, so this is the one place the player is released and cleared.
		mPlayer.release();
		mPlayer = null;

		// Reset all ringtone buttons back to the play image.
		for (Integer ringtone : SOUND_MAP.keySet()) {
			View v = findViewById(ringtone);
			((ImageButton) v).setImageResource(R.drawable.ringtone_play);
		}

		// Move focus back to the help button.
		ImageButton help = (ImageButton) findViewById(R.id.ringtoneHelp);
		help.requestFocus();
	}

	public void saveSound(final View v) {
		String[] items = new String[] {
				getString(R.string.save_sound_ringtone), getString(R.string.save_sound_alarm),
				getString(R.string.save_sound_notification),
		};

		// If we have no telephony functionality given, then we should skip ringtone saving here.
		final boolean hasTelephony = getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (!hasTelephony) {
			Log.d(LOG_TAG, "Device has no phone ability");
			items = new String[] {
					getString(R.string.save_sound_alarm), getString(R.string.save_sound_notification),
			};
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.save_sound_title);
		ab.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int choice) {
				// Without the ringtone entry the list starts at the alarm option.
				switch (hasTelephony ? choice : choice + 1) {
					case 0:
						doSaveRingtone();
						break;

					case 1:
						doSaveAlarm();
						break;

					case 2:
						doSaveNotification();
						break;

					default:
						break;
				}
			}
		});
		ab.show();
	}

	private void doSaveRingtone() {
		mSelectType = RingtoneManager.TYPE_RINGTONE;
		mSaveDir = Environment.DIRECTORY_RINGTONES;
		doSaveSound();
	}

	private void doSaveAlarm() {
		mSelectType = RingtoneManager.TYPE_ALARM;
		mSaveDir = Environment.DIRECTORY_ALARMS;
		doSaveSound();
	}

	private void doSaveNotification() {
		mSelectType = RingtoneManager.TYPE_NOTIFICATION;
		// Notifications are written to the ringtones folder.
		mSaveDir = Environment.DIRECTORY_RINGTONES;
		doSaveSound();
	}

	private void doSaveSound() {
		// work out which file we need
		if (mSelectedId > 0) {
			// create a copy of file from res. to external storage.
			final RingtoneDef rdef = SOUND_MAP.get(mSelectedId);
			final String name = getResources().getResourceEntryName(rdef.getRawAudioId());
			// The copy keeps the resource entry name with an .ogg extension.
			final File file = copyFile(name + ".ogg", mSaveDir);

			if (file != null) {
				// toast save working since should be async.
				Toast.makeText(this, R.string.save_ringtone_working, Toast.LENGTH_LONG).show();

				// scan over it so it shows up.
				MediaScannerConnection.scanFile(this, new String[] {
					file.toString(),
				}, new String[] {
					"audio/ogg",
				}, new OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						final ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
						values.put(MediaStore.MediaColumns.TITLE, getString(rdef.getDisplayNameResId()));
						values.put(MediaStore.MediaColumns.SIZE, file.length());
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
						values.put(MediaStore.Audio.Media.ARTIST, "Despicable Me 2");
						// Exactly one of the ringtone, notification and alarm flags is set true,
						// matching the chosen type.
						switch (mSelectType) {
							case RingtoneManager.TYPE_ALARM:
								values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
								values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
								values.put(MediaStore.Audio.Media.IS_ALARM, true);
								break;

							case RingtoneManager.TYPE_NOTIFICATION:
								values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
								values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
								values.put(MediaStore.Audio.Media.IS_ALARM, false);
								break;

							case RingtoneManager.TYPE_RINGTONE:
								values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
								values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
								values.put(MediaStore.Audio.Media.IS_ALARM, false);
								break;

							default:
								break;
						}
						values.put(MediaStore.Audio.Media.IS_MUSIC, false);

						// Update the scanned entry in the media store
						getContentResolver().update(uri, values, null, null);

						// Prompt the user to select where they'd like to set our new sound
						final Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
						ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
						ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

						// switch on the type of ringtone we are trying to work with.
						ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mSelectType);
						startActivityForResult(ringtoneIntent, REQUEST_CODE);
					}
				});
			}
		}
	}

	/**
	 * Part of the process for settings ringtones etc. calls back to us with ring ringtone picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			// Pick up the Uri to which the ringtone was chosen
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			if (uri != null) {
				Log.d(LOG_TAG, "Got result from ringtone picker");
				// mSelectType is still the type chosen before the picker opened, so the picked
				// sound becomes the default for that type.
				RingtoneManager.setActualDefaultRingtoneUri(this, mSelectType, uri);
				Toast.makeText(this, R.string.save_ringtone_toast, Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the copied file, or null when external storage is not mounted, the resource is
	 * missing or the copy fails; the user gets a toast in each failure case.
	 */
	private File copyFile(String assetname, String dir) {
		File outfile = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File targetDir = Environment.getExternalStoragePublicDirectory(dir);
			targetDir.mkdirs();

			// performing copying..
			InputStream in;
			try {
				final RingtoneDef rdef = SOUND_MAP.get(mSelectedId);
				in = getResources().openRawResource(rdef.getRawAudioId());
				// The assetname argument only names the output file; the sound comes from the
				// selected entry.
				outfile = doCopyAsset(targetDir, assetname, in);
			} catch (Resources.NotFoundException e) {
				Log.e(LOG_TAG, "Failed to copy ringtone file", e);
				Toast.makeText(this, R.string.save_ringtone_fail_toast, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		}
		return outfile;
	}

	/*
	 * When focus changes we play the respective sound.
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change while a sound plays only stops it.
		if (mPlayer != null && mPlayer.isPlaying()) {
			stopRingtone();
		} else {
			RingtoneDef rdef = SOUND_MAP.get(v.getId());
			if (hasFocus) {
				mSelectedId = v.getId();
				// The first focus event sets mPrevFocus and plays nothing; later focus on a button
				// plays that sound.
				if (mPrevFocus > 0) {
					((ImageButton) v).setImageResource(R.drawable.button_pause);
					playRingtone(rdef);
				}
				mPrevFocus = v.getId();
			}
		}
	}

	/**
	 * Container for information on user ringtones.
	 */
	private static class RingtoneDef {

		int mRawAudioId;
		int mResStringDisplayName;

		public RingtoneDef(int rawAudioId, int resStringDisplayName) {
			super();
			mResStringDisplayName = resStringDisplayName;
			mRawAudioId = rawAudioId;
		}

		public int getRawAudioId() {
			return mRawAudioId;
		}

		public int getDisplayNameResId() {
			return mResStringDisplayName;
		}
	}
}
