package com.icbc.push.androidpn;

public final class IconResources {
	public static final int notificationIcon = R.drawable.notification;

}
