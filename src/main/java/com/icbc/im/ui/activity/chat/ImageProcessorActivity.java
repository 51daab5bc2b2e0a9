/*
 * Preview screen for an image chosen in the chat. It reads entirePath and savePath from the
 * launching intent, decodes the image downsampled for display, and shows it. A missing savePath or
 * a failed decode ends the screen through finishWithDelay instead. Back finishes it, the confirm
 * button is handled by ImageConfirmClickListener, and onDestroy recycles the decoded bitmap.
 */
package com.icbc.im.ui.activity.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.icbc.im.utils.image.ByteEncoder;
import com.icbc.res.LayoutIds;
import com.icbc.res.ViewIds;

import java.io.IOException;
import java.io.InputStream;

public class ImageProcessorActivity
  extends Activity
{
  private Bitmap bitmap;
  private Button confirmButton;
  private Handler handler = new Handler();
  private ImageView imageView;
  String entirePath = null;
  private String savePath = null;
  
  private void loadBitmap()
  {
    // Decodes in two passes: the first reads bounds only, the second decodes pixels with the
    // chosen sample size. The stream is reopened for the second pass because the first one has
    // consumed it. Any exception is printed and leaves bitmap null.
    int sampleSize = 1;
    InputStream stream = null;
    try
    {
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      stream = getContentResolver().openInputStream(ByteEncoder.toUri(this.entirePath));
      boundsOptions.inJustDecodeBounds = true;
      boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      BitmapFactory.decodeStream(stream, null, boundsOptions);
      // Example: 3000 by 2000 gives 2 (1500 by 1000), then 4 (750 by 500), so the image is decoded
      // at a quarter of each side.
      int width = boundsOptions.outWidth;
      int height = boundsOptions.outHeight;
      // Halve the sample size until both sides fit within 800 pixels
      while ((width / sampleSize > 800) || (height / sampleSize > 800)) {
        sampleSize *= 2;
      }
      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = sampleSize;
      sampleOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      stream.close();
      stream = getContentResolver().openInputStream(ByteEncoder.toUri(this.entirePath));
      this.bitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closes whichever stream is open, also after an exception; a failed close is ignored.
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  private void finishWithDelay()
  {
    // Finishes first, then posts ProcessKillTask to run 300 ms later.
    finish();
    this.handler.postDelayed(new ProcessKillTask(this), 300L);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // 4 is KeyEvent.KEYCODE_BACK; it only finishes, leaving other keys to the default handling.
    if (keyCode == 4)
    {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.imageProcessor);
    this.imageView = ((ImageView)findViewById(ViewIds.image));
    this.confirmButton = ((Button)findViewById(ViewIds.confirmButton));
    this.confirmButton.setOnClickListener(new ImageConfirmClickListener(this));
    showImageFromIntent();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Frees the bitmap's pixel memory as the screen goes away; the bitmap is null when decoding
    // failed.
    if (this.bitmap != null) {
      this.bitmap.recycle();
    }
  }
  
  public void showImageFromIntent()
  {
    if (getIntent() != null)
    {
      this.entirePath = getIntent().getStringExtra("entirePath");
      this.savePath = getIntent().getStringExtra("savePath");
    }
    // Without a savePath, nothing is decoded and the screen closes; a null entirePath is still
    // passed on to loadBitmap.
    if (this.savePath == null)
    {
      finishWithDelay();
    }
    else
    {
      loadBitmap();
      if (this.bitmap == null) {
        finishWithDelay();
      } else {
        this.imageView.setImageBitmap(this.bitmap);
      }
    }
  }
}
