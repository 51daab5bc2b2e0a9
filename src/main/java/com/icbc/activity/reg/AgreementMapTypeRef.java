/*
 * Subclassing fastjson's TypeReference records the type HashMap<String, String>, so a parser can
 * build a string-to-string map.
 */
package com.icbc.activity.reg;

import java.util.HashMap;

class AgreementMapTypeRef extends
		com.alibaba.fastjson.TypeReference<HashMap<String, String>> {
	final SelfRegAgreementActivity agreementActivity;

	AgreementMapTypeRef(SelfRegAgreementActivity activity) {
		this.agreementActivity = activity;
	}
}
