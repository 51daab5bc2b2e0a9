/*
 * Cancel button listener that only dismisses the dialog; the stored owner and the button index
 * play no part.
 */
package com.icbc.service;

import android.content.DialogInterface;

// 取消：关闭对话框
class DialogCancelListener implements DialogInterface.OnClickListener {
   final ConfirmDialogState owner;
   DialogCancelListener(ConfirmDialogState owner) {
      this.owner = owner;
   }
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
