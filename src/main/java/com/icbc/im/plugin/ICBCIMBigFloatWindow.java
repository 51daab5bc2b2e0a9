/*
 * Inflates the panel layout, stores the root's layout size in static fields and listens on three
 * buttons. Every click first switches back to the small window through
 * ICBCIMFloatWindowService.showSmallWindow. The close button stops there. The other two open
 * PublicChatActivity in a new task, with one of two fixed chat ids and the matching service name
 * from IMManager.
 */
package com.icbc.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.connection.IMManager;
import com.icbc.im.ui.activity.chat.PublicChatActivity;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The panel the floating icon opens for customer managers: the online service, the bank
 * messenger, or back to the small icon.
 */
public class ICBCIMBigFloatWindow extends android.widget.LinearLayout implements View.OnClickListener {
	/**
	 * Static, and overwritten by each new panel, so it holds the size of the panel built most
	 * recently.
	 */
	public static int viewWidth;
	public static int viewHeight;
	private final View root;

	public ICBCIMBigFloatWindow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.im_big_float_window, this);
		root = findViewById(R.id.im_big_window_root);
		viewWidth = root.getLayoutParams().width;
		viewHeight = root.getLayoutParams().height;
		findViewById(R.id.im_big_online_service).setOnClickListener(this);
		findViewById(R.id.im_big_bank_service).setOnClickListener(this);
		findViewById(R.id.im_big_close).setOnClickListener(this);
	}

	public void startShowAnimation() {
		ObjectAnimator.ofFloat(root, "alpha", 0F, 1F).setDuration(300).start();
	}

	@Override
	public void onClick(View v) {
		Context c = getContext();
		ICBCIMFloatWindowService.showSmallWindow(c);
		if (v.getId() == R.id.im_big_close) {
			return;
		}
		// Any button other than close or online takes the bank branch: for example,
		// im_big_bank_service passes 90000002 and bankServiceName.
		boolean online = v.getId() == R.id.im_big_online_service;
		Intent intent = new Intent(c, PublicChatActivity.class);
		// Needed because the start goes through the application context, not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("chat_session_id", online ? 90000000L : 90000002L);
		intent.putExtra("name", online ? IMManager.onlineServiceName : IMManager.bankServiceName);
		AppContext.getInstance().getContext().startActivity(intent);
	}
}
