package com.icbc.core.listener;

/** Listener bound to a chat screen. */
public interface BindListener {
}
