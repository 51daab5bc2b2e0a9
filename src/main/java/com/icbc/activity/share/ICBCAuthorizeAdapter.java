/*
 * ShareSDK authorization-page customizer: after the base setup, it hides the ShareSDK logo and the
 * title bar's right button and applies the app's navbar background.
 */
package com.icbc.activity.share;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.icbc.directbank.R;

/**
 * 微博授权页面适配器<br>
 * 用于去掉shareSDK的版权以及更改页面颜色
 */
public class ICBCAuthorizeAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		super.onCreate();

		hideShareSDKLogo();

		getTitleLayout().getBtnRight().setVisibility(View.GONE);

		getTitleLayout().setBackgroundResource(R.drawable.shape_navbar_bg);
	}
}
