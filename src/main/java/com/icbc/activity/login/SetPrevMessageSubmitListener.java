/*
 * Submits the verification form after FormValidator checks both inputs. If they pass,
 * ChangeInitialPwdOp is sent asynchronously with pageMark "0", changeType "5", the message as
 * secinfo and the ID number as credNum1.
 */
package com.icbc.activity.login;

import android.view.View;
import android.widget.EditText;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService;
import com.icbc.util.FormValidator;

import java.util.HashMap;

class SetPrevMessageSubmitListener implements View.OnClickListener {
    final SetPrevMessageActivity activity;

    /**
     * 事件方法，提交按钮
     */
    SetPrevMessageSubmitListener(SetPrevMessageActivity setprevmessageactivity) {
        super();
        activity = setprevmessageactivity;

    }

    public void onClick(View v) {
        HashMap arrayListForm = new HashMap();
        arrayListForm.put("pageMark", "0");

        EditText test[] = { activity.preMsgInput, activity.cardNumInput };

        // When validation fails, no request is built or sent.
        if (FormValidator.validate(activity, test)) {
            arrayListForm.put("secinfo", activity.preMsgInput.getText().toString());
            arrayListForm.put("credNum1", activity.cardNumInput.getText().toString());
            arrayListForm.put("changeType", "5");

            HttpReqEntity info = new HttpReqEntity();
            info.setOpName("ChangeInitialPwdOp");
            info.setReqParams(arrayListForm);
            info.setTransactionType(TransactionService.TransactionType.Normal);

            // The reply reaches the activity's handleResult through SetPrevMessageSubmitCallback.
            activity.doAsync(info, new SetPrevMessageSubmitCallback(this));

        }
    }

}
