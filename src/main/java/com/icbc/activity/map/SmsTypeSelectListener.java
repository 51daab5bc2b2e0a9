/*
 * Puts the picked SMS type into the input screen's text field and closes the picker. which is used
 * as an index into items, so the dialog must list this same array.
 */
package com.icbc.activity.map;

import android.content.DialogInterface;

class SmsTypeSelectListener implements DialogInterface.OnClickListener {

    final ArrangeNumberInputActivity activity;

    final String[] items;

    SmsTypeSelectListener(ArrangeNumberInputActivity arrangeNumberInputActivity,
                                   String[] items) {
        this.activity = arrangeNumberInputActivity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String item = items[which];

        activity.smsTypeText.setText(item);

        dialog.dismiss();
    }

}
