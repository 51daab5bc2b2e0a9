/*
 * Menu handler that switches the activity into delete mode. Returning false leaves the event
 * unconsumed, so other menu handling may still run.
 */
package com.icbc.activity.bankmessage;

import android.view.MenuItem;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    final BankMessageListActivity activity;

    MenuItemClickListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.activity.enterDeleteMode();
        return false;
    }
}
