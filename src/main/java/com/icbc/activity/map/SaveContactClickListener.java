/*
 * On click, saves the number bitmap decoded by BitmapLoadCallback to the album through DeviceInfo.
 * A missing bitmap and a failed save show the same alert text. A successful save shows a different
 * text.
 */
package com.icbc.activity.map;

import android.content.Context;
import android.view.View;

import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCDialog;

class SaveContactClickListener implements View.OnClickListener
{

    final ArrangeNumberSuccessActivity activity;

    SaveContactClickListener(ArrangeNumberSuccessActivity arrangeNumberSuccessActivity)
    {
        activity = arrangeNumberSuccessActivity;
    }

    public void onClick(View view)
    {
        if (activity.numberBitmap == null)
        {
            ICBCDialog.createAlertDialog((Context) activity.thisActivity, "\u4FDD\u5b58\u5931\u8d25\uFF01").show();
            return;
        }
        if (DeviceInfo.saveBitmapToAlbum(activity.numberBitmap))
        {
            ICBCDialog.createAlertDialog((Context) activity.thisActivity, "\u4FDD\u5b58\u6210\u529F\uFF01").show();
            return;
        } else
        {
            ICBCDialog.createAlertDialog((Context) activity.thisActivity, "\u4FDD\u5b58\u5931\u8d25\uFF01").show();
            return;
        }
    }
}
