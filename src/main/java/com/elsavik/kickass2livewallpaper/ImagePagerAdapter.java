/*
 * Each page is the inflated view itself. instantiateItem adds the view to the container and
 * returns it as the page's key, destroyItem removes whatever key it is handed, and
 * isViewFromObject compares by identity, so a page and its key are always the same object. The
 * list is held as given, so getCount reads its current size on each call.
 */
package com.elsavik.kickass2livewallpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldato.universal.kickass2lwp.R;

import java.util.List;

/**
 * One page per drawable id, in list order, each an image from the photo snippet layout.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<Integer> mPhotos;

	public ImagePagerAdapter(Context context, List<Integer> photos) {
		mContext = context;
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inflated with attachToRoot false so that the addView call below attaches it
		// exactly once.
		ImageView image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.snippet_photo,
				container, false);
		image.setImageResource(mPhotos.get(position));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
