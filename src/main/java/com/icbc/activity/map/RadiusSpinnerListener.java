/*
 * Reacts to the radius spinner on the map screen, but only when the map knows the current
 * location. It maps the chosen position to a radius, clears the search box and reruns the nets
 * query from that location.
 */
package com.icbc.activity.map;

import android.view.View;
import android.widget.AdapterView;

class RadiusSpinnerListener implements AdapterView.OnItemSelectedListener
{
  final ICBCMapActivity activity;
  
  RadiusSpinnerListener(ICBCMapActivity activity) 
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
  {
    if (activity.mapView.getMyLocation() != null)
    {
      String radius = "";
      // Position 0 gives "1", 1 gives "5" and 2 gives "10"; any other position leaves the radius
      // as an empty string.
      if (position==2) radius = "10";
      else if (position==1) radius = "5";
      else if (position==0) radius = "1";
      activity.searchEdit.setText("");
      activity.radius = radius;
      activity.queryNets(activity.searchMode, "1", "", activity.getLocationInfo());
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) 
  {
  }
}
