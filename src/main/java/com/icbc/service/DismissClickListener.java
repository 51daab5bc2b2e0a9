/*
 * Button handler that dismisses its dialog, then hands the stored failed response to the owning
 * HttpRequestTask's error callback, so the caller hears of the failure only after the user taps.
 */
package com.icbc.service;

import android.content.DialogInterface;

import com.icbc.pojo.HttpRespEntity;

class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final HttpRequestTask task;
    final HttpRespEntity respEntity;

    DismissClickListener(HttpRequestTask task, HttpRespEntity respEntity)
    {
        this.task = task;
        this.respEntity = respEntity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        task.notifyListener(respEntity);
    }
}
