/*
 * Tips screen: shows the title and the HTML tips text passed as strTitle and strTips extras, with
 * a return button that finishes it through TipsReturnClickListener.
 */
package com.icbc.activity.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class SubMenuTipsActivity extends BaseActivity{
	private TextView titleView;				// 标题组件
	private WebView tipsWebView;			// Tips内容显示组件
	private Button returnButton;			// 返回按钮
	
	private View.OnClickListener returnListener = new TipsReturnClickListener(this);
	
	/* 初始化组件 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.MenuTipsTitle);
		titleView.setText(getIntent().getStringExtra("strTitle"));
		
		tipsWebView = (WebView)findViewById(R.id.MenuTipsWebView);
		// The tips text is rendered as UTF-8 HTML with a null base URL and a null history URL.
		tipsWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("strTips"),"text/html",  "utf-8", null);
		
		returnButton = (Button)findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
	}
	
	/* Activty创建时调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_tips_detail);
		
		// initViews must run after setContentView, because it finds its views by id in that
		// layout.
		initViews();
	}
}
