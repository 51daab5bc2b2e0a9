package com.icbc.activity.map;

import android.content.DialogInterface;
import android.content.Intent;

class RestartDetailClickListener implements DialogInterface.OnClickListener
{

    final ConfirmSaveClickListener listener;

    RestartDetailClickListener(ConfirmSaveClickListener confirmSaveClickListener)
    {
        listener = confirmSaveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog,int which)
    {
    	Intent intent = new Intent(listener.activity.thisActivity,ICBCMapDetailActivity.class);  
    	// CLEAR_TOP removes the activities above the detail page and SINGLE_TOP keeps that page
    	// with its extras, then this screen is finished.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	listener.activity.startActivity(intent);
    	listener.activity.thisActivity.finish();
    }
}
