package com.icbc.activity.init;

import android.support.v4.view.by;

class GuidePageChangeListener implements by {

	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {

		this.activity = activity;

	}

	@Override
	public void a(int position) {
		activity.currentPage = position;
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void b(int state) {

	}

}
