/*
 * Closes the confirm dialog built by ConfirmSaveClickListener when its cancel button is pressed,
 * so the user stays on the current screen.
 */
package com.icbc.activity.map;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{

    final ConfirmSaveClickListener listener;

    DismissClickListener(ConfirmSaveClickListener confirmSaveClickListener)
    {
        listener = confirmSaveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog,int which)
    {
    	dialog.dismiss();
    }
}
