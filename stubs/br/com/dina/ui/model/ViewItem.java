// Stand-in for the android-uitableview library's ViewItem (br.com.dina.ui.model): a custom view
// placed as one row of a UITableView.
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {
	private final View view;
	private boolean clickable = true;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable() {
		return clickable;
	}
}
