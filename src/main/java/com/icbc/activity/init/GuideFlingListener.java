/*
 * Decides whether a fling on the guide pager counts as leaving the last page. It returns true only
 * when the current page is the last image, the gesture is more horizontal than vertical, and the
 * finger moved left by at least one page width.
 */
package com.icbc.activity.init;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GuideFlingListener extends GestureDetector.SimpleOnGestureListener {

	final GuideActivity activity;

	GuideFlingListener(GuideActivity activity) {

		this.activity = activity;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// With pageWidth 100, a start x of 400 and an end x of 250 give a difference of 150, so
		// this returns true on the last page. A rightward swipe gives a negative difference and
		// returns false.
		return activity.currentPage == activity.imageViews
				.size() - 1
				&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())
				&& (e1.getX() - e2.getX() <= -activity.pageWidth || e1
						.getX() - e2.getX() >= activity.pageWidth)
				&& e1.getX() - e2.getX() >= activity.pageWidth;

	}

}
