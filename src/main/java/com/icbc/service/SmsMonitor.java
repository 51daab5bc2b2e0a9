package com.icbc.service;

import android.net.Uri;
import android.os.Handler;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.util.AppLogger;

import java.util.ArrayList;

public class SmsMonitor
{
    BaseActivity activity;
    private SmsObserver observer;
    final static Uri inboxUri = Uri.parse("content://sms/inbox");
    private static final Uri smsUri = Uri.parse("content://sms");
    final static String[] smsColumns = new String[] { "_id", "address", "read", "body" };
    private static ArrayList<String> allowedSenders = new ArrayList<String>();
    static String selectionClause = "read=? and address in ";
    static String[] selectionArgs;
    
    static 
    {
        if (Constants.modeType == Constants.ModeType.Test)
        {
        	allowedSenders.add("95588");
        	allowedSenders.add("+8614500000001");
        	allowedSenders.add("+8614500000002");
        	allowedSenders.add("+8613800000003");
        	allowedSenders.add("+8613800000004");
        	allowedSenders.add("+10659805004");
        	allowedSenders.add("+106550015588");
        	allowedSenders.add("10659805004");
        	allowedSenders.add("106550015588");
        }
        else
        {
            allowedSenders.add("95588");
            allowedSenders.add("+8695588");
        }
        
        ArrayList<String> blist = new ArrayList<String>();
        // 0=false=not Read 
        blist.add("0");                
        
        selectionClause = selectionClause + "(";
        String selectionSubValue = null;
        for (int i = 0;i < allowedSenders.size(); i++) 
        {
        	selectionSubValue = allowedSenders.get(i);
            if (i == allowedSenders.size() - 1) 
            {
                selectionClause = selectionClause + "?)";
            } 
            else 
            {
            	selectionClause = selectionClause + "?,";
            }
            blist.add(selectionSubValue);
        }
        selectionArgs = (String[]) blist.toArray(new String[blist
                .size()]);
    }
    
    public SmsMonitor(BaseActivity activity, Handler handler)
    {
        this.activity = activity;
        this.observer = new SmsObserver(this, handler);
    }
    
    public void startObserving()
    {
        try
        {
            activity.getContentResolver().registerContentObserver(smsUri, true, observer);
        }
        catch (Exception e)
        {
            AppLogger.logError((Object)e);
        }
    }
    
    public void stopObserving()
    {
        try
        {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        catch (Exception e)
        {
            AppLogger.logError((Object)e);
        }
    }
    
}
