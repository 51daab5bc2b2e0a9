/*
 * Re-exports the IM layout resource ids from the app's generated R class as constants, so other
 * code can refer to them through this class.
 */
package com.icbc.res;

import com.icbc.directbank.R;

/** Layout ids of the IM screens. */
public class LayoutIds {
	public static final int activity_public_chat = R.layout.im_activity_public_chat;
	public static final int imageProcessor = R.layout.im_image_processor;
	public static final int accountPopup = R.layout.im_account_popup;
	public static final int accountItem = R.layout.im_account_item;
	public static final int small_float_window = R.layout.im_small_float_window;
}
