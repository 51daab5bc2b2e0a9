package com.icbc.im.datastruct;

import java.util.StringTokenizer;

public class StringUtils {

	/**
	 * 将搜索对象中第一处出现的被替换字符串替换掉<br>
	 * <br>
	 * 例如将第一处出现的“+”替换为"\+"：<br>
	 * <br>
	 * a+b-(cd+ef) 替换结果：a\+b-(cd+ef) 
	 * 
	 * @param rawString 将被搜索的字符串
	 * @param searchString 要查找的字符串
	 * @param replaceString 替换成的字符串
	 * @return 替换后的字符串，未找到时返回原字符串
	 */
	public static String replaceFirst(String rawString, String searchString,
			String replaceString) {
		// An empty search string matches at index 0, so replaceString is prepended.
		int index = rawString.indexOf(searchString);
		return index >= 0 ? rawString.substring(0, index) + replaceString
				+ rawString.substring((index + searchString.length()), rawString.length())
				: rawString;
	}

	/**
	 * 以指定分割符将字符串分解为数组
	 * 
	 * @param plString 原始字符串
	 * @param divide 分割符
	 * @return 字符串数组
	 */
	public static String[] split(String plString, String divide) {
		// Each character of divide is a delimiter and empty tokens are skipped, so "a,,b" with ","
		// gives two parts.
		StringTokenizer nst = new StringTokenizer(plString, divide);
		String[] str = new String[nst.countTokens()];
		int i = 0;
		while (nst.hasMoreTokens()) {
			str[i] = nst.nextToken();
			i++;
		}
		return str;
	}

}
