/*
 * Builds one page of the main menu: a draggable grid of menu icons from the user's saved list, and
 * on the common page of the full client, when the session flag is off, an auto-rotating advert
 * pager. newInstance stores the PagerEntity both in a field and in the arguments. onCreateView
 * loads the menus, builds the DragGridView and calls applyPagerEntity, which sets drag and click
 * permissions and then either loads adverts or hides their container. Advert rotation uses a Timer
 * and an AdvTimerTask that reach back into advPager and advAdapter, so those fields are
 * package-visible, and onDestroyView stops the rotation.
 */
package com.icbc.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ca.laplanete.mobile.pageddragdropgrid.f;

import com.icbc.activity.main.adapter.AdvPagerAdapter;
import com.icbc.activity.main.adapter.MenuGridAdapter;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.AdvEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.pojo.PagerEntity;
import com.icbc.pojo.PagerEntity.MainPagerType;
import com.icbc.service.AdvManager;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.view.DragGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主菜单分页View组件
 */
public final class MainPagerFragment extends com.icbc.activity.base.BaseFragment{
	ViewPager advPager;					// 广告位ViewPager
	AdvPagerAdapter advAdapter;			// 广告位adapter
	PagerEntity pagerEntity;			// 菜单分页数据
	/**
	 * Clone of the user's saved list for this pager type; shared with MenuGridAdapter and written
	 * back by MainDragListener.
	 */
	ArrayList<MenuEntity> menuList;		// 菜单分页菜单列表
	private LinearLayout rootLayout;	// 分页根布局
	private FrameLayout advContainer;	// 广告位容器
	private DragGridView pagerView;
	private MenuGridAdapter menuAdapter;
	private CirclePageIndicator advIndicator;		// 广告位分页指示器
	private Timer advTimer;				// 广告位定时器
	private TimerTask advTask;			// 广告位定时任务
	/**
	 * Passed to the DragGridView in onCreateView; when the grid calls it, it saves menuList.
	 */
	private f dragListener = new MainDragListener(this);
	
	/**
	 * 加载广告
	 */
	private void loadAdvertising() {
		AdvManager manager = new AdvManager();
		ArrayList<AdvEntity> advEntities = manager.getAvailableAdvs("1");

		advAdapter = new AdvPagerAdapter(activity, advEntities);
		advPager.setAdapter(advAdapter);
		// Keeps every advert page alive off screen, one slot per advert.
		advPager.setOffscreenPageLimit(advEntities.size());
		// Adapter and indicator are wired even with no adverts, so the pager always reflects the
		// list just loaded.
		advIndicator.setViewPager(advPager);
		/* 无可用广告则不显示广告位 */
		if (advEntities.size() > 0) {
			advAdapter.notifyDataSetChanged();
			advIndicator.notifyDataSetChanged();
			advPager.setCurrentItem(0, true);
			advIndicator.setCurrentItem(0);
			// Stop comes first because a cancelled Timer or an already scheduled TimerTask cannot
			// be scheduled again; stopAdvRotation nulls both so startAdvRotation builds fresh
			// ones, and a reload never leaves two timers running.
			stopAdvRotation();
			startAdvRotation();
			advContainer.setVisibility(View.VISIBLE);
		}
		else {
			advContainer.setVisibility(View.GONE);
		}
	}

	/* 启动广告轮播 */
	private void startAdvRotation() {
		// 广告轮播定时器
		if (null == advTimer) {
			// A new Timer starts its own background thread, and AdvTimerTask.run executes on that
			// thread.
			advTimer = new Timer();
		}
		if (null == advTask) {
			advTask = new AdvTimerTask(this);
		}
		
		if (null != advTimer && null != advTask) {
			// Sleep time is in seconds, e.g. 5 gives a 5000 ms first delay and period.
			int delay = AppConfig.getInstance().getMainMenuAdvSleepTime() * 1000;
			advTimer.scheduleAtFixedRate(advTask, delay, delay);
		} 
	}
	
	/* 停止广告轮播 */
	private void stopAdvRotation() {
		// 广告轮播定时器
		if (null != advTimer) {
			// Cancelling the timer drops all of its scheduled tasks; nulling the fields lets the
			// next start create new objects.
			advTimer.cancel();
			advTimer = null;
		}
		if (null != advTask) {
			advTask.cancel();
			advTask = null;
		}
	}
	
	/**
	 * 加载菜单列表
	 */
	private void loadMenuList() {
		// 获取菜单分页类型
		String pagerType = pagerEntity.getType().toString();
		// 根据分页类型从用户菜单Map中获取菜单列表
		if (menuList == null) {
			menuList = new ArrayList<MenuEntity>();
		} 	
		// Shallow clone: this page can reorder its own list while the MenuEntity objects stay
		// shared, and the service's list changes only when MainDragListener puts this one back.
		menuList = (ArrayList<MenuEntity>)ICBCAllMenuService.getUserMenus(pagerType).clone(); 
	}
	
	/**
	 * The pager entity must be set before onCreateView, which reads it, or come from the arguments.
	 */
	public static MainPagerFragment newInstance(PagerEntity pe) {
		MainPagerFragment pagerFragment = new MainPagerFragment();
		
		pagerFragment.setPagerEntity(pe);
		// kept in the arguments for the fragment that the system makes again after a restart
		Bundle args = new Bundle();
		args.putSerializable("pagerEntity", pe);
		pagerFragment.setArguments(args);
		
		return pagerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The field is null when the system recreated the fragment itself, so the entity saved by
		// newInstance is read back from the arguments.
		if (pagerEntity == null) {
			pagerEntity = (PagerEntity) getArguments().getSerializable("pagerEntity");
		}
				
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mainmenu, container, false);
		advContainer = (FrameLayout)rootLayout.findViewById(R.id.main_common_adv);
		
		loadMenuList();
		
		menuAdapter = new MenuGridAdapter(activity, menuList);
		pagerView = new DragGridView(activity, menuAdapter);
		pagerView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pagerView.setPadding(0, 0, 0, 0);
		// advPager and advIndicator are looked up only for the common page of the full client and
		// stay null elsewhere; applyPagerEntity makes the same type and version checks before
		// calling loadAdvertising.
		if (Constants.clientVersionType == ClientVersionType.Full) {
			if (pagerEntity.getType() == MainPagerType.common) {
				advPager = (ViewPager)rootLayout.findViewById(R.id.main_common_adv_viewpager);
				advIndicator = (CirclePageIndicator)rootLayout.findViewById(R.id.main_common_adv_viewpager_indicator);
			}
		}
		pagerView.setOnRearrangeListener(dragListener);
		menuAdapter.setGridView(pagerView);
		// Called after pagerView exists, so the null guard in applyPagerEntity passes here.
		applyPagerEntity(pagerEntity);	
		rootLayout.addView(pagerView);
		
		return rootLayout;
	}
	
	@Override
	public void onDestroyView() {
		// Cancels the timer before the views go, so no more slides are posted to a destroyed
		// pager.
		stopAdvRotation();
		super.onDestroyView();
	}

	/* 设置菜单分页格子的大小（行，列） */
	public void setGridSize(int row, int col) {
		pagerView.setNumColumns(col);
	} 

	/**
	 * 菜单数据应用
	 */
	public void applyPagerEntity(PagerEntity pe) {
		// 首次加载菜单时pagerView可能还未初始化，必须等到pagerView初始化之后再设置
		if (pagerView != null) {
			pagerView.setCanDrag(pe.isCanDragIcon());
			pagerView.setCanClick(pe.isCanClickIcon());
			// Adverts need all three conditions: common page, session flag off and full client;
			// any other case hides the advert container.
			if (pe.getType() == MainPagerType.common && !SessionInfo.getInstance().isSessionFlagOn() 
					&& Constants.clientVersionType == ClientVersionType.Full) {
				loadAdvertising();
			} else {
				advContainer.setVisibility(View.GONE);
			}
		}
	}
	
	public void setPagerEntity(PagerEntity pe) {
		pagerEntity = pe;
	}
	
	public ArrayList<MenuEntity> getMenuList() {
		return menuList;
	}
}
