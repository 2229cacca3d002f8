/*
 * Help dialog for the emoticon screen that shows the emoticon_help layout without a title bar,
 * gives focus to the first icon, and closes when its close button is pressed.
 */
package com.elsavik.kickass2livewallpaper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veldato.universal.kickass2lwp.R;

public class EmoticonHelpDialog extends DialogFragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoticon_help, container);
		
		Button closeButton = (Button)view.findViewById(R.id.helpCloseButton);
		closeButton.setOnClickListener(this);
		
		ImageView icon1 = (ImageView)view.findViewById(R.id.emoticonIcon1);
		icon1.requestFocus();
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the close button registers this listener, so any click that arrives here dismisses
		// the dialog.
		dismiss();
	}
	
}
