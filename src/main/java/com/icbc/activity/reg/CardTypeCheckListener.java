/*
 * Reacts to the card-type radio group by writing a code into the mobile-input activity's cardType
 * field and showing only the matching layout: "0" with the normal-card layout, "1" with the
 * flash-card layout.
 */
package com.icbc.activity.reg;

import android.widget.RadioGroup;

import com.icbc.directbank.R;

class CardTypeCheckListener implements RadioGroup.OnCheckedChangeListener {

	final SelfRegInputMobileActivity activity;

	CardTypeCheckListener(SelfRegInputMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves cardType and both layouts unchanged.
		if (checkedId == R.id.normalCardRadioButton) {
			activity.cardType = "0";
			activity.aQuery.id(R.id.flashCardLayout).gone();
			activity.aQuery.id(R.id.normalCardLayout).visible();
		} else if (checkedId == R.id.flashCardRadioButton) {
			activity.cardType = "1";
			activity.aQuery.id(R.id.normalCardLayout).gone();
			activity.aQuery.id(R.id.flashCardLayout).visible();
		}
	}

}
