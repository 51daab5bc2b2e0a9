/*
 * Finishes the tips screen with result code -1, which is Activity.RESULT_OK, for any caller
 * waiting on a result.
 */
package com.icbc.activity.main;

import android.view.View;

class TipsReturnClickListener implements View.OnClickListener
{
	final SubMenuTipsActivity activity;
	
	TipsReturnClickListener(SubMenuTipsActivity subMenuTipsActivity)
	{
		activity = subMenuTipsActivity;
	}

	public void onClick(View view)
	{
		activity.setResult(-1);
		activity.finish();
	}
}
