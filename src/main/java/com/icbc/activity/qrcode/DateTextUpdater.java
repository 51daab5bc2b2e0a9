/*
 * Formats a picked year, month and day as a year-month-day string, shows it in the listener's text
 * view and stores it in the activity field that the listener's tag selects.
 */
package com.icbc.activity.qrcode;

class DateTextUpdater implements Runnable {
    final DateSetListener listener;

    final int month;
    final int day;
    final int year;

    DateTextUpdater(DateSetListener ds, int month, int day, int year) {
        listener = ds;
        this.month = month;
        this.day = day;
        this.year = year;
    }

    @Override
    public void run() {
        // month from the picker is zero-based
        String monthPadded = String.valueOf(month + 1);
        // One-digit values get a leading zero, so picker month 2 becomes "03" and day 5 becomes
        // "05"; the year is used as is.
        monthPadded = monthPadded.length() < 2 ? "0" + monthPadded : monthPadded;
        String dayPadded = String.valueOf(day);
        dayPadded = dayPadded.length() < 2 ? "0" + dayPadded : dayPadded;
        String yearPadded = String.valueOf(year);
        String result = yearPadded + "-" + monthPadded + "-" + dayPadded;
        listener.dateTextView.setText(result);
        // The text view is already set at this point, so a tag matching neither name changes only
        // the display.
        if (listener.dateTag.equals("startDate")) {
            listener.activity.startDate = result;
        } else if (listener.dateTag.equals("endDate")) {
            listener.activity.endDate = result;
        }
    }
}
