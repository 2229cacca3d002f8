/*
 * Full-screen swipe gallery. A ViewPager shows the drawables in PHOTOS through ImagePagerAdapter,
 * with an optional page indicator tied to the same pager. Shared typeface styling is applied to
 * the layout text.
 */
package com.elsavik.kickass2livewallpaper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.veldato.universal.kickass2lwp.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AbstractActivity {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = GalleryActivity.class.getSimpleName();
	
    private ViewPager mPager;
    private static List<Integer> PHOTOS;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The static list is rebuilt on every onCreate, so the order of the adds below is the page
		// order.
		PHOTOS = new ArrayList<Integer>();
		PHOTOS.add(R.drawable.gallery01);
		PHOTOS.add(R.drawable.gallery02);
		PHOTOS.add(R.drawable.gallery03);
		PHOTOS.add(R.drawable.gallery04);
		PHOTOS.add(R.drawable.gallery05);
		PHOTOS.add(R.drawable.gallery06);
		PHOTOS.add(R.drawable.gallery07);
		PHOTOS.add(R.drawable.gallery08);
		PHOTOS.add(R.drawable.gallery11);
		PHOTOS.add(R.drawable.gallery09);
		PHOTOS.add(R.drawable.gallery10);
		
		// These window features are requested after super.onCreate but before setContentView,
		// which they must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_gallery);
		
		mPager = (ViewPager)findViewById(R.id.featurePager);
		mPager.setAdapter(new ImagePagerAdapter(getBaseContext(), PHOTOS));
		PageIndicator pageInd = (PageIndicator)findViewById(R.id.featuredPageInd);
		// If the layout has no indicator view, paging still works without one.
		if ( pageInd != null ) {
			pageInd.setResources(R.drawable.dontnav_inactive, R.drawable.dontnav_active);
			final int small_margin = getResources().getDimensionPixelSize(R.dimen.small_margin);
			pageInd.setIndicatorPadding(small_margin, 0, 0, 0);
			pageInd.setViewPager(mPager);
		}
		
		ViewGroup v = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		TextUtils.setupTextStyle(mTypeface, v);
	}
    
    /**
     * Only shows a toast; the View argument is not read.
     */
    public void doRotateHelp(View v) {
    	Toast.makeText(this, R.string.rotate_toast, Toast.LENGTH_LONG).show();
    }
    
}
