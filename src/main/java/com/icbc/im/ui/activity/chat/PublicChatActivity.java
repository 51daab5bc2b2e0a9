/*
 * Chat screen for a public account session, chosen by the chat_session_id extra. onCreate runs its
 * steps in a fixed order. initSession loads the session, its menus and its messages; updateTimer
 * builds the footer menu from those menus and wires the buttons; initAdapter binds the same
 * messages list to the list view. ChatMessageListener, attached in onResume, adds incoming
 * messages and refreshes messageAdapter on the UI thread. Menu taps go through
 * ChatItemClickListener back into openWebView, handleStatusCode and returnResultAndFinish.
 */
package com.icbc.im.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.icbc.res.LayoutIds;
import com.icbc.res.StringIds;
import com.icbc.res.ViewIds;
import com.icbc.chat.activity.WebViewActivity;
import com.icbc.im.event.EventBus;
import com.icbc.im.application.AppContext;
import com.icbc.im.connection.ConversationManager;
import com.icbc.im.connection.IMManager;
import com.icbc.im.connection.PublicAccountCardManager;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.MenuEntry;
import com.icbc.im.datastruct.MessageListener;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.TextMessage;
import com.icbc.im.plugin.ICBCIMFloatWindowService;
import com.icbc.im.ui.activity.chat.adapter.MessageAdapter;
import com.icbc.im.ui.chatview.ChatItemClickCallback;
import com.icbc.im.utils.android.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicChatActivity extends BaseChatActivity implements
        View.OnClickListener {
    AiChat session;
    PublicAccountCardManager sessionDataManager;
    private PublicAccountCard sessionInfo;
    long chatSessionId;
    /**
     * Top-level menu entries for this session. Their indexes match those in contactNames and
     * messageGroups.
     */
    ArrayList<MenuEntry> messageList;
    /**
     * The full child list of each top-level entry, in messageList order. ChatItemClickListener
     * reads children from here.
     */
    ArrayList<ArrayList<MenuEntry>> messageGroups;
    /**
     * The names of the top-level entries and, for each entry, at most five child names. The footer
     * draws its menu from these lists.
     */
    private List<String> contactNames;
    private List<ArrayList<String>> contactNameGroups;

    private ConversationManager sessionManager;
    private ChatItemClickCallback itemClickListener;
    private RelativeLayout infoLayout;
    /**
     * Holds the message id from the infoMessageId extra. When it is set, infoMessagePosition holds
     * the index of the matching message plus one, or stays -1 if no message matched.
     */
    private byte[] infoMessageId = null;
    private int infoMessagePosition = -1;
    MessageListener messageListener = new ChatMessageListener(this);
    /**
     * These flags are static, so every instance shares them. onStart sets them and onStop clears
     * them, each for one fixed session id.
     */
    public static boolean isPublicAccountChat = false;
    public static boolean isServiceChat = false;

    public PublicChatActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The steps below read titleView, footerView and
        // listView from the base class, and each step reads fields that the one before it fills,
        // so their order matters.
        this.setContentView(LayoutIds.activity_public_chat);
        super.onCreate(savedInstanceState);
        this.sessionManager = AppContext.getInstance().getSessionManager();
        this.initSession();
        this.updateTimer();
        this.initAdapter();
        // 更新小窗口展示
        ICBCIMFloatWindowService.updateSmallWindowTips();
    }

    private void initSession() {
        this.chatSessionId = this.getIntent().getLongExtra("chat_session_id",
                -15728641L);
        this.session = (AiChat) this.sessionManager.findSingleChat(this.chatSessionId);
        // If no single chat exists for this id, a temporary chat is opened so the steps below have
        // a session.
        if (this.session == null) {
            this.session = this.sessionManager.openTempChat(
                    this.chatSessionId, -1);
        }

        this.messageList = AppContext.getInstance().getPublicAccountManager().loadMenus(this.chatSessionId);
        this.messages = session.getMessages();
        this.sessionDataManager = AppContext.getInstance()
                .getPublicAccountManager();
        this.sessionInfo = sessionDataManager.getPublicAccountCard(chatSessionId);

        // 根据传入的消息ID定位该消息的位置
        this.infoMessageId = this.getIntent().getByteArrayExtra("infoMessageId");
        if (this.infoMessageId != null) {
            // When a target message is given, the list is replaced by loadMoreMessages before the
            // search.
            this.messages = this.session.loadMoreMessages();
            for (int i = 0; i < this.messages.size(); i++) {
                byte[] tmpMessageId = this.messages.get(i).getData();
                // Matches on byte content; the equals check matches only the same array object. A
                // match at index 2 stores position 3.
                if (Arrays.equals(this.infoMessageId, tmpMessageId)
                        || this.infoMessageId.equals(tmpMessageId)) {
                    this.infoMessagePosition = i + 1;
                    break;
                }
            }
        }
        // The session is marked read and cleared once loading is done; onPause clears it again.
        this.session.markAllRead();
        this.session.clear();
    }

    private void updateTimer() {
        // onTick must run first. It fills contactNames, contactNameGroups, messageGroups and
        // itemClickListener, which the footer calls below read.
        this.onTick();
        String chatType = this.getIntent().getStringExtra("name");
        this.titleView.setText(chatType);
        this.leftButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.footerView.setMenuData(this.contactNames, this.contactNameGroups, this.chatSessionId);
        // The footer menu is shown only when the account card exists, getFlag(1L) is nonzero and
        // there is at least one top-level entry. A null card counts as 0 and hides the menu.
        if ((this.sessionInfo != null ? this.sessionInfo.getFlag(1L) : 0) != 0
                && contactNames != null && contactNames.size() != 0) {
            footerView.showMenu();
        } else {
            footerView.hideMenu();
        }

        this.footerView.setViewListener(new PublicChatViewListener(this));
        this.footerView.setItemClickListener(this.itemClickListener);

        this.infoLayout = (RelativeLayout) this.findViewById(ViewIds.back_layout);
        this.infoLayout.setOnClickListener(new BackButtonListener(this));

        // A View keeps one click listener, so these replace the ones set to this above. Delete
        // goes to ChatActionClickListener, and leftButton goes to ChatMoreClickListener.
        deleteButton.setOnClickListener(new ChatActionClickListener(this));
        leftButton.setOnClickListener(new ChatMoreClickListener(this));
    }

    private void onTick() {
        this.contactNames = new ArrayList<String>();
        this.contactNameGroups = new ArrayList<ArrayList<String>>();
        this.messageGroups = new ArrayList<ArrayList<MenuEntry>>();

        for (int i = 0; i < this.messageList.size(); i++) {
            final MenuEntry cellInfo = this.messageList.get(i);
            final ArrayList<MenuEntry> sessionList = cellInfo.getChildren();
            this.contactNames.add(cellInfo.getName());
            final ArrayList<String> nodeNames = new ArrayList<String>();
            // At most five child names are listed per group. A group of 7 children gives 5 names,
            // but messageGroups keeps all 7 entries.
            for (int j = 0; j < Math.min(sessionList.size(), 5); j++) {
                final MenuEntry startInfo = sessionList.get(j);
                nodeNames.add(startInfo.getName());
            }
            this.messageGroups.add(sessionList);
            this.contactNameGroups.add(nodeNames);
        }
        this.itemClickListener = new ChatItemClickListener(this);
    }

    private void initAdapter() {
        // The adapter shares this.messages, so entries added to that list appear after
        // notifyDataSetChanged. setMessages in onResume keeps the two in step when the list is
        // replaced.
        this.messageAdapter = new MessageAdapter(this, this.messages,
                "default_portrait.png");
        this.listView.setAdapter(this.messageAdapter);
        this.listView.setOnRefreshListener(new SupportCallback(this));
    }

    @Override
    protected ChatSession getDataManager() {
        return this.session;
    }

    @Override
    protected List<BaseMessage> getMessageList() {
        return this.messages;
    }

    @Override
    protected void setMessages(List<BaseMessage> messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * At the time limit the footer stops the recording, which sends it.
     */
    @Override
    protected void onRecordTimeout() {
        this.footerView.stopRecording();
    }

    /**
     * Back while recording drops the recording (23) before the screen closes.
     */
    @Override
    public void handleBack() {
        if (this.recorder != null) {
            this.handler.sendEmptyMessage(23);
        }
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (session != null) {
            session.markAllRead();

            // The listener is attached on every resume, so new and removed messages refresh the
            // list while the screen is visible.
            session.setListener(this.messageListener);
        }

        // A count mismatch means the messages changed while the screen was away. The list is
        // fetched again and handed to the adapter.
        if (session.getMessageCount() != messages.size()) {
            messages = session.getMessages();
            messageAdapter.setMessages(messages);
            messageAdapter.notifyDataSetChanged();
        }

        footerView.refresh();

        // Scrolls to the requested message when one was found, and otherwise to the last row.
        if (this.infoMessageId != null && this.infoMessagePosition != -1) {
            this.formatTime(this.infoMessagePosition);
        } else {
            this.formatTime(this.listView.getCount() - 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        session.clear();
        // 更新小窗口展示
        ICBCIMFloatWindowService.updateSmallWindowTips();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The id is read again from the intent so the static flags follow this screen. 90000000L
        // sets isPublicAccountChat and 90000002L sets isServiceChat; onStop resets the same flag.
        this.chatSessionId = this.getIntent().getLongExtra("chat_session_id",
                -15728641L);
        if (this.chatSessionId == 90000000L) {
            PublicChatActivity.isPublicAccountChat = true;
        }
        if (this.chatSessionId == 90000002L) {
            PublicChatActivity.isServiceChat = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.chatSessionId = this.getIntent().getLongExtra("chat_session_id",
                -15728641L);
        if (this.chatSessionId == 90000000L) {
            PublicChatActivity.isPublicAccountChat = false;
        }
        if (this.chatSessionId == 90000002L) {
            PublicChatActivity.isServiceChat = false;
        }
    }

    void openWebView(final String url) {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        this.startActivity(intent);
    }

    void openImageProcessor(final String entirePath) {
        // The selected path is wrapped in a text message, added to the list and brought into view
        // by scrolling to the last row. Event 13009 is then posted on EventBus.
        final TextMessage textMessage = this.session.createTextMessage(entirePath);
        this.messages.add(textMessage);
        this.messageAdapter.notifyDataSetChanged();
        this.listView.setSelection(this.listView.getCount() - 1);
        EventBus.getInstance().post(13009);
    }

    private void formatTime(final int position) {
        // The selection is posted through listView.post, so ScrollToIndexTask runs later on the UI
        // thread rather than inside this call.
        this.listView.clearFocus();
        this.listView.post(new ScrollToIndexTask(this, position));
    }

    boolean handleStatusCode(final String s) {
        // Only "0" blocks: it shows the unavailable toast and returns true. Null or any other
        // value returns false, and the caller goes on.
        if ("0".equals(s)) {
            ToastUtils.show(StringIds.menu_unavailable);
            return true;
        }
        return false;
    }

    final void returnResultAndFinish(final String obj) {
        // The command string is sent to IMManager's handler as a message with what 4, and then
        // this screen closes. Message.obtain takes the message from the shared pool.
        final Message obtain = Message.obtain();
        obtain.what = 4;
        obtain.obj = obj;
        IMManager.getInstance().getHandler().sendMessage(obtain);
        finish();
    }
}
