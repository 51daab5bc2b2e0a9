/*
 * Opens SubMenuTipsActivity for a menu entry, passing its name and tips as extras and sliding the
 * new screen up.
 */
package com.icbc.activity.main;

import android.content.Intent;
import android.view.View;

import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;

class SubMenuTipsClickListener implements View.OnClickListener
{
	final SubMenuActivity activity;
	
	SubMenuTipsClickListener(SubMenuActivity subMenuActivity)
	{
		activity = subMenuActivity;
	}
	
	public void onClick(View view)
	{
		// The clicked view must carry a MenuEntity tag; a missing tag makes getName throw.
		MenuEntity me = (MenuEntity) view.getTag();
		
		Intent intent = new Intent(activity.thisActivity, SubMenuTipsActivity.class);
		intent.putExtra("strTitle", me.getName());
		intent.putExtra("strTips", me.getTips());
		
		activity.thisActivity.startActivity(intent);
		// Called right after startActivity so the push-up animations replace the default
		// transition.
		activity.thisActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
}
