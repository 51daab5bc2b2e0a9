/*
 * Handles a successful manager query (I0036) by parsing the JSON under RETUAN_JSON_STRING at
 * PRIVATE.Record. It sets managerFlag, the persisted setting and the manager field. An empty
 * Record array changes nothing, and a JSON parse error leaves the values written so far.
 */
package com.icbc.im.connection;

import com.icbc.im.application.AppContext;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ManagerQueryCallback implements HttpCallback {
    final IMManager manager;

    ManagerQueryCallback(IMManager im) {
        manager = im;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        String strJSONBody = entity.getStringValue("RETUAN_JSON_STRING");
        JSONObject json;
        try {
            json = new JSONObject(strJSONBody);
            JSONObject privateObj = json.getJSONObject("PRIVATE");
            JSONArray record = privateObj.getJSONArray("Record");
            // Once any record has a non-empty MgrIMUserid, later empty records can no longer reset
            // the flag. For example, ids "", "7", "" first write "0", then "1" with found set, and
            // the third is skipped, so the result is "1".
            if (record.length() > 0) {
                boolean found = false;
                for (int i = 0; i < record.length(); i++) {
                    JSONObject obj = record.getJSONObject(i);
                    String mgrIMUserid = obj.getString("MgrIMUserid");
                    // The value is discarded, but getString throws JSONException if ManageType is
                    // absent. That ends the loop through the catch.
                    obj.getString("ManageType");
                    if (!"".equals(mgrIMUserid)) {
                        // Only this branch sets manager. A run with only empty ids leaves it as it
                        // was.
                        manager.manager = true;
                        found = true;
                        IMManager.managerFlag = "1";
                        AppContext.getInstance().getUserSettings().setManagerFlag(IMManager.managerFlag);
                    } else if (!found) {
                        IMManager.managerFlag = "0";
                        AppContext.getInstance().getUserSettings().setManagerFlag(IMManager.managerFlag);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
