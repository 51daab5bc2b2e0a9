/*
 * Forwards any click on its view to MoreActivity.handleClick without using the clicked view.
 */
package com.icbc.activity.main;

import android.view.View;

class MoreClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	MoreClickListener(MoreActivity moreActivity)
	{
		super() ;
		activity = moreActivity;
	}

	public void onClick(View view)
	{
		activity.handleClick();
	}
}
