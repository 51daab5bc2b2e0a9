/*
 * Inflates the main screen, adds one equal-width tab button per page and links the tabs to the
 * ViewPager. A tab click moves the pager, and page selection recolours the tabs. PAGES and TITLES
 * are parallel arrays indexed by position and shared with MainPagesAdapter. refresh, switchTab and
 * getCurrentType all need onCreateView to have run, since pager and adapter are set there.
 */
package com.icbc.activity.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.activity.base.BaseFragment;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.directbank.R;
import com.icbc.pojo.PagerEntity.MainPagerType;
import com.icbc.service.ICBCTabbarService.TabbarJumpType;

/**
 * 主菜单：常用、生活、投资三个分页及其标签
 */
public class TabbarFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * This order fixes the tab and page positions; TITLES must keep the same order and length.
	 */
	static final MainPagerType[] PAGES = { MainPagerType.common, MainPagerType.mobilelife, MainPagerType.investment };
	static final int[] TITLES = { R.string.main_page_common, R.string.main_page_mobilelife, R.string.main_page_investment };

	private ViewPager pager;
	private LinearLayout tabs;
	private MainPagesAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tabbar, container, false);
		((TextView) root.findViewById(R.id.main_title)).setText(Constants.clientVersionType == ClientVersionType.DirectBank
				? R.string.directbank_name : R.string.main_title);
		tabs = (LinearLayout) root.findViewById(R.id.main_tabs);
		for (int i = 0; i < PAGES.length; i++) {
			Button tab = new Button(activity);
			tab.setText(TITLES[i]);
			// The tag holds the page index that onClick reads back.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 splits the row evenly among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		pager = (ViewPager) root.findViewById(R.id.main_viewpager);
		adapter = new MainPagesAdapter(this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Colours the first tab directly, because setting an adapter does not call onPageSelected
		// for the initial page.
		onPageSelected(0);
		return root;
	}

	public void switchTab(TabbarJumpType jumpType) {
		// Any jump type other than Mobilelife or Investment selects the first page.
		pager.setCurrentItem(jumpType == TabbarJumpType.Mobilelife ? 1 : jumpType == TabbarJumpType.Investment ? 2 : 0);
	}

	/* 按当前登录状态重新加载各分页菜单 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public MainPagerType getCurrentType() {
		return PAGES[pager.getCurrentItem()];
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	public void onPageSelected(int position) {
		// The selected tab turns red and all the others dark grey; the loop relies on the tab row
		// holding only the buttons added above.
		for (int i = 0; i < tabs.getChildCount(); i++)
			((Button) tabs.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#C4161C") : Color.DKGRAY);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
