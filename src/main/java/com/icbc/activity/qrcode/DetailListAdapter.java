package com.icbc.activity.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail list adapter. With showFooter, an empty placeholder map is appended as the last item, and
 * that row shows the activity's moreView.
 */
public class DetailListAdapter extends BaseAdapter {
	final QRCodeDetailActivity activity;
	
	private Context context;

	private ArrayList<HashMap<String, String>> items;

	private boolean showFooter;

	public DetailListAdapter(QRCodeDetailActivity activity,Context context, List data,
			boolean showFooter) {
		this.activity=activity;
		
		this.context = context;
		this.showFooter = showFooter;
		this.items = new ArrayList<HashMap<String, String>>();
		// Copies into a new list, so later adds or removes on the caller's list do not affect this
		// adapter.
		this.items.addAll(data);
		
		if(showFooter) {
			// The placeholder makes the count one larger than the data: 10 records give 11 rows,
			// and the last one is the footer.
			this.items.add(new HashMap<String, String>());
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppLogger.log("position", "" + position);
		DetailListViewHolder holder;
		// moreView carries no holder tag, so when it comes back for reuse a fresh row is
		// inflated instead of reading its tag.
		if (convertView == null || convertView == activity.moreView) {
			holder = new DetailListViewHolder(this);

			// 自定义项的布局
			LayoutInflater inflater2 = LayoutInflater.from(context);

			convertView = inflater2.inflate(R.layout.view_left_right, null);

			holder.leftText = (TextView) convertView.findViewById(R.id.left_txt);
			holder.rightText = (TextView) convertView.findViewById(R.id.right_txt);

			convertView.setTag(holder);
		} else {
			holder = (DetailListViewHolder) convertView.getTag();
		}

		// The last row returns the shared moreView, not the inflated row.
		if (showFooter && position == items.size() - 1) {
			convertView = activity.moreView;
		} else {
			AQuery as = new AQuery(convertView);

			final HashMap<String, String> obj = this.items.get(position);
			try {
				holder.leftText.setText(obj.get("Date"));
				holder.rightText.setText(obj.get("Name"));

				// Rows alternate backgrounds: even positions use item2 and odd positions use
				// item1.
				if (position % 2 == 0) {
					as.id(R.id.content_layout).getView()
							.setBackgroundResource(R.drawable.selector_listview_item2);
				} else {
					as.id(R.id.content_layout).getView()
							.setBackgroundResource(R.drawable.selector_listview_item1);
				}
			} catch (Exception e) {
			}
		}

		return convertView;
	}
}
