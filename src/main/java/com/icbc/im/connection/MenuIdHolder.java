/*
 * Keeps a private list of integer ids and one MenuStateListener.
 */
package com.icbc.im.connection;

import java.util.ArrayList;

public class MenuIdHolder {
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private MenuStateListener listener = null;
}
