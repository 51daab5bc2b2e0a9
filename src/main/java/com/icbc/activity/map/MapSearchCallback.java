/*
 * Handles an outlet search response by filling the activity's netInfoMap and placing markers on
 * the map. Each outlet map is stored in full under its ORGID, while a reduced copy goes into the
 * marker list. The marker list is passed to the map view as a JSON string. The user sees a
 * no-result toast when no markers are built, and a failure toast when reading the response throws.
 */
package com.icbc.activity.map;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

class MapSearchCallback implements HttpCallback {

    final ICBCMapActivity activity;

    MapSearchCallback(ICBCMapActivity icbcMapActivity) {
        activity = icbcMapActivity;
    }

    public void onCallBack(HttpRespEntity respEntity) {
        try {
            // 获得 opdata
            HashMap<String, Object> opData = respEntity.getOpdata();

            ArrayList<HashMap<String, String>> maps = (ArrayList<HashMap<String, String>>) opData
                .get("MapInfo");

            // A new map replaces the previous results before the loop, so outlets from an earlier
            // search are no longer found by ORGID.
            activity.netInfoMap = new HashMap<String, HashMap<String, String>>();
            ArrayList<HashMap<String, String>> markerList = new ArrayList<HashMap<String, String>>();

            try {
                // A duplicate ORGID overwrites the earlier entry in netInfoMap but adds a second
                // marker. If "MapInfo" is missing, the loop throws; the inner catch leaves the
                // list empty, and the no-result toast follows.
                for (HashMap<String, String> map : maps) {
                    activity.netInfoMap.put(map.get("ORGID"), map);

                    // Only ORGID, Latitude, Longitude and Name reach the map view; the full record
                    // stays in netInfoMap.
                    HashMap<String, String> newMap = new HashMap<String, String>();
                    newMap.put("ORGID", map.get("ORGID"));
                    newMap.put("Latitude", map.get("Latitude"));
                    newMap.put("Longitude", map.get("Longitude"));
                    newMap.put("Name", map.get("Name"));
                    markerList.add(newMap);
                }
            } catch (Exception e) {
            }
            if (markerList.size() != 0) {
                String markerString = JSONObject.toJSONString(markerList);
                activity.mapView.setAndShowNetMaker(markerString);
            } else {
                Toast.makeText(activity, "没有搜索到网点信息，请更换关键字再试，谢谢！", 2000)
                    .show();
            }

        } catch (Exception e) {
            Toast.makeText(activity, "网点查询失败，请稍后再试，谢谢！", 2000)
                .show();
        }
    }
}
