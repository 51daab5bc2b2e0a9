/*
 * Handles a tap on the advertisement. It first stops the pending automatic close. When the ad has
 * a non-empty URL, it opens that URL as an external web view menu and finishes the ad screen.
 */
package com.icbc.activity.init;

import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class AdvClickListener implements View.OnClickListener {
	final LoadingAdvActivity activity;
	AdvClickListener(LoadingAdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.cancelDelayedClose();
		
		if (!activity.advEntity.getADV_URL().equals("")) {
			MenuEntity menuEntity = new MenuEntity();
			menuEntity.setType(ICBCAllMenuService.MenuType.externalwebview.toString());
			menuEntity.setParam(activity.advEntity.getADV_URL());
			
			activity.navigationService.openMenu(menuEntity);
			activity.thisActivity.finish();
		}
	}
}
