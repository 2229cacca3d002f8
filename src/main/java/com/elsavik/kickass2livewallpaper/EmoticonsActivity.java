/*
 * Grid of emoticon buttons. Tapping one copies that button's image into the public Pictures folder
 * as "<display name>.jpg" and asks the media scanner to index it. When the scan finishes, the
 * image's content URI is either returned to the calling app (when this activity was opened with
 * PICK or GET_CONTENT) or offered through a share chooser. IMAGE_MAP links each button view id to
 * its image and name, and mPicking carries the launch mode from onCreate to the scan callback.
 */
package com.elsavik.kickass2livewallpaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veldato.universal.kickass2lwp.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EmoticonsActivity extends AbstractActivity {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = EmoticonsActivity.class.getSimpleName();
	
	/**
	 * Keyed by button view id and filled once for the whole process in the static block. A button
	 * with no entry gets no file, and the user sees the no-sdcard toast.
	 */
	private static Map<Integer, EmoticonDef> IMAGE_MAP = new HashMap<Integer, EmoticonDef>();
	/**
	 * Set once in onCreate and read later in the scan-completed callback to choose between
	 * returning a result and sharing.
	 */
	private boolean mPicking;
	
	static {
		IMAGE_MAP.put(R.id.emoticon1, new EmoticonDef(R.drawable.emoticon_hg1, R.string.emoticon_name_1));
		IMAGE_MAP.put(R.id.emoticon2, new EmoticonDef(R.drawable.emoticon_ka1, R.string.emoticon_name_2));
		IMAGE_MAP.put(R.id.emoticon3, new EmoticonDef(R.drawable.emoticon_mf1, R.string.emoticon_name_3));
		IMAGE_MAP.put(R.id.emoticon4, new EmoticonDef(R.drawable.emoticon_ka2, R.string.emoticon_name_4));
		IMAGE_MAP.put(R.id.emoticon5, new EmoticonDef(R.drawable.emoticon_css1, R.string.emoticon_name_5));
		IMAGE_MAP.put(R.id.emoticon6, new EmoticonDef(R.drawable.emoticon_hg2, R.string.emoticon_name_6));
		IMAGE_MAP.put(R.id.emoticon7, new EmoticonDef(R.drawable.emoticon_hg3, R.string.emoticon_name_7));
		IMAGE_MAP.put(R.id.emoticon8, new EmoticonDef(R.drawable.emoticon_mf3, R.string.emoticon_name_8));
		IMAGE_MAP.put(R.id.emoticon9, new EmoticonDef(R.drawable.emoticon_ka3, R.string.emoticon_name_9));
		IMAGE_MAP.put(R.id.emoticon10, new EmoticonDef(R.drawable.emoticon_css2, R.string.emoticon_name_10));
		IMAGE_MAP.put(R.id.emoticon11, new EmoticonDef(R.drawable.emoticon_mf3, R.string.emoticon_name_11));
		IMAGE_MAP.put(R.id.emoticon12, new EmoticonDef(R.drawable.emoticon_css3, R.string.emoticon_name_12));
	}
	
	public EmoticonsActivity() {
		mPicking = false;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Configuration c = getResources().getConfiguration();
		// Only xlarge screens keep free rotation; every smaller size class is locked to portrait.
		if ( (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == 0) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.activity_emoticons);
		
		Intent intent = getIntent();
		if ( intent != null ) {
			String action = intent.getAction();
			if ( action != null && 
					(action.equals(Intent.ACTION_PICK) ||
							action.equals(Intent.ACTION_GET_CONTENT) ) ) {
				mPicking = true;
			}
		}
		
		// The first child of the content frame is the inflated layout root, and the shared
		// typeface is applied to the text under it.
		ViewGroup v = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		TextUtils.setupTextStyle(mTypeface, v);
	}

	public void doHelp(View v) {
		FragmentManager fm = getSupportFragmentManager();
		EmoticonHelpDialog dialog = new EmoticonHelpDialog();
		dialog.show(fm, "fragment_emoticon_help");
	}
	
	/**
	 * The toast is shown before the scan starts, because the result or share step runs only when
	 * the scanner calls back.
	 */
	public void doEmoticon(View v) {
		final ImageButton ib = (ImageButton)v;
		File file = copyFile(ib);
		if ( file != null ) {
			Toast.makeText(this, R.string.emoticon_share_working, Toast.LENGTH_LONG).show();
			MediaScannerConnection.scanFile(
					this,
					new String[] { file.toString() },
					new String[] { "image/jpeg" },
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							String title = getString(R.string.emoticon_share_title);
							String sub = getString(R.string.emoticon_share_subject);

							if ( mPicking ) {
								Intent data = new Intent();
								data.setType("image/jpeg");
								data.setData(uri);
								data.putExtra(Intent.EXTRA_STREAM, uri);
								
								// Returning the URI both as data and as EXTRA_STREAM lets callers
								// read whichever one they expect. finish then hands the result
								// back.
								setResult(RESULT_OK, data);
								finish();
							} else {
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("image/jpeg");
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,  sub);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(Intent.createChooser(shareIntent, title));
							}
						}
					} 
					);
		} else {
			// A null file means storage was not mounted, the button was not mapped or the copy
			// failed; all show the no-sdcard message.
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null unless external storage is mounted and the button is in IMAGE_MAP. Example:
	 * emoticon3 copies raw emoticon_mf1 to Pictures under the emoticon_name_3 string plus ".jpg".
	 * The result of mkdirs is not checked, so a missing folder shows up as a copy failure.
	 */
	private File copyFile(ImageButton ib) {
		final String state = Environment.getExternalStorageState();
		if ( state.equals(Environment.MEDIA_MOUNTED) ) {
			
			File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			targetDir.mkdirs();
			
			EmoticonDef ed = IMAGE_MAP.get(ib.getId());
			if ( ed != null ) {
				InputStream source = getResources().openRawResource(ed.getCopyImageId());
				return doCopyAsset(targetDir, getResources().getString(ed.getDisplayNameResId()) + ".jpg", source);
			}
		}
		return null;
	}
	
	/**
	 * Pairs the resource id of the image to copy with the string resource id of the file name it
	 * is saved under.
	 */
	private static class EmoticonDef {
		int mCopyImageResId;
		int mResStringDisplayName;
		
		public EmoticonDef(int copyImageResId, int resStringDisplayName) {
			super();
			this.mResStringDisplayName = resStringDisplayName;
			this.mCopyImageResId = copyImageResId;
		}
		
		public int getCopyImageId() {
			return mCopyImageResId;
		}
		
		public int getDisplayNameResId() {
			return mResStringDisplayName;
		}
		
	}
}
