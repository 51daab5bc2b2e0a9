package com.icbc.activity.login;

import android.content.Intent;
import android.view.View;

import com.icbc.activity.main.MainActivity;

/**
 * Click handler that starts MainActivity and finishes the welcome screen, so pressing back on the
 * main screen does not return here.
 */
class WelcomeStartMainListener implements android.view.View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeStartMainListener(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;

    }

    public void onClick(View view) {
        activity.startActivity(new Intent(activity.thisActivity, MainActivity.class));
        activity.finish();
    }
}
