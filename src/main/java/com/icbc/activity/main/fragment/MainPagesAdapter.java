/*
 * Supplies one MainPagerFragment per entry of TabbarFragment.PAGES, built with the page type, its
 * title and the session flag read when the page is created. Returning POSITION_NONE makes each
 * notifyDataSetChanged rebuild every page, which is how refresh picks up a new login state.
 */
package com.icbc.activity.main.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.icbc.activity.main.MainPagerFragment;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.PagerEntity;

/**
 * 主菜单分页；刷新时重建全部分页。登录后才可拖动图标（排序按客户保存）
 */
class MainPagesAdapter extends FragmentStatePagerAdapter {

	final TabbarFragment owner;

	MainPagesAdapter(TabbarFragment owner) {
		super(owner.getFragmentManager());
		this.owner = owner;
	}

	@Override
	public Fragment getItem(int position) {
		return MainPagerFragment.newInstance(new PagerEntity(TabbarFragment.PAGES[position],
				owner.getString(TabbarFragment.TITLES[position]), 0, SessionInfo.getInstance().isSessionFlagOn()));
	}

	@Override
	public int getCount() {
		return TabbarFragment.PAGES.length;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
