/*
 * Draws a row of step numbers from 1 to total, with the current one in white bold on a fixed
 * colour and the others in gray, and a centred title line beneath it; each setStep call rebuilds
 * the whole view.
 */
package com.icbc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Step bar of a multi-page process: the numbers 1..total with the current one marked, and the
 * current step's title below.
 */
public class ICBCGuideView extends LinearLayout {

	public ICBCGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setStep(int total, int current, String title) {
		// Clearing first lets setStep run again for every page without stacking rows; a total of 0
		// or less leaves an empty row above the title, and a current outside 1..total marks no
		// number.
		removeAllViews();
		LinearLayout steps = new LinearLayout(getContext());
		steps.setGravity(Gravity.CENTER);
		for (int i = 1; i <= total; i++) {
			TextView step = new TextView(getContext());
			step.setText(String.valueOf(i));
			step.setPadding(12, 4, 12, 4);
			step.setTextColor(i == current ? Color.WHITE : Color.GRAY);
			step.setBackgroundColor(i == current ? 0xffc4161c : Color.TRANSPARENT);
			step.setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
			steps.addView(step);
		}
		addView(steps);
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setText(title);
		addView(text);
	}
}
