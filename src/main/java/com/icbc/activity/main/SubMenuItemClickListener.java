/*
 * Navigates to the MenuEntity stored as the clicked button's tag.
 */
package com.icbc.activity.main;

import android.view.View;

import br.com.dina.ui.widget.UIButton;

import com.icbc.pojo.MenuEntity;

class SubMenuItemClickListener implements UIButton.ClickListener {
	final SubMenuActivity activity;
	SubMenuItemClickListener(SubMenuActivity subMenuActivity) {
		activity = subMenuActivity;
	}
	public void onClick(View btn) {
		MenuEntity me = (MenuEntity) btn.getTag();
		// On any exception navigate runs once more with the same entity, and an exception from
		// that second call is not caught.
		try {
			activity.navigationService.navigate(me);
		} catch (Exception e) {
			activity.navigationService.navigate(me);
		}
	}
}
