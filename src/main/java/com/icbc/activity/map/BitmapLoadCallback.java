/*
 * Decodes the image bytes from an HTTP response into a bitmap and shows it on the success screen.
 * The bitmap is stored in the activity's numberBitmap, which SaveContactClickListener later saves
 * to the album. An empty byte array leaves the bitmap and the image view as they were.
 */
package com.icbc.activity.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidquery.util.AQUtility;
import com.icbc.directbank.R;
import com.icbc.util.DeviceInfo;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

class BitmapLoadCallback implements HttpCallback
{

    final ArrangeNumberSuccessActivity activity;

    BitmapLoadCallback(ArrangeNumberSuccessActivity arrangeNumberSuccessActivity)
    {
        activity = arrangeNumberSuccessActivity;
    }

    public void onCallBack(HttpRespEntity respEntity)
    {
        byte resultByte[] = respEntity.getResultByte();
        int i;
        BitmapFactory.Options options;
        int k;
        if (resultByte.length != 0)
        {
        	// The options decode at full size, since sample sizes of 1 or less mean no scaling.
        	// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. If the bytes cannot be
        	// decoded, decodeByteArray returns null, so numberBitmap becomes null.
        	options = new BitmapFactory.Options();
        	options.inSampleSize = 0;
        	options.inPurgeable=true;
        	options.inInputShareable=true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
            activity.numberBitmap = BitmapFactory.decodeByteArray(resultByte, 0, resultByte.length, options);

            // Width is the screen width minus 30dp, and height is width divided by 1.31. For
            // example, 1080 px at density 3 gives 1080 − 90 = 990 wide and (int)(990/1.31) = 755
            // high.
            k = DeviceInfo.getScreenWidth()-AQUtility.dip2pixel(activity.thisActivity, 30.0F);
            i = k;
            activity.aQuery.id(R.id.image).image(activity.numberBitmap);
            activity.aQuery.id(R.id.image).width(k,false);
            activity.aQuery.id(R.id.image).height((int)(i/1.31),false);
        }
    }
}
