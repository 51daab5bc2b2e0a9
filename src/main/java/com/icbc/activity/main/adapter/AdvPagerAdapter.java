/*
 * Gives the ViewPager one ImageView per ad, decoded from the ad's local file. Each view is also
 * its page key, so isViewFromObject compares identity. The ad is stored in the view tag, and
 * tapping an ad with a non-empty URL opens that URL as an external web view menu through the
 * navigation service.
 */
package com.icbc.activity.main.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.AdvEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;

import java.util.ArrayList;

/**
 * 主菜单轮播广告：显示已下载的广告图片，点击在外部浏览页打开广告链接
 */
public class AdvPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private final BaseActivity activity;
	private final ArrayList<AdvEntity> advs;

	public AdvPagerAdapter(BaseActivity activity, ArrayList<AdvEntity> advs) {
		this.activity = activity;
		this.advs = advs;
	}

	@Override
	public int getCount() {
		return advs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AdvEntity adv = advs.get(position);
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// decodeFile returns null when the file is missing or unreadable, which leaves the image
		// empty rather than failing.
		image.setImageBitmap(BitmapFactory.decodeFile(adv.getADV_LOCALPICPATH()));
		image.setContentDescription(adv.getADV_DESCRIPTION());
		image.setTag(adv);
		image.setOnClickListener(this);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Receives the same ImageView that instantiateItem returned for this position.
		container.removeView((View) object);
	}

	@Override
	public void onClick(View view) {
		AdvEntity adv = (AdvEntity) view.getTag();
		// Only the empty string is excluded, so a null URL still builds a menu.
		if (!"".equals(adv.getADV_URL())) {
			MenuEntity menuEntity = new MenuEntity();
			menuEntity.setType(MenuType.externalwebview.toString());
			menuEntity.setParam(adv.getADV_URL());
			activity.navigationService.openMenu(menuEntity);
		}
	}
}
