package com.elsavik.kickass2livewallpaper;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextUtils {

	/**
	 * Walks the whole view tree, applying the typeface to each TextView unless its tag is the
	 * string "nochange" in any case.
	 */
	public static void setupTextStyle(final Typeface typeface, ViewGroup v) {
		// Loop through the whole hierachy and apply the typeface to text views not tagged "nochange".
		for (int i = 0; i < v.getChildCount(); i++) {

			final View vc = v.getChildAt(i);
			if (vc instanceof TextView) {
				// check if we do not want this apply (style has tag).
				final Object tag = vc.getTag();
				// Only string tags are compared, so other tag objects still get the typeface.
				if (tag != null && String.class.isAssignableFrom(tag.getClass())) {
					if (((String) tag).equalsIgnoreCase("nochange")) {
						continue;
					}
				}

				// apply the typeface.
				final TextView tv = (TextView) vc;
				tv.setTypeface(typeface);
			} else if (vc instanceof ViewGroup) {
				setupTextStyle(typeface, (ViewGroup) vc);
			}
		}
	}
}
