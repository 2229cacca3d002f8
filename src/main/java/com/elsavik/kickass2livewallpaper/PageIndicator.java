/*
 * Shows one ImageView per ViewPager page in a horizontal row, with the current page drawn with the
 * selected image and the rest with the normal one. setResources and setIndicatorPadding must come
 * before setViewPager, because setViewPager reads them while building the images. The view
 * registers itself as the pager's listener, moves the highlight on scroll and select events, and
 * forwards each event to an optional second listener.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout implements OnPageChangeListener {

	private int mSelectedResId;
	private int mNormalResId;
	/**
	 * Last pager scroll state; onPageSelected only moves the highlight while this is idle.
	 */
	private int mScrollState;
	/**
	 * Index of the highlighted child, kept equal to a pager position.
	 */
	private int mCurrentPage = 0;

	private int mPadLeft;
	private int mPadTop;
	private int mPadRight;
	private int mPadBottom;

	private OnPageChangeListener mListener;
	private ViewPager mPager;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setResources(int normalResId, int selectedResId) {
		mSelectedResId = selectedResId;
		mNormalResId = normalResId;
	}

	public void setIndicatorPadding(int l, int t, int r, int b) {
		mPadLeft = l;
		mPadTop = t;
		mPadRight = r;
		mPadBottom = b;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);

		// Read before building the images so the right one starts selected; current item 2 of 4
		// pages gives normal, normal, selected, normal.
		mCurrentPage = mPager.getCurrentItem();
		final int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final ImageView iv = new ImageView(getContext());
			if (i == mCurrentPage) {
				iv.setImageResource(mSelectedResId);
			} else {
				iv.setImageResource(mNormalResId);
			}
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(mPadLeft, mPadTop, mPadRight, mPadBottom);
			iv.setLayoutParams(lp);
			addView(iv);
		}
		invalidate();
	}

	/**
	 * Resets every image to normal, then marks the child at mCurrentPage, so exactly one is
	 * selected. It also reports mCurrentPage through the listener's onPageSelected.
	 */
	private void showHighlighted() {
		for (int j = 0; j < getChildCount(); j++) {
			final ImageView v = (ImageView) getChildAt(j);
			v.setImageResource(mNormalResId);
		}

		final ImageView selected = (ImageView) getChildAt(mCurrentPage);
		selected.setImageResource(mSelectedResId);

		if (mListener != null) {
			mListener.onPageSelected(mCurrentPage);
		}
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, position is the page at the left edge, so the highlight changes as each
		// page is passed.
		mCurrentPage = position;
		showHighlighted();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While scrolling, onPageScrolled already keeps the highlight current.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			showHighlighted();
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}
}
