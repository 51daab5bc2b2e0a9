/*
 * Has no override: a click runs the inherited onClick, so it dismisses the popup and opens the
 * merchant page with the key and data passed here.
 */
package com.icbc.service;

import com.icbc.pojo.MenuEntity;

// 不同意提供客户信息：同样关闭弹窗打开商户页面，但提交不含客户信息的数据(xml1)
class CustInfoDisagreeListener extends CustInfoAgreeListener {

	CustInfoDisagreeListener(ICBCNavigationService service, MenuEntity menu, String key, String data) {
		super(service, menu, key, data);
	}
}
