/*
 * Confirm button listener that rewrites the owner's last menu entity into a portal trade web view
 * entry and navigates to it.
 */
package com.icbc.service;

import android.content.DialogInterface;

// 确认：将当前菜单改为门户交易网页并跳转
class DialogOwnerConfirmListener implements DialogInterface.OnClickListener {
   final ConfirmDialogState owner;
   DialogOwnerConfirmListener(ConfirmDialogState owner) {
      this.owner = owner;
   }
   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      owner.parent.service.lastEntity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
      // Takes the second entry of owner.params, so params needs at least two items, and appends
      // &PcbCard=0 to it.
      owner.parent.service.lastEntity.setParam(owner.params[1] + "&PcbCard=0");
      owner.parent.service.lastEntity.setOtherParam("jump");
      owner.parent.service.activity.navigationService.navigate(owner.parent.service.lastEntity);
   }
}
