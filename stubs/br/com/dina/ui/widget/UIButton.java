// Stand-in for the android-uitableview library's UIButton (br.com.dina.ui.widget, not served by
// Maven Central): a grouped-table row with an optional icon, title, subtitle, tips button and chevron.
package br.com.dina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

public class UIButton extends LinearLayout {
	/** Place of the row in its group, which decides the rounded corners. */
	public enum UIButtonType {
		single, top, middle, bottom
	}

	public interface ClickListener {
		void onClick(View view);
	}

	private ImageView icon;
	private TextView title;
	private TextView subtitle;
	private TextView tips;
	private TextView chevron;

	/** From XML: android:text gives the title. */
	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		build(UIButtonType.single, a.getString(0), "", true);
		a.recycle();
	}

	public UIButton(Context context, UIButtonType type, String titleText, String subtitleText, boolean clickable) {
		super(context);
		build(type, titleText, subtitleText, clickable);
	}

	private void build(UIButtonType type, String titleText, String subtitleText, boolean clickable) {
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(12);
		row.setPadding(pad, pad, pad, pad);
		float r = dp(8);
		float top = type == UIButtonType.single || type == UIButtonType.top ? r : 0;
		float bottom = type == UIButtonType.single || type == UIButtonType.bottom ? r : 0;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, Color.LTGRAY);
		bg.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
		row.setBackground(bg);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		icon = new ImageView(getContext());
		icon.setVisibility(GONE);
		row.addView(icon, new LayoutParams(dp(32), dp(32)));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		title = new TextView(getContext());
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		texts.addView(title);
		subtitle = new TextView(getContext());
		subtitle.setTextColor(Color.GRAY);
		texts.addView(subtitle);
		tips = new TextView(getContext());
		tips.setText("?");
		tips.setPadding(pad, 0, pad, 0);
		tips.setVisibility(GONE);
		row.addView(tips);
		chevron = new TextView(getContext());
		chevron.setText(">");
		chevron.setTextColor(Color.GRAY);
		row.addView(chevron);

		setTitle(titleText);
		setSubtitle(subtitleText);
		setClickable(clickable);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** An empty subtitle hides its line. */
	public void setSubtitle(String text) {
		subtitle.setText(text);
		subtitle.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	/** Icon loaded from a URL or a file path. */
	public void setImage(String url) {
		icon.setVisibility(VISIBLE);
		new AQuery(icon).image(url);
	}

	/** A clickable row shows the chevron. */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (chevron != null)
			chevron.setVisibility(clickable ? VISIBLE : GONE);
	}

	public void addClickListener(final ClickListener listener) {
		setOnClickListener(v -> listener.onClick(v));
	}

	/** Shows or hides the tips button; its tag is handed to the listener with the view. */
	public void setTips(boolean show, View.OnClickListener listener, Object tag) {
		tips.setVisibility(show ? VISIBLE : GONE);
		tips.setTag(tag);
		tips.setOnClickListener(listener);
	}
}
