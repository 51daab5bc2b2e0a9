/*
 * Serves a fixed list of prebuilt ImageViews to the guide ViewPager. It adds a page's view to the
 * container when the pager asks for it and removes it on destroy, and each view doubles as its own
 * page key.
 */
package com.icbc.activity.init;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

class GuidePagerAdapter extends PagerAdapter {
	
	final GuideActivity activity;
	
	List<ImageView> pages;

	public GuidePagerAdapter(GuideActivity activity, List pages) {
		
		this.activity = activity;
		this.pages = pages;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, so instantiateItem must return exactly the object it
		// added to the container.
		return view == object;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

};
