/*
 * Reads the question typed into the robot edit box and opens it as an external web view at the
 * configured contact-robot URL. An empty question only shows a prompt toast, and any exception,
 * including an encoding failure, is swallowed.
 */
package com.icbc.activity.contact;

import android.view.View;

import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.view.ToastUtil;

import java.net.URLEncoder;

class DirectBankSubmitQuestionClickListener implements View.OnClickListener {

    final DirectBankContactActivity activity;

    DirectBankSubmitQuestionClickListener(final DirectBankContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try {
            final String question = activity.aQuery.id(R.id.robot_editText).getEditText().getText().toString().trim();
            // The text was trimmed first, so input made only of spaces counts as empty and shows
            // the prompt.
            if ("".equals(question)) {
                ToastUtil.show(activity.thisActivity,"请输入您的问题");
            } else {
                final MenuEntity menuEntity = new MenuEntity();
                menuEntity.setType(MenuType.externalwebview.toString());
                // The question is URL-encoded as UTF-8 and passed as the title parameter; for
                // example "a b" becomes "...?wapbank=1&title=a+b", because URLEncoder turns spaces
                // into '+'.
                menuEntity.setParam(activity.getConfiguration().getContactRobotUrl() + "?wapbank=1&title=" + URLEncoder.encode(question, "UTF-8"));
                activity.navigationService.openMenu(menuEntity);
            }
        } catch (final Exception e) {
            // do nothing
        }
    }

}
