// Stand-in for the android-uitableview library's UITableView (br.com.dina.ui.widget): a vertical
// group of rows, each a title or a custom view, reporting clicks by row index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import br.com.dina.ui.model.ViewItem;

public class UITableView extends LinearLayout {
	public interface ClickListener {
		void onClick(int index);
	}

	private final ArrayList<ViewItem> items = new ArrayList<ViewItem>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		TextView row = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextColor(Color.BLACK);
		row.setText(title);
		items.add(new ViewItem(row));
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	/** Lays out the added rows; clickable rows report their index to the listener. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			ViewItem item = items.get(i);
			View view = item.getView();
			if (item.isClickable()) {
				final int index = i;
				view.setOnClickListener(v -> {
					if (clickListener != null)
						clickListener.onClick(index);
				});
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
