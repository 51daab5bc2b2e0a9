/*
 * Saves the floating-icon switch state through IMManager as the string "true" or "false". It then
 * calls ICBCMonitorService.refreshAppState with the same activity.
 */
package com.icbc.activity.contact;

import android.widget.CompoundButton;

import com.icbc.im.connection.IMManager;
import com.icbc.service.ICBCMonitorService;

class ImSwitchListener implements CompoundButton.OnCheckedChangeListener {

	ImSwitchListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			IMManager.updateFloatIcon(activity.thisActivity, "true");
		} else {
			IMManager.updateFloatIcon(activity.thisActivity, "false");
		}

		ICBCMonitorService.refreshAppState(activity.thisActivity);
	}

	final ContactActivity activity;
}
