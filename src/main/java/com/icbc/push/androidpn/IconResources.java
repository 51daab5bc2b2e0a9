/*
 * Exposes the resource ID of the notification drawable as one constant.
 */
package com.icbc.push.androidpn;

import com.icbc.directbank.R;

public final class IconResources {
	public static final int notificationIcon = R.drawable.notification;

}
