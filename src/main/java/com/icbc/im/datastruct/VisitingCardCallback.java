package com.icbc.im.datastruct;

/** Listener of a visiting card download. */
public interface VisitingCardCallback {
}
