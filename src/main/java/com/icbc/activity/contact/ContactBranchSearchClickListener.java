/*
 * Handles a click by looking up the main-menu entry stored under the key "branchsearch" and
 * passing it to the contact activity's navigation service to open.
 */
package com.icbc.activity.contact;

import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class ContactBranchSearchClickListener implements View.OnClickListener {

    final ContactActivity activity;

    ContactBranchSearchClickListener(final ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The entry is looked up on every click, so the menu data current at click time is used.
        final MenuEntity menuEntity = (MenuEntity) ICBCAllMenuService.getMainMenuById().get("branchsearch");
        activity.thisActivity.navigationService.openMenu(menuEntity);
    }

}
