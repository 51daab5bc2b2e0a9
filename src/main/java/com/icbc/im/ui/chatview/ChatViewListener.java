package com.icbc.im.ui.chatview;

/** Listener of a chat screen's view events. */
public interface ChatViewListener {
}
