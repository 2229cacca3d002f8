/*
 * Robolectric tests of the gallery screen, opened through the main screen's gallery button. The
 * pager's adapter must give the gallery drawables in a fixed order. The PageIndicator must hold
 * one dot per page, with only the current page's dot active. The constructor builds the screens
 * again for each test, since JUnit makes a new instance for every test method.
 */
package com.elsavik.kickass2livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldato.universal.kickass2lwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	private final GalleryActivity mGallery;
	private final ViewPager mPager;
	private final PageIndicator mIndicator;

	public GalleryActivityTest() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.gallery).performClick();
		mGallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		mPager = (ViewPager) mGallery.findViewById(R.id.featurePager);
		mIndicator = (PageIndicator) mGallery.findViewById(R.id.featuredPageInd);
	}

	private static int shownId(ImageView image) {
		// The shadow records the resource id a drawable was created from, which is how the image
		// shown is identified.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Checks that the dot of this page alone is highlighted. */
	private void assertHighlighted(int page) {
		assertEquals(mPager.getAdapter().getCount(), mIndicator.getChildCount());
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			assertEquals("dot " + i, i == page ? R.drawable.dontnav_active : R.drawable.dontnav_inactive,
					shownId((ImageView) mIndicator.getChildAt(i)));
		}
	}

	@Test
	public void showsThePhotosInOrderWithTheirDotsAndRotateHelp() {
		// The order isn't numeric: gallery11 comes between gallery08 and gallery09.
		int[] photos = { R.drawable.gallery01, R.drawable.gallery02, R.drawable.gallery03,
				R.drawable.gallery04, R.drawable.gallery05, R.drawable.gallery06, R.drawable.gallery07,
				R.drawable.gallery08, R.drawable.gallery11, R.drawable.gallery09, R.drawable.gallery10 };
		assertEquals(photos.length, mPager.getAdapter().getCount());
		for (int i = 0; i < photos.length; i++) {
			// Each page is built into a fresh FrameLayout, outside the pager's own children.
			ImageView page = (ImageView) mPager.getAdapter().instantiateItem(new FrameLayout(mGallery), i);
			assertEquals("page " + i, photos[i], shownId(page));
		}
		assertHighlighted(0);

		mPager.setCurrentItem(4, false);
		assertHighlighted(4);

		mGallery.findViewById(R.id.rotate).performClick();
		assertEquals(mGallery.getString(R.string.rotate_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScrollMovesTheHighlightAndASelectionDuringADragIsLeftToIt() {
		// At offset 0.5 past page 3, the dot for page 3 is lit, not the dot for page 4.
		mIndicator.onPageScrolled(3, 0.5f, 100);
		assertHighlighted(3);

		mIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		// While a drag is in progress, onPageSelected is ignored and the scroll position decides
		// the dot; once the scroll state is idle, a selection moves the dot.
		mIndicator.onPageSelected(6);
		assertHighlighted(3);

		mIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		mIndicator.onPageSelected(6);
		assertHighlighted(6);
	}
}
