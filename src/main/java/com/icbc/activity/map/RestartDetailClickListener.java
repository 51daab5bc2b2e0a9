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
    	// CLEAR_TOP removes any activities above an existing detail instance, then this screen is
    	// finished. The intent carries no extras.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	listener.activity.startActivity(intent);
    	listener.activity.thisActivity.finish();
    }
}
