/*
 * On click, finishes the number input screen through its thisActivity reference, which returns to
 * whatever screen lies below it.
 */
package com.icbc.activity.map;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    
    final ArrangeNumberInputActivity activity;
    
    FinishClickListener(ArrangeNumberInputActivity arrangeNumberInputActivity){
        activity=arrangeNumberInputActivity;
    }

	@Override
	public void onClick(View arg0) {

		activity.thisActivity.finish();
	}

}
