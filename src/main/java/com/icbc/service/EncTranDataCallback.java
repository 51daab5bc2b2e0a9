/*
 * Callback for a request that returns encrypted transaction data. It builds a deep link from the
 * configured scheme and opens the matching installed app, or else asks the service to install the
 * app from the fallback URL with the fallback title. The scheme serves both as the installed-app
 * check and as the link prefix.
 */
package com.icbc.service;

import android.content.Intent;
import android.net.Uri;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.util.AppLogger;

import java.util.HashMap;

// 取得加密交易数据后拉起第三方应用，失败时走备用跳转
class EncTranDataCallback implements HttpCallback {
    final ICBCNavigationService service;
    final String scheme;
    final String fallbackUrl;
    final String fallbackTitle;

    EncTranDataCallback(ICBCNavigationService s, String scheme,
                        String fallbackUrl, String fallbackTitle) {
        this.service = s;
        this.scheme = scheme;
        this.fallbackUrl = fallbackUrl;
        this.fallbackTitle = fallbackTitle;
    }

    @Override
    public void onCallBack(HttpRespEntity resp) {
        // A thrown exception, a missing encTranData key, or the scheme's app not being installed
        // all end in the same APK download.
        try {
            HashMap<String, Object> opData = resp.getOpdata();
            if (opData.containsKey("encTranData")) {
                if (ApkDownloader.isInstalled(service.activity, scheme)) {
                    String uri = scheme + "://startType=EBANKAPPINJECT&ENCTRANDATA="
                            + opData.get("encTranData") + "&MERSIGNMSG="
                            + opData.get("merSignMsg");
                    AppLogger.log("uriString", uri);
                    Uri uri2 = Uri.parse(uri);
                    Intent intent = new Intent("android.intent.action.VIEW", uri2);
                    // Starts the target app in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.activity.startActivity(intent);
                } else {
                    service.installApk(
                            service.activity, fallbackUrl, scheme, fallbackTitle);
                }
            } else {
                service.installApk(
                        service.activity, fallbackUrl, scheme, fallbackTitle);
            }
        } catch (Exception e) {
            service.installApk(
                    service.activity, fallbackUrl, scheme, fallbackTitle);
        }
    }
}
