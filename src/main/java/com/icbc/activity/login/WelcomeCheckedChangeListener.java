/*
 * Checkbox handler that inverts the checked state into the saved welcome display flag: checked
 * stores "false" and passes false to showDismissHint, unchecked stores "true" and passes true.
 */
package com.icbc.activity.login;

import android.widget.CompoundButton;

class WelcomeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final WelcomeActivity activity;

    WelcomeCheckedChangeListener(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;

    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        if (flag) {
            activity.getConfiguration().setWelcomeDisplayFlag("false");
            activity.showDismissHint(false);
        } else {
            activity.getConfiguration().setWelcomeDisplayFlag("true");
            activity.showDismissHint(true);
        }
    }
}
