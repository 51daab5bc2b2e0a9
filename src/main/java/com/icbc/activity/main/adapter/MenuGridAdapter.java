/*
 * Binds each menu of a page to a grid cell with its name, icon and a "new" badge, and handles taps
 * on the grid passed to setGridView. A tap first clears a recommend badge. It then either opens
 * the customization dialog for the current main page or navigates to the menu.
 */
package com.icbc.activity.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.view.DragGridView;

import java.util.ArrayList;

/**
 * 主菜单分页的图标格子。列表即分页的菜单列表，拖动排序直接改动它。
 * 生活类菜单的图标取自门户图片服务，其他按图标名取本地图片。
 */
public class MenuGridAdapter extends ArrayAdapter<MenuEntity> implements AdapterView.OnItemClickListener {

	private final BaseActivity activity;

	public MenuGridAdapter(BaseActivity activity, ArrayList<MenuEntity> menus) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(activity, 0, menus);
		this.activity = activity;
	}

	public void setGridView(DragGridView gridView) {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, so every property below, including the badge visibility, is
		// set on each call.
		View view = convertView != null ? convertView : activity.inflateView(R.layout.view_menu_item);
		MenuEntity menu = getItem(position);
		AQuery aq = new AQuery(view);
		aq.id(R.id.menu_name).text(menu.getName());
		if (menu.getType().startsWith("mobilelife")) {
			// Loads from a URL through AQuery with memory and file caching, no target width, and
			// the default icon as the fallback.
			aq.id(R.id.menu_icon).image(menu.getIconToUse(), true, true, 0, R.drawable.menu_default_icon);
		} else {
			// getIdentifier returns 0 for an unknown name, which falls back to the default icon.
			int icon = activity.getResources().getIdentifier(menu.getIcon(), "drawable", activity.getPackageName());
			aq.id(R.id.menu_icon).image(icon != 0 ? icon : R.drawable.menu_default_icon);
		}
		aq.id(R.id.menu_new).visibility(ICBCAllMenuService.isUnclickedRecommend(menu) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuEntity menu = getItem(position);
		// Redraws the grid only when markRecommendClicked reports that a badge changed.
		if (ICBCAllMenuService.markRecommendClicked(menu))
			notifyDataSetChanged();
		if (menu.getEnumType() == MenuType.moremenu) {
			// Casts the host to MainActivity, so the "more" item works only when this grid sits on
			// the main screen.
			new MenuCustomListener(activity, ((MainActivity) activity).getMainView().getCurrentType().toString()).show();
		} else {
			activity.navigationService.navigate(menu);
		}
	}
}
