/*
 * On click, runs an outlet search with the current search mode, query type "2", the typed keyword
 * and the current location. An empty field shows a toast instead. The text is not trimmed, so a
 * keyword of only spaces is sent as typed.
 */
package com.icbc.activity.map;

import android.view.View;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {

    final ICBCMapActivity activity;

    SearchClickListener(ICBCMapActivity icbcMapActivity) {
        activity = icbcMapActivity;
    }

    @Override
    public void onClick(View arg0) {
        String searchWord = activity.searchEdit.getText().toString();

        if ("".equals(searchWord)) {
            Toast.makeText(activity, "请输入搜索关键字", 2000).show();

        } else {
            activity.queryNets(activity.searchMode,"2", searchWord, activity.getLocationInfo());
        }

    }
}
