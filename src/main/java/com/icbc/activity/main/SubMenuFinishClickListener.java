/*
 * Closes the submenu screen; it serves as the return button's action when the parent is the main
 * menu.
 */
package com.icbc.activity.main;

import android.view.View;

class SubMenuFinishClickListener implements View.OnClickListener
{
	final SubMenuActivity activity;
	
	SubMenuFinishClickListener(SubMenuActivity subMenuActivity)
	{
		activity = subMenuActivity;
	}

	public void onClick(View view)
	{
		activity.thisActivity.finish();
	}
}
