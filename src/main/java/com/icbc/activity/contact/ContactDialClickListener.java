/*
 * On click, opens the system dialer pre-filled with the number from the contact_phone string
 * resource and applies a fade transition; any exception is swallowed, so a failed launch leaves
 * the screen unchanged.
 */
package com.icbc.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.icbc.directbank.R;

class ContactDialClickListener implements View.OnClickListener {

    final ContactActivity activity;

    ContactDialClickListener(final ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try {
            // The tel: scheme with ACTION_DIAL only fills in the number; the user still has to
            // place the call.
            final Uri uri = Uri.parse("tel:" + activity.getResources().getString(R.string.contact_phone));
            final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
            // This follows startActivity so that the fade applies to the dialer launch.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (final Exception e) {
            // do nothing
        }
    }

}
