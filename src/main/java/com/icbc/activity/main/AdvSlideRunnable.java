/*
 * Moves the advert pager one page on, wrapping back to the first page after the last one;
 * AdvTimerTask posts it to the UI thread.
 */
package com.icbc.activity.main;

class AdvSlideRunnable implements Runnable
{
	final AdvTimerTask timerTask;
	
	AdvSlideRunnable(AdvTimerTask task)
	{	
		timerTask = task;
	}

	public void run()
	{
		int i = timerTask.pagerFragment.advPager.getCurrentItem();
		int j = timerTask.pagerFragment.advAdapter.getCount();
		// This branch catches the last page: with 3 pages and current item 2, 3 > 2 so page 0 is
		// shown, and with 0 pages page 0 is also requested.
		if(i + 1 > j - 1){
			timerTask.pagerFragment.advPager.setCurrentItem(0, true);
		}
		else
		{
			timerTask.pagerFragment.advPager.setCurrentItem(i + 1, true);
		}
	}
}
