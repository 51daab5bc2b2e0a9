/*
 * Displays the login error text from the layout and replaces each URL link in it with a
 * ResetPwdClickableSpan built from that URL, so taps run the app's own handler instead of opening
 * the link.
 */
package com.icbc.activity.login;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class DirectBankLoginErrorActivity extends BaseActivity {
	private Button returnButton;
	private TextView errorText;
	
	private View.OnClickListener returnListener = new DirectBankLoginErrorCloseListener(this);
	
	private void initViews() {
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnListener);
		
		errorText = (TextView) findViewById(R.id.ErrorText);
		// LinkMovementMethod is needed for any span in the text to receive clicks.
		errorText.setMovementMethod(LinkMovementMethod.getInstance());
		
		CharSequence text = errorText.getText();
		// Plain strings carry no spans, so the rewrite happens only when the text is Spannable.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) errorText.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The copy keeps the characters, while clearSpans drops the original URLSpans so only
			// the replacements remain.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				ResetPwdClickableSpan myURLSpan = new ResetPwdClickableSpan(this, url.getURL());// 替换响应事件
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), // 应保持原有的跨度
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			errorText.setText(style);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directbank_login_error);
		initViews();
	}
}
