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
		// The theme is set before super.onCreate builds the content view.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);
	}
}
