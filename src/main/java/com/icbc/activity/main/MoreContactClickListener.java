/*
 * Opens ContactActivity from the More screen when its UIButton is clicked, using the activity's
 * thisActivity reference as the launching context.
 */
package com.icbc.activity.main;

import android.content.Intent;
import android.view.View;

import com.icbc.activity.contact.ContactActivity;

class MoreContactClickListener implements br.com.dina.ui.widget.UIButton.ClickListener
{
	final MoreActivity activity;

	MoreContactClickListener(MoreActivity moreActivity)
	{
		activity = moreActivity;
	}

	public void onClick(View view)
	{
		activity.thisActivity.startActivity(new Intent(
				activity.thisActivity, ContactActivity.class));
	}
}
