package com.icbc.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import ca.laplanete.mobile.pageddragdropgrid.f;

/**
 * Icon grid of a main-menu page. With dragging on, a long press picks an icon up and a tap on
 * another place puts it there (a tap on itself puts it back); the rearrange listener is told.
 * With clicking off, taps on icons do nothing.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private final ArrayAdapter<Object> adapter;
	private f rearrangeListener;
	private boolean canDrag = true;
	private boolean canClick = true;
	private int picked = INVALID_POSITION;
	private View pickedView;

	@SuppressWarnings("unchecked")
	public DragGridView(Context context, ArrayAdapter<?> adapter) {
		super(context);
		this.adapter = (ArrayAdapter<Object>) adapter;
		setNumColumns(4);
		setAdapter(adapter);
		setOnItemLongClickListener(this);
	}

	public void setOnRearrangeListener(f listener) {
		rearrangeListener = listener;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!canDrag)
			return false;
		picked = position;
		pickedView = view;
		view.setAlpha(0.5f);
		return true;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (picked == INVALID_POSITION)
			return canClick && super.performItemClick(view, position, id);
		pickedView.setAlpha(1f);
		Object item = adapter.getItem(picked);
		adapter.remove(item);
		adapter.insert(item, position);
		boolean moved = picked != position;
		picked = INVALID_POSITION;
		if (moved && rearrangeListener != null)
			rearrangeListener.a();
		return true;
	}
}
