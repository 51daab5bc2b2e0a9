/*
 * Confirms the processed image. The activity's entirePath goes back to the caller as the
 * "entirePath" extra with result code -1 (RESULT_OK), and then the screen closes.
 */
package com.icbc.im.ui.activity.chat;

import android.content.Intent;
import android.view.View;

final class ImageConfirmClickListener implements View.OnClickListener {
    final ImageProcessorActivity activity;
    
    ImageConfirmClickListener(final ImageProcessorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent();
        intent.putExtra("entirePath", this.activity.entirePath);
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
