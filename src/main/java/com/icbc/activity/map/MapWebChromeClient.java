/*
 * Configures the map WebView's browser callbacks. Geolocation requests from any origin are granted
 * without storing the choice, so each request is answered again by this method. When a page
 * exceeds its database quota, the quota is set to twice the estimated size.
 */
package com.icbc.activity.map;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class MapWebChromeClient extends WebChromeClient {

    final ICBCMapActivity activity;

    MapWebChromeClient(ICBCMapActivity icbcMapActivity) {
        activity = icbcMapActivity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
        GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long quota, long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
            estimatedDatabaseSize, totalQuota, quotaUpdater);
        // For example, an estimated size of 5 MB gets a quota of 10 MB.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

}
