/*
 * Click handler on the farewell screen that calls navigationService.goHome to take the user back
 * to the home page.
 */
package com.icbc.activity.login;

import android.view.View;

class FarewellHomeListener implements android.view.View.OnClickListener {

    final FarewellActivity activity;

    FarewellHomeListener(FarewellActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        activity.navigationService.goHome();

    }

}
