/*
 * Switches the map search mode between 1 and 0 when a radio button is checked, and reruns the
 * outlet query if the map has a current location. Both branches send the same query and differ
 * only in the mode value stored in searchMode.
 */
package com.icbc.activity.map;

import android.widget.RadioGroup;

class MapModeCheckListener implements RadioGroup.OnCheckedChangeListener
{

    final ICBCMapActivity activity;

    MapModeCheckListener(ICBCMapActivity icbcMapActivity)
    {
        activity = icbcMapActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (checkedId == activity.modeOneRadio.getId())
        {
        	activity.searchMode = 1;
			// Without a location nothing is queried, and only the mode changes. A trimmed,
			// non-empty keyword is sent with "2"; an empty or blank one is sent with "1" and "".
			if (activity.mapView.getMyLocation() != null) {
				if (!("".equals(activity.searchEdit.getText().toString().trim()))) {
					activity.queryNets(activity.searchMode, "2", activity.searchEdit.getText()
							.toString().trim(), activity.getLocationInfo());
				} else {
					activity.queryNets(activity.searchMode, "1", "", activity.getLocationInfo());
				}
			}
        }
        if (checkedId == activity.modeZeroRadio.getId())
        {
        	activity.searchMode = 0;
			if (activity.mapView.getMyLocation() != null) {
				if (!("".equals(activity.searchEdit.getText().toString().trim()))) {
					activity.queryNets(activity.searchMode, "2", activity.searchEdit.getText()
							.toString().trim(), activity.getLocationInfo());
				} else {
					activity.queryNets(activity.searchMode, "1", "", activity.getLocationInfo());
				}
			}

        }
    }
}
