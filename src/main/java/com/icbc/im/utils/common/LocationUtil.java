package com.icbc.im.utils.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time helpers of the IM client. */
public class LocationUtil {

	/** True when the two times lie less than span ms apart. */
	public static boolean isWithin(long a, long b, long span) {
		return Math.abs(b - a) < span;
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * True when the time of day now lies in [start, end) (both ms after midnight); a range whose
	 * end is before its start runs over midnight.
	 */
	public static boolean check(long start, long end) {
		Calendar c = Calendar.getInstance();
		long now = ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L
				+ c.get(Calendar.SECOND)) * 1000L;
		return start <= end ? now >= start && now < end : now >= start || now < end;
	}
}
