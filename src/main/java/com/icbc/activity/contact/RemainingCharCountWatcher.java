/*
 * Watches the robot question box and, after each edit, updates a label with how many of 60
 * characters remain. Only afterTextChanged does any work.
 */
package com.icbc.activity.contact;

import android.text.Editable;
import android.text.TextWatcher;

import com.icbc.directbank.R;

class RemainingCharCountWatcher implements TextWatcher {

    /**
     * Last measured length, capped at 60, so the remaining count never goes below zero.
     */
    private int              inputLength;
    final DirectBankContactActivity activity;

    RemainingCharCountWatcher(final DirectBankContactActivity activity) {
        this.activity = activity;
        this.inputLength = 0;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        this.inputLength = s.length();
        // Example: 75 characters are capped to 60, which leaves 0; 45 characters leave 15.
        if (this.inputLength > 60) {
            this.inputLength = 60;
        }
        final int remainderLength = 60 - this.inputLength;
        // The label reads roughly "you can still enter N characters", with N taken from
        // remainderLength.
        activity.aQuery.id(R.id.robot_editText_number).text((CharSequence) ("还可以输入" + remainderLength + "个字")).getTextView();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // do nothing
    }

}
