/*
 * Timer task that fires on the Timer's background thread and hands each tick to the UI thread as
 * an AdvSlideRunnable.
 */
package com.icbc.activity.main;

import java.util.TimerTask;

class AdvTimerTask extends TimerTask
{
	final MainPagerFragment pagerFragment;
	
	AdvTimerTask(MainPagerFragment fragment)
	{
		pagerFragment = fragment;
	}

	public void run()
	{
		pagerFragment.activity.runOnUiThread(new AdvSlideRunnable(this));
	}
}
