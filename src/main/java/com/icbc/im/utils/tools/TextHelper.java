package com.icbc.im.utils.tools;

public class TextHelper {
	private static final String[] HOROSCOPES = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/** Sign 1..12 (from 白羊座); any other value gives "". */
	public static String getHoroscopeName(byte sign) {
		return sign >= 1 && sign <= 12 ? HOROSCOPES[sign - 1] : "";
	}
}
