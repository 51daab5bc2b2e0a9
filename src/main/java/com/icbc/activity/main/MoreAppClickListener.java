/*
 * Opens the configured more-apps page by building a one-off MenuEntity and passing it to the
 * activity's navigation service.
 */
package com.icbc.activity.main;

import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

class MoreAppClickListener implements UIButton.ClickListener
{
	final MoreActivity activity;
	
	MoreAppClickListener(MoreActivity moreActivity)
	{
		activity = moreActivity;
	}

	public void onClick(View view)
	{
		// The entity exists only for this call: id moreApp, needLogin "0", portal web view type,
		// and the URL from the activity's configuration as param.
		MenuEntity me = new MenuEntity();
		me.setId("moreApp");
		me.setNeedLogin("0");
		me.setType(MenuType.portalwebview.toString());
		me.setParam(activity.getConfiguration().getMoreAppUrl());
		activity.navigationService.navigate(me);
	}
}
