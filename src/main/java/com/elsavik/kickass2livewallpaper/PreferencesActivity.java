package com.elsavik.kickass2livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.veldato.universal.kickass2lwp.R;

/**
 * Settings screen built from the prefs XML.
 */
public class PreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set after super.onCreate, so only views created afterwards pick it up.
		setTheme(R.style.AppTheme);

		addPreferencesFromResource(R.xml.prefs);
	}
}
