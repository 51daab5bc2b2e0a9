/*
 * Adapts a chat's message list to rows that are inflated fresh on every getView. Each row gets the
 * time, an alignment and portrait that depend on direction, text from the extra info, and content
 * for its type: an image, voice playback, link lists, or AI answers with question and feedback
 * links. In select mode, check-box clicks set the message's visible flag and report the position
 * to a BaseChatActivity context. A long press builds a context menu whose group comes from
 * menuGroup and whose order holds the row position. Clicks are handled by small static listener
 * classes that hold the message or the position.
 */
package com.icbc.im.ui.activity.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.chat.activity.WebViewActivity;
import com.icbc.directbank.R;
import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.message.ArticleItem;
import com.icbc.im.datastruct.message.ArticlesMessage;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.MenuItem2;
import com.icbc.im.datastruct.message.MenuMessage;
import com.icbc.im.datastruct.message.QuestionAnswer;
import com.icbc.im.datastruct.message.QuestionMessage;
import com.icbc.im.datastruct.message.QuestionOption;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.ui.activity.chat.BaseChatActivity;
import com.icbc.im.utils.codec.ByteEncoder;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a chat: text, image, voice, bank notice with links, articles, link, AI answers with
 * feedback, and centred system notices. A long press offers the message menu (group = kind,
 * order = position; items 0 copy, 4 select, 5 resend); in select mode rows carry check boxes.
 */
public class MessageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, so changes to the list appear once the adapter is notified.
	 */
	private List<BaseMessage> messages;
	/**
	 * Decoded once from assets; stays null if the asset could not be read, which leaves the
	 * portrait views empty.
	 */
	private Bitmap portrait;
	private boolean selectMode;
	private int checkedPosition = -1;

	public MessageAdapter(Context context, List<BaseMessage> messages, String defaultPortraitAsset) {
		this.context = context;
		this.messages = messages;
		// A failure to open or decode is only logged, and the adapter still works without a
		// portrait.
		try {
			InputStream in = context.getAssets().open(defaultPortraitAsset);
			portrait = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMessages(List<BaseMessage> messages) {
		this.messages = messages;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/** The row that starts the select mode; it is shown checked. */
	public void setCheckedPosition(int position) {
		this.checkedPosition = position;
		// Out-of-range positions, -1 included, only store the value.
		if (position >= 0 && position < messages.size()) {
			messages.get(position).setVisible(true);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row on every call: convertView is ignored, so no old views or listeners carry
		// over.
		View row = LayoutInflater.from(context).inflate(R.layout.im_message_row, parent, false);
		BaseMessage msg = messages.get(position);
		int type = msg.getType();
		// Only sendStatus 1 takes the right-aligned layout, the hidden portrait and the outgoing
		// status texts.
		boolean outgoing = msg.getSendStatus() == 1;
		// Types 20, 31 and 80 are centred with no portrait, whatever their send status.
		boolean notice = type == 20 || type == 31 || type == 80;
		TextView time = (TextView) row.findViewById(R.id.im_time);
		time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(msg.getServerTime())));
		LinearLayout bubbleRow = (LinearLayout) row.findViewById(R.id.im_bubble_row);
		// For example, type 20 is centred, type 1 with sendStatus 1 goes right, and type 1
		// otherwise goes left.
		bubbleRow.setGravity(notice ? Gravity.CENTER_HORIZONTAL : outgoing ? Gravity.RIGHT : Gravity.LEFT);
		ImageView portraitView = (ImageView) row.findViewById(R.id.im_portrait);
		portraitView.setImageBitmap(portrait);
		portraitView.setVisibility(notice || outgoing ? View.GONE : View.VISIBLE);
		TextView text = (TextView) row.findViewById(R.id.im_text);
		ImageView image = (ImageView) row.findViewById(R.id.im_image);
		LinearLayout links = (LinearLayout) row.findViewById(R.id.im_links);
		// The default text for every type. Types 2, 3, 6, 7 and 9 replace it below; type 5 keeps
		// it above its links.
		text.setText(msg.getExtraInfo());
		// Hidden unless bindImage decodes a bitmap.
		image.setVisibility(View.GONE);
		if (type == 2) {
			bindImage((ImageMessage) msg, outgoing, text, image);
		} else if (type == 3) {
			bindVoice((VoiceMessage) msg, text);
		} else if (type == 5) {
			for (MenuItem2 item : ((MenuMessage) msg).getMenuItems()) {
				addLink(links, item.getName(), item.getUrl());
			}
		} else if (type == 6) {
			// Blank when there are no articles; otherwise a fixed caption above the article title
			// links.
			text.setText(((ArticlesMessage) msg).getArticleList().isEmpty() ? "" : "图文消息");
			for (ArticleItem item : ((ArticlesMessage) msg).getArticleList()) {
				addLink(links, item.getTitle(), item.getUrl());
			}
		} else if (type == 7) {
			// A type 7 message is itself an ArticleItem: its description becomes the text and its
			// title the only link.
			ArticleItem link = (ArticleItem) msg;
			text.setText(link.getDescription());
			addLink(links, link.getTitle(), link.getUrl());
		} else if (type == 9) {
			bindAnswers((QuestionMessage) msg, text, links);
		}
		((TextView) row.findViewById(R.id.im_status)).setText(status(msg, outgoing));
		CheckBox check = (CheckBox) row.findViewById(R.id.im_check);
		check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// The check state comes from the message's visible flag, which onCheck and
		// setCheckedPosition set.
		check.setChecked(selectMode && msg.isVisible());
		check.setOnClickListener(new CheckClick(this, position));
		row.setOnCreateContextMenuListener(new RowMenu(this, position));
		return row;
	}

	private String status(BaseMessage msg, boolean outgoing) {
		// getChatType serves as the state code for both directions.
		int state = msg.getChatType();
		if (outgoing) {
			// Outgoing states 1, 3, 4 and 5 show sending, failed, delivered and read; any other
			// state shows nothing.
			return state == 1 ? "发送中" : state == 3 ? "发送失败" : state == 4 ? "已送达" : state == 5 ? "已读" : "";
		}
		if (msg.getType() == 2) {
			ImageMessage img = (ImageMessage) msg;
			// Incoming images only: for example, state 8 with progress 40 shows the receiving text
			// with "40%"; 7 offers the full image and 10 a retry.
			return state == 7 ? "点击查看原图" : state == 8 ? "正在接收 " + img.getProgress() + "%"
					: state == 10 ? "接收失败，点击重试" : "";
		}
		return "";
	}

	private void bindImage(ImageMessage msg, boolean outgoing, TextView text, ImageView image) {
		text.setText("");
		// Incoming images in state 9 are drawn from the cache path; all others from the image
		// path.
		String path = !outgoing && msg.getChatType() == 9 ? msg.getCachePath() : msg.getImagePath();
		// A null path, a missing file or a failed decode falls back to the image label text.
		Bitmap bitmap = path != null && new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
			image.setVisibility(View.VISIBLE);
		} else {
			text.setText(AppContext.getInstance().getString(R.string.im_image));
		}
		// Only incoming images in state 7 or 10 start a receive on a tap of either the image or
		// the label.
		if (!outgoing && (msg.getChatType() == 7 || msg.getChatType() == 10)) {
			image.setOnClickListener(new ReceiveImageClick(msg));
			text.setOnClickListener(new ReceiveImageClick(msg));
		}
	}

	private void bindVoice(VoiceMessage msg, TextView text) {
		text.setText(AppContext.getInstance().getString(R.string.im_audio));
		// The message id is used as the audio file path; if no file exists there, no play listener
		// is set.
		String path = msg.getMessageId();
		if (path != null && new File(path).exists()) {
			text.setOnClickListener(new PlayClick(path));
		}
	}

	/** Each answer; several answers are offered as questions to ask, then the feedback buttons. */
	private void bindAnswers(QuestionMessage msg, TextView text, LinearLayout links) {
		List<QuestionAnswer> answers = msg.getAnswers();
		// Exactly one answer is shown directly. Zero or several show the prompt, with each
		// question as a link that asks it.
		if (answers.size() == 1) {
			text.setText(answers.get(0).getAnswer());
		} else {
			text.setText("您是否想问：");
			for (QuestionAnswer a : answers) {
				TextView q = linkView(a.getQuestion());
				q.setOnClickListener(new AskClick(msg, a.getQuestion(), null));
				links.addView(q);
			}
		}
		// The feedback area appears only when the first answer has non-empty text.
		if (answers.size() > 0 && answers.get(0).getAnswer() != null && answers.get(0).getAnswer().length() > 0) {
			QuestionAnswer first = answers.get(0);
			// Feedback already given, or a hand-over to a person, shows one fixed line instead of
			// buttons; transhuman "1" decides which text.
			if (first.getFeedback() != null && first.getFeedback().length() > 0 || "1".equals(first.getTranshuman())) {
				links.addView(plainView("1".equals(first.getTranshuman()) ? "已为您转人工服务" : "感谢您的评价"));
			} else {
				String[] labels = { "满意", "不满意", "转人工" };
				LinearLayout bar = new LinearLayout(context);
				for (int i = 0; i < labels.length; i++) {
					TextView b = linkView(labels[i]);
					b.setPadding(0, 0, 24, 0);
					// The button index serves as both the event code and the feedback: 0, 1 or 2.
					b.setOnClickListener(new AskClick(msg, String.valueOf(i), String.valueOf(i)));
					bar.addView(b);
				}
				links.addView(bar);
			}
		}
	}

	private void addLink(LinearLayout links, String title, String url) {
		TextView v = linkView(title);
		v.setOnClickListener(new OpenUrlClick(context, url));
		links.addView(v);
	}

	private TextView linkView(String title) {
		TextView v = plainView(title);
		// Opaque blue in ARGB marks text that can be tapped.
		v.setTextColor(0xFF1E64C8);
		return v;
	}

	private TextView plainView(String title) {
		TextView v = new TextView(context);
		v.setText(title);
		v.setPadding(0, 8, 0, 8);
		return v;
	}

	/** Menu group of a message kind, as BaseChatActivity.onContextItemSelected reads it. */
	static int menuGroup(int type) {
		// Types 1, 2, 3, 5, 6 and 9 map to groups 0 to 5; any other type, notices included, maps
		// to 7.
		switch (type) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 5:
			return 3;
		case 6:
			return 4;
		case 9:
			return 5;
		default:
			return 7;
		}
	}

	/**
	 * Stores the check on the message. The activity's selection is updated only when the context
	 * is a BaseChatActivity.
	 */
	void onCheck(int position, boolean checked) {
		BaseMessage msg = messages.get(position);
		msg.setVisible(checked);
		if (context instanceof BaseChatActivity) {
			if (checked) {
				((BaseChatActivity) context).addSelected(position);
			} else {
				((BaseChatActivity) context).removeSelected(position);
			}
		}
	}

	void createMenu(ContextMenu menu, int position) {
		// No menu is built while selecting.
		if (selectMode) {
			return;
		}
		BaseMessage msg = messages.get(position);
		int group = menuGroup(msg.getType());
		// Copy is offered for groups 0 and 5 (types 1 and 9) and select for every group; item 5 is
		// offered for groups 0 to 2 (types 1, 2 and 3). The order is the row position, so the
		// handler can find the message.
		if (group == 0 || group == 5) {
			menu.add(group, 0, position, "复制");
		}
		menu.add(group, 4, position, "多选");
		if (group <= 2) {
			menu.add(group, 5, position, "删除");
		}
	}

	static class CheckClick implements View.OnClickListener {
		final MessageAdapter adapter;
		final int position;

		CheckClick(MessageAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the box state after the click has already toggled it.
			adapter.onCheck(position, ((CheckBox) v).isChecked());
		}
	}

	static class RowMenu implements View.OnCreateContextMenuListener {
		final MessageAdapter adapter;
		final int position;

		RowMenu(MessageAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
			adapter.createMenu(menu, position);
		}
	}

	static class ReceiveImageClick implements View.OnClickListener {
		final ImageMessage msg;

		ReceiveImageClick(ImageMessage msg) {
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			msg.startReceive();
		}
	}

	static class PlayClick implements View.OnClickListener {
		final String path;

		PlayClick(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// A new player for each tap, so repeated taps overlap. It is released on completion,
			// or at once if setup or start throws.
			MediaPlayer player = null;
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				// prepare is synchronous and runs on the UI thread.
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
				if (player != null) {
					player.release();
				}
			}
		}
	}

	static class OpenUrlClick implements View.OnClickListener {
		final Context context;
		final String url;

		OpenUrlClick(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
		}
	}

	/**
	 * Sends an AI-service event on the answer: eventCode is a question to ask, or a feedback code
	 * (0 satisfied, 1 not satisfied, 2 to a person); SentQuestionMessage applies the feedback.
	 */
	static class AskClick implements View.OnClickListener {
		final QuestionMessage msg;
		final String eventCode;
		final String feedback;

		AskClick(QuestionMessage msg, String eventCode, String feedback) {
			this.msg = msg;
			this.eventCode = eventCode;
			this.feedback = feedback;
		}

		@Override
		public void onClick(View v) {
			// A null feedback marks a question click, sent as "click"; any other value is sent as
			// "aiservice". Two shared AppContext fields are set first: mobileNo to the encoded
			// message data and feedback to this value.
			AppContext.getInstance().mobileNo = ByteEncoder.encode(msg.getData());
			AppContext.getInstance().feedback = feedback;
			ArrayList<QuestionOption> options = new ArrayList<QuestionOption>();
			QuestionOption option = new QuestionOption();
			// The single option carries the message id as its label and the question id as its
			// value.
			option.setLabel(msg.getMsgId());
			option.setValue(msg.getQuestionId());
			options.add(option);
			((ChatDialog) msg.getContext()).sendClickMessage(feedback == null ? "click" : "aiservice", eventCode,
					options, msg.getData());
		}
	}
}
