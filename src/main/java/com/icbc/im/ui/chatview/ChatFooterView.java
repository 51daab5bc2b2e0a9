/*
 * Inflates the footer layout and sends its buttons to one click handler, which drives the input
 * bar, the extra panel and voice recording, and passes the user's actions to the ChatViewActions
 * listener. For public accounts, setMenuData builds one button per top-level entry. A tap on an
 * entry runs onMenuClick, which either opens or closes that entry's sub-menu or reports the entry
 * to ChatItemClickCallback. showMenu, hideMenu and refresh switch between the menu bar and the
 * input bar, and each switch closes the panel or sub-menu that is open.
 */
package com.icbc.im.ui.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.icbc.directbank.R;
import com.icbc.im.ui.activity.chat.BaseChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom of a chat screen: the input bar (text and send, a panel with camera, gallery and voice)
 * and, for public accounts, the menu bar, whose entries open up to five sub-entries.
 */
public class ChatFooterView extends LinearLayout implements View.OnClickListener {
	private BaseChatActivity activity;
	private ChatPageCallback callback;
	private ChatViewActions viewListener;
	private ChatItemClickCallback itemClickListener;
	private List<String> menuNames = new ArrayList<String>();
	private List<ArrayList<String>> menuChildren = new ArrayList<ArrayList<String>>();
	private long chatId;
	/**
	 * Set only by showMenu and never cleared, so once the menu has been shown, the menu switch
	 * stays available from the input bar.
	 */
	private boolean hasMenu;
	/**
	 * A toggle flipped by each tap on the voice button, not by press and release.
	 */
	private boolean recording;
	/**
	 * Index of the group whose sub-menu is open, or -1 when none is; a second tap on the same
	 * group closes its sub-menu.
	 */
	private int openGroup = -1;
	private final EditText input;
	private final View inputBar;
	private final View menuBar;
	private final LinearLayout menuItems;
	private final LinearLayout subMenu;
	private final View panel;
	private final Button menuSwitch;
	private final Button voice;

	public ChatFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.im_chat_footer, this);
		input = (EditText) findViewById(R.id.im_input);
		inputBar = findViewById(R.id.im_input_bar);
		menuBar = findViewById(R.id.im_menu_bar);
		menuItems = (LinearLayout) findViewById(R.id.im_menu_items);
		subMenu = (LinearLayout) findViewById(R.id.im_sub_menu);
		panel = findViewById(R.id.im_panel);
		menuSwitch = (Button) findViewById(R.id.im_menu_switch);
		voice = (Button) findViewById(R.id.im_voice);
		menuSwitch.setOnClickListener(this);
		voice.setOnClickListener(this);
		findViewById(R.id.im_keyboard_switch).setOnClickListener(this);
		findViewById(R.id.im_more).setOnClickListener(this);
		findViewById(R.id.im_send).setOnClickListener(this);
		findViewById(R.id.im_camera).setOnClickListener(this);
		findViewById(R.id.im_gallery).setOnClickListener(this);
	}

	public void bindActivity(BaseChatActivity activity) {
		this.activity = activity;
	}

	public void setCallback(ChatPageCallback callback) {
		this.callback = callback;
	}

	public void setViewListener(ChatViewActions viewListener) {
		this.viewListener = viewListener;
	}

	public void setItemClickListener(ChatItemClickCallback itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The two lists are matched by index: children.get(i) holds the sub-entry names of
	 * names.get(i), and an empty list makes entry i a plain entry. Each button is given equal
	 * width (weight 1, width 0).
	 */
	public void setMenuData(List<String> names, List<ArrayList<String>> children, long chatId) {
		this.menuNames = names;
		this.menuChildren = children;
		this.chatId = chatId;
		menuItems.removeAllViews();
		for (int i = 0; i < names.size(); i++) {
			Button b = new Button(getContext());
			b.setText(names.get(i));
			b.setTag(i);
			// Child -1 marks a tap on a top-level entry.
			b.setOnClickListener(new MenuClick(this, i, -1));
			menuItems.addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** The menu bar replaces the input bar. */
	public void showMenu() {
		hasMenu = true;
		hidePanel();
		inputBar.setVisibility(GONE);
		menuBar.setVisibility(VISIBLE);
		menuSwitch.setVisibility(VISIBLE);
	}

	public void hideMenu() {
		closeSubMenu();
		menuBar.setVisibility(GONE);
		inputBar.setVisibility(VISIBLE);
		// Leaving the menu bar keeps the switch visible so the user can go back to it.
		menuSwitch.setVisibility(hasMenu ? VISIBLE : GONE);
	}

	public void hidePanel() {
		panel.setVisibility(GONE);
		closeSubMenu();
	}

	public boolean isPanelShown() {
		// The open sub-menu counts as a shown panel, so a single hidePanel call closes either one.
		return panel.getVisibility() == VISIBLE || subMenu.getVisibility() == VISIBLE;
	}

	public void resetInput() {
		input.setText("");
		hidePanel();
	}

	/** Back to the bar the chat starts with. */
	public void refresh() {
		// Text still in the input keeps the input bar up, so a draft stays visible.
		if (hasMenu && input.getText().length() == 0) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.im_send) {
			String text = input.getText().toString().trim();
			if (text.length() > 0 && viewListener != null) {
				input.setText("");
				// The trimmed text goes to onImageSelected, the callback documented as the sent
				// text; empty or blank input is ignored, and the field is cleared only when a
				// listener exists.
				viewListener.onImageSelected(text);
			}
		} else if (id == R.id.im_more) {
			closeSubMenu();
			// Opening the panel closes any sub-menu first, so only one of the two is shown at a
			// time.
			panel.setVisibility(panel.getVisibility() == VISIBLE ? GONE : VISIBLE);
		} else if (id == R.id.im_camera) {
			hidePanel();
			if (viewListener != null) {
				viewListener.onCameraClick();
			}
		} else if (id == R.id.im_gallery) {
			hidePanel();
			if (viewListener != null) {
				viewListener.onGalleryClick();
			}
		} else if (id == R.id.im_voice) {
			// Example: the first tap sets recording to true, shows the release label and calls
			// onRecordStart; the next tap calls onRecordStop.
			recording = !recording;
			voice.setText(recording ? "松开发送" : "按住说话");
			if (viewListener != null) {
				if (recording) {
					viewListener.onRecordStart();
				} else {
					viewListener.onRecordStop();
				}
			}
		} else if (id == R.id.im_menu_switch) {
			showMenu();
		} else if (id == R.id.im_keyboard_switch) {
			hideMenu();
		}
	}

	/** A tap on a menu entry: one with sub-entries opens them, any other is reported. */
	void onMenuClick(int group, int child) {
		// Opens a sub-menu only for a top-level tap (child < 0) on a group that has a non-empty
		// child list; a group index past the end of menuChildren is reported as a plain entry.
		if (child < 0 && group < menuChildren.size() && menuChildren.get(group).size() > 0) {
			// Example: tapping group 1 opens its sub-menu, and tapping group 1 again closes it;
			// tapping group 2 instead rebuilds the sub-menu with group 2's entries.
			if (openGroup == group) {
				closeSubMenu();
				return;
			}
			openGroup = group;
			subMenu.removeAllViews();
			ArrayList<String> names = menuChildren.get(group);
			for (int i = 0; i < names.size(); i++) {
				Button b = new Button(getContext());
				b.setText(names.get(i));
				b.setOnClickListener(new MenuClick(this, group, i));
				subMenu.addView(b);
			}
			subMenu.setVisibility(VISIBLE);
			return;
		}
		// Example: tapping the second sub-entry of group 1 arrives here as (1, 1), closes the
		// sub-menu and reports (1, 1).
		closeSubMenu();
		if (itemClickListener != null) {
			itemClickListener.onItemClick(group, child);
		}
	}

	private void closeSubMenu() {
		// Resetting openGroup along with the views keeps the toggle check in onMenuClick in line
		// with what is shown.
		openGroup = -1;
		subMenu.removeAllViews();
		subMenu.setVisibility(GONE);
	}

	/** Stops a running recording when the time limit is reached. */
	public void stopRecording() {
		if (recording) {
			// Simulates a tap on the voice button, which sets recording to false and calls
			// onRecordStop before the timeout callback runs.
			onClick(voice);
			if (callback != null) {
				callback.onRecordTimeout();
			}
		}
	}

	/**
	 * Holds the group and child indexes fixed when the button is built, so each button reports its
	 * own position.
	 */
	static class MenuClick implements View.OnClickListener {
		final ChatFooterView footer;
		final int group;
		final int child;

		MenuClick(ChatFooterView footer, int group, int child) {
			this.footer = footer;
			this.group = group;
			this.child = child;
		}

		@Override
		public void onClick(View v) {
			footer.onMenuClick(group, child);
		}
	}
}
