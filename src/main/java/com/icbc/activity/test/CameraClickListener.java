/*
 * Click handler that passes each tap to TestActivity.takePhoto, which frees the old bitmap and
 * starts the camera.
 */
package com.icbc.activity.test;

import android.view.View;
import android.view.View.OnClickListener;

class CameraClickListener
  implements OnClickListener
{
  final TestActivity activity;

  CameraClickListener(TestActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.takePhoto();
  }
}
