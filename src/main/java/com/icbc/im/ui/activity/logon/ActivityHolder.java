/*
 * Holds a LogonWapActivity reference in a single final field.
 */
package com.icbc.im.ui.activity.logon;

class ActivityHolder {
    final LogonWapActivity activity;

    ActivityHolder(LogonWapActivity activity) {
        this.activity = activity;
    }
}
