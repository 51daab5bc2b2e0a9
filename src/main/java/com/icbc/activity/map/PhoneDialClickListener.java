/*
 * Click listener that prepends tel: to the stored phone number and starts an ACTION_DIAL intent
 * from the detail activity. The system dialer opens with the number filled in, and the user
 * confirms the call there.
 */
package com.icbc.activity.map;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PhoneDialClickListener implements View.OnClickListener
{
  final String phoneNumber;
  final ICBCMapDetailActivity activity;
  
  PhoneDialClickListener(ICBCMapDetailActivity activity, String phoneNumber) 
  {
    super();
    this.activity = activity;
    this.phoneNumber = phoneNumber;
  }
  
  @Override
  public void onClick(View v)
  {
    Uri uri = Uri.parse("tel:" + phoneNumber);
    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    activity.startActivity(intent);    
  }
}
