/*
 * Reloads the parent submenu of a given MenuEntity in the same SubMenuActivity, and closes the
 * activity if that fails.
 */
package com.icbc.activity.main;

import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

class SubMenuReturnClickListener implements View.OnClickListener
{
	final MenuEntity entity;
	final SubMenuActivity activity;
	
	SubMenuReturnClickListener(SubMenuActivity subMenuActivity, MenuEntity menuEntity)
	{
		activity = subMenuActivity;
		entity = menuEntity;
	}

	public void onClick(View view)
	{
		try {
			String s = entity.getParentId();
			// Strips the prefix up to the first underscore, so mainmenu_X becomes X.
			if (s.startsWith("mainmenu_")) {
				s = s.substring(s.indexOf("_") + 1);
			}
			activity.loadMenu(s, MenuType.submenu);
		} catch (Exception e) {
			// Any failure, such as a null entity, prints the exception and finishes the activity.
			System.out.println(e);
			activity.thisActivity.finish();
		}
	
	}
}
