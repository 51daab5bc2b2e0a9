/*
 * Formats the current device time as year-month-day hour:minute:second text on a 24-hour clock.
 */
package com.icbc.im.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
