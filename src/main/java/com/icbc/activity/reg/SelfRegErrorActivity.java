/*
 * Shows a registration error message taken from the intent's "errorMsg" extra and wires the return
 * button to ErrorCloseListener.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class SelfRegErrorActivity extends BaseActivity {
    private Button returnButton;
    private TextView errorText;

    private View.OnClickListener returnClickListener = new ErrorCloseListener(this);

    private void initViews() {
        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);
        errorText = (TextView) findViewById(R.id.ErrorText);
        // A missing extra gives null, which TextView displays as empty text.
        errorText.setText(getIntent().getStringExtra("errorMsg"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_reg_error);
        initViews();
    }

}
