/*
 * Saves the menu order of one pager page when the drag grid calls it back; MainPagerFragment
 * registers it on its DragGridView.
 */
package com.icbc.activity.main;

import ca.laplanete.mobile.pageddragdropgrid.f;

import com.icbc.service.ICBCAllMenuService;

class MainDragListener implements f
{
	final MainPagerFragment pagerFragment;
	
	MainDragListener(MainPagerFragment fragment)
	{
		pagerFragment = fragment;
	}

	public void a()
	{
		// Stores the fragment's menuList, the same list given to MenuGridAdapter, under the pager
		// type key, then saves all user menus.
		ICBCAllMenuService.getUserMenusMap().put(
				pagerFragment.pagerEntity.getType().toString(), pagerFragment.menuList);
		ICBCAllMenuService.saveUserMenus();
	}
}
