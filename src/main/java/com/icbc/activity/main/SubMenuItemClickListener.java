package com.icbc.activity.main;

import android.view.View;

import br.com.dina.ui.widget.b;

import com.icbc.pojo.MenuEntity;

class SubMenuItemClickListener implements b {
	final SubMenuActivity activity;
	SubMenuItemClickListener(SubMenuActivity subMenuActivity) {
		activity = subMenuActivity;
	}
	public void a(View btn) {
		MenuEntity me = (MenuEntity) btn.getTag();
		try {
			// A failed navigation is retried once. A second exception propagates.
			activity.navigationService.navigate(me);
		} catch (Exception e) {
			activity.navigationService.navigate(me);
		}
	}
}
