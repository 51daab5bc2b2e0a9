/*
 * On click from the direct-bank contact screen, opens the system dialer pre-filled with the
 * contact_phone resource number, with a fade transition. Any exception is silently ignored.
 */
package com.icbc.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.icbc.directbank.R;

class DirectBankDialClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    DirectBankDialClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try {
            // With the tel: scheme, ACTION_DIAL only shows the number; nothing is dialled until
            // the user confirms.
            final Uri uri = Uri.parse("tel:" + activity.getResources().getString(R.string.contact_phone));
            final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
            // This comes after startActivity so the fade applies to the dialer launch.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (final Exception e) {
            // do nothing
        }
    }

}
