package com.elsavik.kickass2livewallpaper;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the system's media scanner: Robolectric's own shadow records a scan but
 * never calls back. This one gives each scanned file a new external content Uri and calls back.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

	private static long sLastId;
	static Uri sLastUri;

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			OnScanCompletedListener callback) {
		for (String path : paths) {
			sLastUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++sLastId);
			callback.onScanCompleted(path, sLastUri);
		}
	}
}
