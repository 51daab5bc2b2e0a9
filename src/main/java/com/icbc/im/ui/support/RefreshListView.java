/*
 * Tracks where a touch starts and ends to detect a pull-down past 60 pixels from the top of the
 * list. A pull or a tap on the header calls the listener once; onRefreshComplete makes it possible
 * to call again, and disableRefresh stops all further calls.
 */
package com.icbc.im.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List that loads older entries when it is pulled down at its top, or when its header is tapped.
 */
public class RefreshListView extends ListView implements View.OnClickListener {
	private static final int PULL_DISTANCE = 60;
	private final TextView header;
	private SupportListener listener;
	private boolean refreshing;
	private boolean enabled = true;
	private float downY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 16, 0, 16);
		header.setText("下拉查看更多消息");
		header.setOnClickListener(this);
		// The header cannot be selected as a list item, yet it still takes taps through its own
		// click listener.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(SupportListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(enabled ? "下拉查看更多消息" : "");
	}

	/** No older entries: pulling does nothing any more. */
	public void disableRefresh() {
		enabled = false;
		header.setText("");
	}

	@Override
	public void onClick(View v) {
		refresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A pull is tracked only if the list is at its top when the touch starts; -1 means the
			// touch is not tracked.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Example: the finger goes down at y=100 with the first row visible and comes up at
			// y=170; the 70-pixel move is over 60, so a refresh starts.
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) {
				refresh();
			}
			downY = -1;
		}
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		// The refreshing flag drops further pulls and taps until onRefreshComplete clears it.
		if (enabled && !refreshing && listener != null) {
			refreshing = true;
			header.setText("正在加载…");
			listener.onRefresh();
		}
	}
}
