/*
 * On click, opens the SMS type picker with the currently shown type preselected. The picker's
 * options come from the SmsTypeArray resource.
 */
package com.icbc.activity.map;

import android.view.View;

import com.icbc.directbank.R;

class SmsTypeClickListener implements View.OnClickListener {


    final ArrangeNumberInputActivity activity;

    SmsTypeClickListener(ArrangeNumberInputActivity arrangeNumberInputActivity) {
        activity = arrangeNumberInputActivity;
    }

    @Override
    public void onClick(View v) {

        String[] items = activity.getResources().getStringArray(R.array.SmsTypeArray);
        String filing = activity.smsTypeText.getText().toString();
        // 寻找原来选项
        int indexSelectedItem = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(filing)) {
                indexSelectedItem = i;
                break;
            }
        }

        activity.showSmsTypeDialog(items, indexSelectedItem);
    }
}
