/*
 * Adds an inflated bottom bar over the activity's content view and handles its clicks. The toggle
 * shows or hides the tab items. Any tab collapses them and asks the activity's navigation service
 * to jump to the matching tab type. Every visibility change is reported to the optional handler.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

/**
 * 页面底部的快捷标签栏：点“菜单”展开或收起，点标签跳到主页对应的分页或扫一扫、更多。
 * 展开/收起时把 TabbarFlag 通过 handler 通知页面(如扫码页暂停相机)。
 */
public class ICBCTabbarService implements View.OnClickListener {

	public enum TabbarJumpType {
		Common, Mobilelife, Investment, QRCode, More
	}

	public enum TabbarFlag {
		Show, Hide
	}

	final BaseActivity activity;
	final Handler handler;
	/**
	 * Null until init runs, so init must come before any click reaches onClick.
	 */
	private View items;

	public ICBCTabbarService(BaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void init() {
		View bar = activity.inflateView(R.layout.view_tabbar);
		items = bar.findViewById(R.id.tabbar_items);
		// This instance is the listener for every id, and onClick tells them apart by view id.
		int[] ids = { R.id.tabbar_toggle, R.id.tab_common, R.id.tab_mobilelife, R.id.tab_investment, R.id.tab_qrcode, R.id.tab_more };
		for (int id : ids)
			bar.findViewById(id).setOnClickListener(this);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void setShown(boolean shown) {
		items.setVisibility(shown ? View.VISIBLE : View.GONE);
		// The handler is optional. The message has what 0 and a TabbarFlag in obj.
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, 0, shown ? TabbarFlag.Show : TabbarFlag.Hide));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tabbar_toggle) {
			// The new state is the opposite of the current one, so two taps on the toggle restore
			// the bar.
			setShown(items.getVisibility() != View.VISIBLE);
			return;
		}
		// Each tab tap collapses the items first, which also sends Hide to the handler.
		setShown(false);
		// Any id that matches none of the earlier checks becomes More, and that includes tab_more
		// itself.
		TabbarJumpType type = id == R.id.tab_common ? TabbarJumpType.Common
				: id == R.id.tab_mobilelife ? TabbarJumpType.Mobilelife
				: id == R.id.tab_investment ? TabbarJumpType.Investment
				: id == R.id.tab_qrcode ? TabbarJumpType.QRCode : TabbarJumpType.More;
		activity.navigationService.jumpToTabbar(type);
	}
}
