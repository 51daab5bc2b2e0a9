/*
 * String-to-Boolean map that starts with the single entry "13" mapped to true.
 */
package com.icbc.im.ui.activity.logon;

import java.util.HashMap;

class PhoneFlagMap extends HashMap<String, Boolean> {
    final LogonWapActivity activity;

    PhoneFlagMap(LogonWapActivity activity) {
        this.activity = activity;
        put("13", true);
    }
}
