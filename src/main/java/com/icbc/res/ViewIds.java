/*
 * Gives view ids from the IM layouts shorter names taken from the generated R class; the values
 * are ids to pass to findViewById, not views, and the lookup returns null when the inflated layout
 * lacks that id.
 */
package com.icbc.res;

import com.icbc.directbank.R;

/** View ids of the IM screens. */
public class ViewIds {
	public static final int chatRoot = R.id.chatRoot;
	/**
	 * title, list and image are generic R.id names, which any layout that declares them also uses.
	 */
	public static final int title = R.id.title;
	public static final int back_layout = R.id.back_layout;
	public static final int list = R.id.list;
	public static final int chatFooter = R.id.chatFooter;
	public static final int selectBar = R.id.selectBar;
	public static final int leftButton = R.id.leftButton;
	public static final int deleteButton = R.id.deleteButton;
	public static final int image = R.id.image;
	public static final int confirmButton = R.id.confirmButton;
	public static final int itemText = R.id.itemText;
	public static final int float_window_root = R.id.float_window_root;
	public static final int float_window_ring = R.id.float_window_ring;
	public static final int float_window_icon = R.id.float_window_icon;
	public static final int float_window_tips = R.id.float_window_tips;
	public static final int float_window_tips_num = R.id.float_window_tips_num;
}
