/*
 * Screen for linking or unlinking a Sina Weibo account through ICBCShareService. onCreate sets the
 * layout and tab bar, then wires the navbar and the toggle. It then asks the share service whether
 * the account is already authorized and passes the answer to BindAuthHandler. The package-visible
 * methods do the rest: authorize (only when a network is available), remove authorization, or open
 * ShareActivity. The listener and handler classes created here each hold this activity.
 */
package com.icbc.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCShareService.ShareType;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCSelectView;
import com.icbc.view.ToastUtil;

public class BindMicroBlogActivity extends BaseActivity {

	/**
	 * 开关控件
	 */
	ICBCSelectView switchView;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		aQuery.id(R.id.navbar_title).text((CharSequence) "绑定微博");
		aQuery.id(R.id.navbar_right_btn).gone();
		aQuery.id(R.id.navbar_left_btn).text((CharSequence) "返回")
				.clicked(new BackClickListener(this));

		switchView = (ICBCSelectView) aQuery.id(R.id.sina_microblog_switch)
				.getView();
		// Field initializers run before onCreate, so switchClickListener already holds its
		// listener here.
		switchView.setOnClickListener(switchClickListener);

		bindSinaWeibo();
	}

	/**
	 * 绑定新浪微博
	 */
	private void bindSinaWeibo() {
		ICBCShareService.checkAuthorized(thisActivity,
				SinaWeibo.NAME, new BindAuthHandler(this));
	}

	/**
	 * 若有网络，绑定新浪微博
	 */
	final void bindSinaWeiboIfOnline() {
		if (DeviceInfo.isNetworkAvailable(thisActivity)) {
			ICBCShareService.authorize(SinaWeibo.NAME,
					new SinaAuthHandler(this));
		} else {
			ToastUtil.show(thisActivity, "您的网络暂不可用，请稍候再试");
		}

	}

	/**
	 * 解绑新浪微博
	 */
	final void unbindSinaWeibo() {
		ICBCShareService.removeAuthorization(SinaWeibo.NAME,
				new BindStatusHandler(this));
	}

	/**
	 * 打开用于分享图片的Activity
	 * 
	 * @param shareType
	 *            要操作的分享平台
	 */
	final void openShareActivity(ShareType shareType) {
		Intent intent = new Intent(thisActivity,
				ShareActivity.class);
		// ShareActivity reads "fromType" and "shareType" as serializable extras; BindMicroBlog
		// makes it hide the QR image and skip the QR-code extras.
		intent.putExtra("fromType", ShareActivity.FromType.BindMicroBlog);
		intent.putExtra("shareType", shareType);
		startActivity(intent);
	}

	/**
	 * 切换控件的监听器
	 */
	private View.OnClickListener switchClickListener = new BindToggleClickListener(
			this);

	/**
	 * 返回事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.navbar_left_btn).click();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载视图
		setContentView(R.layout.activity_bind_microblog);

		initTabbar();

		initViews();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first press of a held back key is handled. It goes through the navbar left
		// button's listener, so it acts like tapping 返回; other keys return false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			aQuery.id(R.id.navbar_left_btn).click();
			result = true;
		}
		return result;
	}
}
