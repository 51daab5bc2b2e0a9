/*
 * Error callback for the user-info request started in UKeyAsistantActivity.initViews. On any error
 * it hides the UKey management button, so the button cannot be pressed while opData is unset.
 */
package com.icbc.activity.usbkey;

import android.view.View;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.ErrorCallback;

/**
*
* 隐藏设置U盾的按钮
*
*/
class HideUKeyButtonCallback implements ErrorCallback {

	final UKeyAsistantActivity activity;
	
	HideUKeyButtonCallback(UKeyAsistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(HttpRespEntity httpRespEntity) {
		this.activity.manageUKeyButton.setVisibility(View.GONE);
	}
}
