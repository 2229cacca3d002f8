package com.elsavik.kickass2livewallpaper;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veldato.universal.kickass2lwp.R;

/**
 * The app's start: one button per feature, bound by name to AbstractActivity's handlers.
 */
public class MainActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		ViewGroup v = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		TextUtils.setupTextStyle(mTypeface, v);
	}
}
