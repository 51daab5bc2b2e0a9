/*
 * Listens to both the checkbox clicks and the OK button of the dialog that show builds from the
 * menu tree of page topNo. Toggles update the tree entries in place. OK saves the whole tree for
 * topNo and refreshes the current page, while Cancel saves nothing.
 */
package com.icbc.activity.main.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.TreeCustomMenuEntity;
import com.icbc.service.ICBCAllMenuService;

import java.util.ArrayList;

/**
 * “更多功能”：勾选分页上显示的菜单，不可删除的菜单保持勾选；确定后保存并刷新主菜单
 */
class MenuCustomListener implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

	final BaseActivity activity;
	final String topNo;
	final ArrayList<TreeCustomMenuEntity> tree;

	MenuCustomListener(BaseActivity activity, String topNo) {
		this.activity = activity;
		this.topNo = topNo;
		// The tree is built once per listener, so the checked states in the dialog are the ones
		// loaded at construction.
		this.tree = ICBCAllMenuService.buildMenuTree(topNo);
	}

	void show() {
		String[] names = new String[tree.size()];
		boolean[] checked = new boolean[tree.size()];
		for (int i = 0; i < names.length; i++) {
			TreeCustomMenuEntity item = tree.get(i);
			// Entries below level 1 are indented with two full-width spaces.
			names[i] = (item.getLevel() > 1 ? "　　" : "") + item.getMenuEntity().getName();
			checked[i] = item.isCustom();
		}
		new AlertDialog.Builder(activity).setTitle("更多功能").setMultiChoiceItems(names, checked, this)
				.setPositiveButton("确定", this).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		TreeCustomMenuEntity item = tree.get(which);
		// A locked entry is forced back to checked in the list view, and its model entry is left
		// unchanged.
		if (item.isCanCustom())
			item.setCustom(isChecked);
		else
			((AlertDialog) dialog).getListView().setItemChecked(which, true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ICBCAllMenuService.saveCustomMenus(topNo, tree);
		activity.navigationService.refreshCurrentPage();
	}
}
