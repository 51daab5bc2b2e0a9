/*
 * Takes a date picked in a DatePickerDialog and posts a DateTextUpdater through AQUtility, passing
 * this listener so the updater can reach the target text view, the activity and the tag saying
 * which date was picked.
 */
package com.icbc.activity.qrcode;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.androidquery.util.AQUtility;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final QRCodeDetailMoreActivity activity;
    final TextView dateTextView;
    /**
     * Expected to be "startDate" or "endDate"; any other tag still updates the text view.
     */
    final String dateTag;

    DateSetListener(QRCodeDetailMoreActivity activity, TextView dateTextView, String dateTag) {
        this.activity = activity;
        this.dateTextView = dateTextView;
        this.dateTag = dateTag;
    }

    @Override
    public void onDateSet(DatePicker dp, int year, int month, int day) {
        final Runnable rn = new DateTextUpdater(this, month, day, year);
        AQUtility.post(rn);
    }
}
