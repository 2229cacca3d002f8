package com.elsavik.kickass2livewallpaper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veldato.universal.kickass2lwp.R;

/**
 * Help dialog shown without a title bar; its close button dismisses it.
 */
public class RingtoneHelpDialog extends DialogFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ringtone_help, container);

		// fix up the close button to dismiss this dialog.
		Button closeButton = (Button) view.findViewById(R.id.helpCloseButton);
		closeButton.setOnClickListener(this);

		// Make sure we have keyboard focus and not on soft close button.
		ImageView icon1 = (ImageView) view.findViewById(R.id.emoticonIcon1);
		// Focus goes to an icon so the close button is not focused when the dialog opens.
		icon1.requestFocus();

		// Remove the title.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
