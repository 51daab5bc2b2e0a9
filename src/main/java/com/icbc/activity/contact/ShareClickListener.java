/*
 * On click, starts ICBCMapActivity from the direct-bank contact screen, sliding the new screen in
 * from the right and the old one out to the left.
 */
package com.icbc.activity.contact;

import android.content.Intent;
import android.view.View;

import com.icbc.activity.map.ICBCMapActivity;
import com.icbc.directbank.R;

class ShareClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    ShareClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The explicit intent is bound to the class through setClass, so no intent filter is
        // needed to resolve it.
        final Intent shareActivity = new Intent();
        shareActivity.setClass(activity, ICBCMapActivity.class);
        activity.startActivity(shareActivity);
        // The transition must follow startActivity so that it applies to this launch of
        // ICBCMapActivity.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

}
