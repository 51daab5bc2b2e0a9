/*
 * Shows a second-level menu as a vertical list of UIButtons, chosen by a menu id and MenuType read
 * from the launching Intent in onCreate and again in onNewIntent. loadMenu fetches the entries and
 * sets the title and return button. groupMenus then decides whether the buttons are built as
 * grouped blocks or as single rows. Each button carries its MenuEntity as its tag:
 * SubMenuItemClickListener navigates to it and SubMenuTipsClickListener opens its tips. The return
 * button either closes the activity or reloads the parent submenu, and both back-key paths simply
 * click it.
 */
package com.icbc.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UIButton.UIButtonType;

import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.util.DeviceInfo;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCAllMenuService.MenuType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  二级菜单界面
 */
public class SubMenuActivity extends BaseActivity {
	private ArrayList<MenuEntity> menuEntities = new ArrayList<MenuEntity>();	// 所有二级菜单项
	private HashMap<String, ArrayList<MenuEntity>> groupedMenus = new HashMap<String, ArrayList<MenuEntity>>();	// 分组后的二级菜单项
	/**
	 * Group keys in order of first appearance, so groups show in menu order rather than HashMap
	 * order.
	 */
	private ArrayList<String> groupIndexes = new ArrayList<String>();
	
	private LinearLayout menuLayout;	// 菜单内容LinearLayout
	private String submenuId;			// 菜单ID
	private MenuType submenuType;		// 菜单类型
	
	private UIButton.ClickListener itemClickListener = new SubMenuItemClickListener(this);	// 按钮矩列表单击监听
	private View.OnClickListener tipsClickListener = new SubMenuTipsClickListener(this);	// Tips按钮单击监听

	/* 初始化界面组件 */
	private void initViews() {
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
	}

	/* 刷新按钮事件监听 */
	private void updateReturnButton(MenuEntity me, MenuEntity me2) {		
		// A parent id prefixed mainmenu_, or a life submenu, means the parent is the main menu, so
		// the button finishes the activity; otherwise it goes back through me2, the entry found
		// for the parent id.
		if (me.getParentId().startsWith("mainmenu_") || submenuType == MenuType.mobilelifesubmenu) {
			aQuery.id(R.id.return_btn).text((CharSequence) "主菜单").clicked(new SubMenuFinishClickListener(this));
		}
		else {
			aQuery.id(R.id.return_btn).text((CharSequence) "返回").clicked(new SubMenuReturnClickListener(this, me2));
		}
	}
	
	/* 菜单加载 */
	void loadMenu(String menuId, MenuType menuType) {
		// Cleared first because loadMenu also runs on return clicks and new intents, and it reuses
		// this layout.
		menuLayout.removeAllViews();
		
		boolean needToJump = false;
		MenuEntity jump = null;
				
		// 根据菜单类型获取菜单项
		if (menuType == MenuType.submenu) {
			// Entries come from the service's submenu map by id; a missing id gives null, which
			// skips the view building below.
			menuEntities = (ArrayList<MenuEntity>) ICBCAllMenuService.getSubMenus().get(menuId);
			
		}
		else if (menuType == MenuType.mobilelifesubmenu) {	// 生活菜单副菜单
			menuEntities = ICBCAllMenuService.findMobileLifeChildren(menuId);			
		}
		else if (menuType == MenuType.submenujump) {
			needToJump = true;
			
			// menuId must contain "|": for "A|B" the submenu id is "A" and the jump URL is "B",
			// and without the separator substring throws.
			int splitIndex = menuId.indexOf("|");	// 菜单Id与跳转URL以"|"分割
			String subMenuId = menuId.substring(0, splitIndex), redirectUrl = menuId.substring(splitIndex + 1);			
			menuEntities = (ArrayList<MenuEntity>) ICBCAllMenuService.getSubMenus().get(subMenuId);
			
			jump = new MenuEntity();
			jump.setType(MenuType.webview.toString());
			jump.setParam(redirectUrl);
			jump.setNeedLogin("true");
		}
		
		// For any other type menuEntities keeps its previous list; a null or empty list leaves the
		// title, return button and tab bar as they were.
		if (menuEntities != null && menuEntities.size() > 0) {
			// The first entry stands for the whole list: its parent name becomes the title and its
			// parent id drives the return button.
			MenuEntity me = menuEntities.get(0), me2 = ICBCAllMenuService.findSubMenuByParam(me.getParentId());
			String s = me.getParentName();
			
			aQuery.id(R.id.menu_title).text((CharSequence) s);
			// Long titles shrink on narrow screens: more than 10 characters with a screen width of
			// at most 240 gives text size 16.
			if(s.length()>10 && DeviceInfo.getScreenWidth() <=240){
				aQuery.id(R.id.menu_title).textSize(16.0F);
			}
			updateReturnButton(me, me2);
			// The grouped layout is used as soon as one visible entry has a group index; see
			// groupMenus.
			if (groupMenus()) {
				addGroupedButtons();
			}
			else {
				addSingleMenuButtons();
			}
			
			aQuery.id(R.id.menutab_layout).gone();
		}
		// Navigation to the jump URL happens after the submenu is drawn, whether or not any
		// entries were found.
		if (needToJump && jump != null) {
			navigationService.navigate(jump);
		}
	}

	/* 组装单独按钮 */
	private void addSingleMenuButtons() {
		for (MenuEntity me : menuEntities) {
			if (me.getShow().equals("0")) continue;	// 有些应用不显示
			
			UIButton btn = new UIButton(thisActivity, UIButtonType.single, me.getName(), 
					me.getHelp(), true);
			
			// 生活菜单添加图标
			try {
				if (me.getEnumType() == MenuType.mobilelife) {
					btn.setImage(me.getIconToUse());
				}
			} 
			catch (Exception e) { }  
			
			btn.setTag(me);
			btn.addClickListener(itemClickListener);
						
			// A tips button is added only when the tips text is non-blank after trimming.
			if (me.getTips().trim().length() > 0) {
				btn.setTips(true, tipsClickListener, me);
			}
			
			// A bottom padding of 15dp separates each single button from the next.
			btn.setPadding(0, 0, 0, AQUtility.dip2pixel(thisActivity, 15.0F));
			menuLayout.addView(btn);
		}
	}

	/* 组装分组按钮 */
	private void addGroupedButtons() {
		// Only entries placed in groupedMenus are drawn here, so visible entries with an empty
		// group index do not appear in grouped mode.
		for (String key : groupIndexes) {
			// A one-entry group is drawn as a single button with 15dp padding, like
			// addSingleMenuButtons but without icons.
			if (groupedMenus.get(key).size() == 1) {
				MenuEntity me = groupedMenus.get(key).get(0);
				UIButton btn = new UIButton(thisActivity, UIButtonType.single, me.getName(), me.getHelp(), true);
												
				btn.setTag(me);
				btn.addClickListener(itemClickListener);	
				
				btn.setPadding(0, 0, 0, AQUtility.dip2pixel(thisActivity, 15.0F));
				
				if (me.getTips().trim().length() > 0) {
					btn.setTips(true, tipsClickListener, me);
				}
				
				menuLayout.addView(btn);
			}
			else {
				int index = 0, spacing;
				for (MenuEntity me : groupedMenus.get(key)) {
					UIButtonType type = UIButtonType.single;
					
					// Buttons in a group are styled as one block: with 3 entries they are top,
					// middle and bottom, and only the bottom gets 15dp padding to separate it from
					// the next group.
					if (index == 0) {
						type = UIButtonType.top;
						spacing = 0;
					}
					else if (index == groupedMenus.get(key).size() - 1) {
						type = UIButtonType.bottom;
						spacing = AQUtility.dip2pixel(thisActivity, 15.0F);
					}
					else {
						type = UIButtonType.middle;
						spacing = 0;
					}
					
					UIButton btn = new UIButton(thisActivity, type, me.getName(), me.getHelp(), true);
					
					btn.setTag(me);
					btn.addClickListener(itemClickListener);
					btn.setPadding(0, 0, 0, spacing);	
					
					if (me.getTips().trim().length() > 0) {
						btn.setTips(true, tipsClickListener, me);
					}
					
					menuLayout.addView(btn);
					
					index++;
				}
			}
		}
	}

	/* 对应用按组进行分组*/
	private boolean groupMenus() {
		// Cleared so that repeated loadMenu calls rebuild the groups from scratch.
		groupedMenus.clear();
		groupIndexes.clear();
		
		boolean flag = false;
		for (MenuEntity me : menuEntities) {
			if (me.getShow().equals("0")) continue;	// 有些应用不显示
			
			String groupIndex = me.getGroupIndex();
			
			// Example: group indexes "1", "", "1", "2" give groupIndexes [1, 2], group 1 with two
			// entries, group 2 with one, and a result of true; the entry with the empty index is
			// left out.
			if (!"".equals(groupIndex)) {		
				if (groupedMenus.containsKey(groupIndex)) {
					groupedMenus.get(groupIndex).add(me);
				}
				else {
					ArrayList<MenuEntity> list = new ArrayList<MenuEntity>();
					list.add(me);
					
					groupIndexes.add(groupIndex);
					groupedMenus.put(groupIndex, list);
				}
				flag = true;	// 只有有一个分组，返回true
			}
		}
		
		return flag;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same listener as the on-screen return button.
		aQuery.id(R.id.return_btn).click();
	}
	
	/* Activity创建时调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu);
		
		initTabbar();
		initViews();
		
		// 获取传递的Menu信息
		submenuId = getIntent().getStringExtra("submenuId");
		submenuType = (MenuType) (getIntent().getSerializableExtra("submenuType"));

		loadMenu(submenuId, submenuType);
	}
	
	/* 监听按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Only the first back event is handled, so holding the key does not fire several returns;
		// all other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back = true;
			aQuery.id(R.id.return_btn).click();
		}
		
		return back;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes the getIntent calls below read the new extras instead of the launch
		// intent's.
		setIntent(intent);
		
		// 获取传递的Menu信息
		submenuId = getIntent().getStringExtra("submenuId");
		submenuType = (MenuType) (getIntent().getSerializableExtra("submenuType"));

		loadMenu(submenuId, submenuType);
	}

	@Override
	protected void onResume() {		
		super.onResume();
		navigationService.goBack();
	}
}
