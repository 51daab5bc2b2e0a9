// Stand-in for ShareSDK's title bar of its pages: the title and a right-hand button.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	private final Button btnRight;

	public TitleLayout(Context context, String title, String right, View.OnClickListener rightListener) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView text = new TextView(context);
		text.setText(title);
		text.setTextColor(Color.WHITE);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnRight = new Button(context);
		btnRight.setText(right);
		btnRight.setOnClickListener(rightListener);
		addView(btnRight);
	}

	public View getBtnRight() {
		return btnRight;
	}
}
