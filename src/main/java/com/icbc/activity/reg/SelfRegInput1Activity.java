/*
 * Collects a card number and password for registration. The two EditText fields are
 * package-visible so Input1SubmitClickListener can read them through the activity, and the return
 * button goes to Input1CloseListener. initViews has to run after setContentView in onCreate
 * because it binds every view by id.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;

public class SelfRegInput1Activity extends BaseActivity {
    private Button returnButton;
    private Button nextButton;
    EditText cardNumberInput;
    EditText passwordInput;

    CardService cardService;
    private View.OnClickListener returnClickListener = new Input1CloseListener(this);
    private View.OnClickListener nextClickListener = new Input1SubmitClickListener(
            this);

    private void initViews() {
        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);
        cardNumberInput = (EditText) findViewById(R.id.CardText);
        passwordInput = (EditText) findViewById(R.id.PwdText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_reg_input);
        initViews();
    }
}
