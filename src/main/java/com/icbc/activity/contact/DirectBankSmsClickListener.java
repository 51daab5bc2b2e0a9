/*
 * On click from the direct-bank contact screen, opens a messaging screen addressed to the
 * contact_sms resource number, with a fade transition. If the launch throws, a toast says the
 * device does not support SMS.
 */
package com.icbc.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.icbc.directbank.R;
import com.icbc.view.ToastUtil;

class DirectBankSmsClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    DirectBankSmsClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try {
            // The smsto: scheme with ACTION_SENDTO restricts handlers to apps that can send text
            // messages.
            final Uri uri = Uri.parse("smsto:" + activity.getResources().getString(R.string.contact_sms));
            final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (final Exception e) {
            // Any exception from building or starting the intent ends here, not only a missing SMS
            // app.
            ToastUtil.show(activity.getApplicationContext(), "该设备不支持短信功能");
        }
    }

}
