// Stand-in for ShareSDK's AuthorizeAdapter: the app's hook (named by the meta-data "AuthorizeAdapter" of
// the authorization activity in the manifest) to restyle the authorization page once it is built.
package cn.sharesdk.framework.authorize;

import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public abstract class AuthorizeAdapter {

	TitleLayout titleLayout;

	View logo;

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
		logo.setVisibility(View.GONE);
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}
}
