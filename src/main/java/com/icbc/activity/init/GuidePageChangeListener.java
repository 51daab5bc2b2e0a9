/*
 * Keeps GuideActivity's currentPage in step with the pager's selected page, which the fling
 * listener reads to tell whether the last guide image is showing; scroll callbacks are ignored.
 */
package com.icbc.activity.init;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPage = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
