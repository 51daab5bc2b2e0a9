/*
 * Closes the map screen on click, after setting RESULT_OK so that the screen which started it gets
 * a success result.
 */
package com.icbc.activity.map;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener
{

    final ICBCMapActivity activity;

    CloseClickListener(ICBCMapActivity icbcMapActivity)
    {
        activity = icbcMapActivity;
    }

    public void onClick(View arg0)
    {
    	activity.setResult(Activity.RESULT_OK);
		activity.finish();
    }
}
