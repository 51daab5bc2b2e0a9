/*
 * Shows the final success step (step 6 of 6) of self-registration from the result map passed in
 * the intent. onCreate stores that map before initViews runs. initViews builds a tip text from
 * server strings, fills the UMS table only when UmsOrderResult is "1", and hands the text to
 * loadTipHtml. loadTipHtml renders HTML-encoded text in a WebView where each $(label|functionId)
 * marker becomes a link that calls the RequestService bridge, a WebViewRequestService that opens
 * the matching menu. The back key leads to returnToMain, which resets the session flag, opens
 * MainActivity and finishes this screen.
 */
package com.icbc.activity.reg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.activity.web.ICBCWebChromeClient;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.view.ICBCGuideView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelfRegSuccessActivity extends BaseActivity {
	/**
	 * Opening markup whose span sets font size, wrapping, colour and line height for the tip;
	 * htmlFooter closes the span, body and html.
	 */
	private static String htmlHead = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
			+ "</head><body><span style='font-size:11pt;word-break:break-all;word-wrap:break-word;color:#333;line-height:16pt'>";
	/**
	 * %1$s is the function id inside a single-quoted JavaScript string and %2$s is the link text;
	 * both are HTML-encoded, and the id is JS-escaped before that.
	 */
	private static String linkFormat = "<a href=\"#\" onClick=\"RequestService.execute('%1$s')\">%2$s</a>";
	private static String htmlFooter = "</span></body></html>";
	private WebView tipWebView;
	// 返回按钮
	private Button returnButton;
	// 上一次交易的结果
	private HashMap result;
	private TableLayout umsTable;
	private TextView regCardNumText, mobileText, rmbRemindText,
			forexRemindText, umsEndDateText;
	// 注册电子账户标志，已开通电子账户标志
	private String regEpayFlag, haveRegEpay;
	// 以下是按钮时间监听事件
	private View.OnClickListener returnClickListener = new SuccessButtonClickListener(
			this);

	// 初始化页面布局
	private void initViews() {
		// 设置头部指导栏
		ICBCGuideView guide = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
		guide.setStep(6, 6, "注册成功");
		// 设置返回按钮事件
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
		// 设置自动关联信息
		regCardNumText = (TextView) findViewById(R.id.regCardNum);
		mobileText = (TextView) findViewById(R.id.mobilePhone);
		rmbRemindText = (TextView) findViewById(R.id.rmbRemindDefault);
		forexRemindText = (TextView) findViewById(R.id.forexRemindDefault);
		umsEndDateText = (TextView) findViewById(R.id.umsEndDate);
		umsTable = (TableLayout) findViewById(R.id.UmsTable);
		// 解析交易结果集
		this.regEpayFlag = (String) result.get("regEpayFlag");
		this.haveRegEpay = (String) result.get("haveRegEpay");
		// 解析服务器回应
		String tips = null;
		String new_success_tips = (String) result.get("new_success_tips");
		// The second tip line is new_success_tips1 when regEpayFlag or haveRegEpay is "1" (checked
		// in that order), otherwise new_success_tips2; each line is indented by three tabs.
		if ("1".equals(regEpayFlag)) {
			String new_success_tips1 = (String) result
					.get("new_success_tips1");
			tips = "\t\t\t" + new_success_tips + "\n" + "\t\t\t"
					+ new_success_tips1;
		} else if ("1".equals(haveRegEpay)) {
			String new_success_tips1 = (String) result
					.get("new_success_tips1");
			tips = "\t\t\t" + new_success_tips + "\n" + "\t\t\t"
					+ new_success_tips1;
		} else {
			String new_success_tips2 = (String) result
					.get("new_success_tips2");
			tips = "\t\t\t" + new_success_tips + "\n" + "\t\t\t"
					+ new_success_tips2;
		}

		String Resu_Ums = "";
		String UmsText = "";
		String RegCardNo = "";
		String MobilePhone = "";
		String Remind_RMB_Value = "";
		String Remind_Forex_Value = "";
		String UmsendDate = "";

		// A value that is not a String makes its cast throw; the catch then clears only
		// UmsendDate, and values read before the failure keep what they got.
		try {
			Resu_Ums = (String) result.get("UmsOrderResult");
			UmsText = (String) result.get("UmsTips");
			RegCardNo = (String) result.get("regCardNumlastfnum");
			MobilePhone = (String) result.get("mobilePhone");
			Remind_RMB_Value = (String) result.get("rmbRemindDefaultcur");
			Remind_Forex_Value = (String) result.get("forexRemindDefaultcur");
			UmsendDate = (String) result.get("UmsEndDatechndate");
		} catch (Exception e) {
			UmsendDate = "";
		}

		// trim() lets " 1 " count as ordered; null or any other value hides the whole UMS table.
		if (Resu_Ums != null && "1".equals(Resu_Ums.trim())) {
			tips += "\n" + "\t\t\t" + UmsText;
			regCardNumText.setText(RegCardNo);
			mobileText.setText(MobilePhone);
			rmbRemindText.setText(Remind_RMB_Value);
			forexRemindText.setText(Remind_Forex_Value);
			umsEndDateText.setText(UmsendDate);
		} else {
			umsTable.setVisibility(View.GONE);
		}
		loadTipHtml(tips);
	}

	// 解析说明文本
	private void loadTipHtml(String source) {
		try {
			// 初始化提示信息 WebView
			tipWebView = (WebView) findViewById(R.id.SuccessTipWebView);
			tipWebView.setWebViewClient(new WebViewClient());
			tipWebView.setWebChromeClient(new ICBCWebChromeClient(this,
					new Handler()));
			tipWebView.getSettings().setJavaScriptEnabled(true);
			tipWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			// The instance is run once with an empty id before it is exposed to page scripts under
			// the name RequestService.
			WebViewRequestService service = new WebViewRequestService(this);
			service.execute("");
			tipWebView.addJavascriptInterface(service, "RequestService");
			// Colour 0 is fully transparent, so the layout background shows through.
			tipWebView.setBackgroundColor(0);

			// 将 $(名称|功能编号) 形式的标记替换为链接
			String buffer = htmlHead;
			// The non-greedy .*? ends each match at the first ')'. For example, "see $(Open|F01)
			// now" matches "$(Open|F01)", gives matchedRef ["Open","F01"], and appends "see " and
			// then the link.
			Pattern linkPatter = Pattern.compile("\\$\\(.*?\\)");
			Matcher linkMatcher = linkPatter.matcher(source);
			int startIndex = 0, endIndex = 0;
			// find(startIndex) searches from the end of the previous match, and each pass appends
			// the encoded plain text between two markers before the link.
			while (linkMatcher.find(startIndex)) {
				endIndex = linkMatcher.end();
				String matched = linkMatcher.group();
				// substring(2, length-1) strips "$(" and ")"; a marker without '|' leaves one
				// element, so matchedRef[1] throws and the catch skips loading the page.
				String matchedRef[] = matched.trim().substring(2,
						matched.length() - 1).split("\\|");
				buffer += TextUtils.htmlEncode(source.substring(startIndex,
						endIndex - matched.length())) + String.format(linkFormat,
						TextUtils.htmlEncode(escapeJsString(matchedRef[1])),
						TextUtils.htmlEncode(matchedRef[0]));
				startIndex = endIndex;
			}
			// Appends the text after the last marker; newlines become <br/> only after encoding,
			// so the encoder does not escape them.
			buffer = (buffer + TextUtils.htmlEncode(source.substring(startIndex))
					+ htmlFooter).replaceAll("\n", "<br/>");
			tipWebView.loadDataWithBaseURL(null, buffer, "text/html", "utf-8",
					null);
		} catch (Exception e) {
		}
	}

	// 转义 JavaScript 单引号字符串中的特殊字符
	private static String escapeJsString(String value) {
		// Backslashes are doubled first, so the escapes added for quotes and line breaks are not
		// doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * The session flag is set to "0" before MainActivity starts, and finish removes this screen
	 * from the back stack.
	 */
	final void returnToMain() {
		// 重置会话标志
		SessionInfo.getInstance().setSessionFlag("0");
		// 返回主页
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		this.startActivity(intent);
		// 设置页面切换动画
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// 关闭当前页面
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_self_reg_success);
		// 获取上一次交易的结果集
		result = (HashMap) getIntent().getSerializableExtra("result");
		// 初始化页面布局
		initViews();
	}
	
	/**
	 * Only the first back-key event (repeat count 0) is consumed and sent to returnToMain; repeats
	 * and other keys return false without calling super.onKeyDown.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
            	this.returnToMain();
	            return true;
            }
        }
        return false;
    }
}
