package com.icbc.service;

import android.content.DialogInterface;

import com.icbc.activity.base.BaseActivity;

final class CancelConfirmListener implements DialogInterface.OnClickListener
{
    
    final BaseActivity activity;

    CancelConfirmListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.getConfiguration().setBindMobileNeverTip(true);
        dialoginterface.dismiss();
    }
}
