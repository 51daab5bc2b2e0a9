package com.icbc.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.androidquery.util.AQUtility;
import com.icbc.util.AppLogger;

class SmsObserver extends ContentObserver
{
    Handler handler;
    
    final SmsMonitor owner;

    public SmsObserver(SmsMonitor smsmonitor, Handler handler)
    {
        super(handler);
        owner = smsmonitor;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        try
        {
            AQUtility.postDelayed(new SmsReadTask(this), 666);
        }
        catch (Exception e)
        {
            AppLogger.logError((Object)e);
        }
    }
}
