/*
 * Robolectric tests of the main screen's buttons, found by their place among the children of the
 * content view's first child. Each button must start the expected intent and log an analytics
 * event. Events are checked through ShadowLog lines under the GAV2 tag that start with Dispatch
 * and contain category/action/, so these assertions depend on that log format.
 */
package com.elsavik.kickass2livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.veldato.universal.kickass2lwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The screen is built per test instance, so each test method gets a fresh activity.
	 */
	private final MainActivity mMain = Robolectric.buildActivity(MainActivity.class).setup().get();

	/** Clicks the main screen's button at this place in the layout, and gives what it started. */
	private Intent click(int button) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) mMain.findViewById(android.R.id.content)).getChildAt(0);
		// performClick returns true only when a click listener ran, so a button with no handler
		// fails here.
		assertTrue(buttons.getChildAt(button).performClick());
		// getNextStartedActivity takes the intent off the shadow's queue, so each click sees only
		// what it started.
		return shadowOf(mMain).getNextStartedActivity();
	}

	private void assertEventSent(int action) {
		String event = "event: " + mMain.getString(R.string.analytics_category_kickass2) + "/"
				+ mMain.getString(action) + "/";
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
			// With category C and action A, a line must contain "event: C/A/"; the trailing slash
			// stops an action from matching a longer action that starts with the same text.
			sent |= item.msg.startsWith("Dispatch ") && item.msg.contains(event);
		}
		assertTrue("event sent: " + event, sent);
	}

	@Test
	public void eachButtonStartsWhatItsHandlerBuilds() {
		// Each row holds a button index, the string with the expected URL, and the analytics
		// action.
		int[][] links = {
				{ 1, R.string.url_trailer, R.string.analytics_action_trailer },
				{ 6, R.string.url_website, R.string.analytics_action_website },
				{ 7, R.string.url_photobomb, R.string.analytics_action_photobomb },
				{ 8, R.string.url_truefan, R.string.analytics_action_truefan },
		};
		for (int[] link : links) {
			Intent view = click(link[0]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(mMain.getString(link[1])), view.getData());
			assertEventSent(link[2]);
		}

		Intent chooser = click(5);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(mMain.getString(R.string.share_text) + " " + mMain.getString(R.string.url_share),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEventSent(R.string.analytics_action_share);

		// Button 0 asks for the live wallpaper picker, naming this app's wallpaper service as the
		// component, and shows the automatic-set toast.
		Intent wallpaper = click(0);
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", wallpaper.getAction());
		assertEquals(new ComponentName(mMain, KickAssLiveWallpaper.class),
				wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertEquals(mMain.getString(R.string.set_wallpaper_toast_auto), ShadowToast.getTextOfLatestToast());
		assertEventSent(R.string.analytics_action_set_wallpaper);

		assertEquals(GalleryActivity.class.getName(), click(2).getComponent().getClassName());
		assertEquals(RingtonesActivity.class.getName(), click(3).getComponent().getClassName());
		assertEquals(EmoticonsActivity.class.getName(), click(4).getComponent().getClassName());
	}

	@Test
	public void setWallpaperWithNoPickerShowsFailureAndStillReports() {
		// checkActivities makes startActivity throw when no activity resolves the intent, so the
		// picker can't open and the failure toast shows; the event is still reported.
		shadowOf(mMain.getApplication()).checkActivities(true);
		click(0);
		assertEquals(mMain.getString(R.string.fail_wallpaper_toast), ShadowToast.getTextOfLatestToast());
		assertEventSent(R.string.analytics_action_set_wallpaper);
	}
}
