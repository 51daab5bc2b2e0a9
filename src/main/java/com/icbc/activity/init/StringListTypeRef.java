/*
 * Fastjson type token that lets the stored test server JSON be parsed back into an ArrayList of
 * strings.
 */
package com.icbc.activity.init;

import java.util.ArrayList;

class StringListTypeRef extends
		com.alibaba.fastjson.TypeReference<ArrayList<String>> {

	final LoadingActivity activity;

	StringListTypeRef(LoadingActivity activity) {

		this.activity = activity;

	}

};
