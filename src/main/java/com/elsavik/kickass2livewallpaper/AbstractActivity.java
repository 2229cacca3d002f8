/*
 * Base activity for the app's screens. onCreate sets up an analytics tracker and loads a bold font
 * from assets. onStart and onStop report the activity's visible span to EasyTracker. The public
 * View-taking methods open the live wallpaper picker, a browser URL, a share chooser or another
 * activity, and most of them then send one analytics event through dispatchAnalytics. doCopyAsset
 * is a stream-to-file helper for subclasses. Subclasses must call super.onCreate first, since
 * mTypeface and mTracker are only set there.
 */
package com.elsavik.kickass2livewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.veldato.universal.kickass2lwp.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AbstractActivity extends FragmentActivity {
	private static final String LOG_TAG = AbstractActivity.class.getSimpleName();

	protected String mAnalyticsCategory;
	protected String mAnalyticsLabel;

	protected Tracker mTracker;

	protected Typeface mTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tracking id comes from a string resource, so each build can point at its own
		// property without code changes.
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		
		// Subclasses pass this typeface to their text styling after super.onCreate returns;
		// reading it earlier gives null.
		mTypeface = Typeface.createFromAsset(getAssets(), "akzidenzgrotesk_bold.otf");
	}

	/**
	 * category and action are string resource ids resolved through getString, and the label is
	 * sent as given with a value of 0. If the onCreate tracker is null it falls back to the
	 * default tracker, and if that is also null the event is dropped without error. The dispatch
	 * call pushes queued hits at once instead of waiting for the next scheduled send.
	 */
	protected void dispatchAnalytics(int category, int action, String label) {
		if ( mTracker == null ) {
			mTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		}

		if ( mTracker != null ) {
			mTracker.sendEvent(getString(category), getString(action), label, 0L);
			GAServiceManager.getInstance().dispatch();
		}	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are paired, so overriding either lifecycle
		// method must still call through via super.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * The View argument is not read. Any exception from building or starting the intent shows the
	 * failure toast, and the analytics event is sent in every case after the try block.
	 */
	public void doSetWallpaper(View v) {
		try {
			Intent intent = new Intent();

			// On API 16 and up the system screen opens with KickAssLiveWallpaper already chosen.
			// Older versions open the general chooser, and a toast tells the user what to pick.
			if (Build.VERSION.SDK_INT > 15) {
				intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this,
						KickAssLiveWallpaper.class));
				String auto = getString(R.string.set_wallpaper_toast_auto);
				// The automatic-mode toast is skipped when its string resource is empty.
				if ( auto.equalsIgnoreCase("") == false ) {
					Toast.makeText(this, auto, Toast.LENGTH_LONG).show();
				}
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				Toast.makeText(this, R.string.set_wallpaper_toast, Toast.LENGTH_LONG).show();
			}
			
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.fail_wallpaper_toast), Toast.LENGTH_LONG).show();

		}

		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_set_wallpaper, "");

	}

	/**
	 * startActivity is outside any try block here, so if it throws, the analytics call below it is
	 * not reached.
	 */
	public void doWatchTrailer(View v) {
		String url = getString(R.string.url_trailer);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);	

		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_trailer, "");
	}

	public void doTruefan(View v) {
		String url = getString(R.string.url_truefan);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);	

		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_truefan, "");
	}

	/**
	 * This handler and the two after it start sibling activities by class name and send no
	 * analytics event.
	 */
	public void doGallery(View v) {
		Intent intent = new Intent();
		intent.setClassName(this, GalleryActivity.class.getName());
		startActivity(intent);
	}

	public void doRingtones(View v) {
		Intent intent = new Intent();
		intent.setClassName(this, RingtonesActivity.class.getName());
		startActivity(intent);	
	}

	public void doEmoticons(View v) {
		Intent intent = new Intent();
		intent.setClassName(this, EmoticonsActivity.class.getName());
		startActivity(intent);
	}

	public void doVisitWebsite(View v) {
		String url = getString(R.string.url_website);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_website, "");
	}

	public void doShare(View view) {
		// Generate share intent
		String title = getString(R.string.share_title);
		String sub = getString(R.string.share_subject);
		String text = getString(R.string.share_text);
		String share_url = getString(R.string.url_share);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The share URL is appended to the body after a space, so the receiving app gets a single
		// text extra.
		text += " " + share_url;
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the system show the titled picker even when the user has a default
		// app for text/plain.
		startActivity(Intent.createChooser(shareIntent, title));

		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_share, "");
	}

	public void doPhotobomb(View v) {
		String url = getString(R.string.url_photobomb);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);	

		dispatchAnalytics(R.string.analytics_category_kickass2, R.string.analytics_action_photobomb, "");
	}

	/**
	 * Copies the whole of source into targetDir/assetname and closes both streams. Returns null,
	 * after a toast, when the copy fails.
	 */
	protected File doCopyAsset(File targetDir, String assetname, InputStream source) {
		// FileOutputStream truncates an existing file of the same name, so copying again
		// overwrites the earlier copy.
		File output = new File(targetDir, assetname);
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(source);
			out = new BufferedOutputStream( new FileOutputStream(output) );

			byte[] buf = new byte[4096];
			int read = 0;
			// read returns -1 only at end of stream; the loop writes exactly the count read, since
			// a short read leaves stale bytes after that count in buf.
			while ( (read = in.read(buf)) != -1 ) {
				out.write(buf, 0, read);
			}
			out.flush();
		} catch ( Exception e ) {
			Log.e(LOG_TAG, "Failed to copy file", e);
			Toast.makeText(this, R.string.emoticon_share_fail, Toast.LENGTH_LONG).show();
			output = null;
		} finally {
			// Both streams are closed on success and on failure. in wraps source, so closing it
			// also closes the caller's stream. Errors during close are ignored and do not turn
			// output into null.
			if ( out != null ) {
				try {
					out.close();
				} catch ( IOException e ) {
					// Ignore
				}
			}
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {
					//  Ignore
				}
			}
		}

		return output;
	}
}
