/*
 * Shows one agreement's text. The title and HTML body come from the launching intent's "strTitle"
 * and "protocolContent" extras, and the return button is wired to AgreementDetailCloseListener.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;

public class SelfRegAgreementDetailActivity extends BaseActivity {
    private Button returnButton;
    private WebView detailWebView;
    private TextView titleView;

    private View.OnClickListener returnClickListener = new AgreementDetailCloseListener(this);

    private void initViews() {
        titleView = (TextView) findViewById(R.id.AgreementTitle);
        titleView.setText(getIntent().getStringExtra("strTitle"));
        detailWebView = (WebView) findViewById(R.id.AgreementDetailWebView);
        // Renders the intent's HTML string as UTF-8 text/html with no base URL and no history URL.
        detailWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("protocolContent"), "text/html", "utf-8", null);
        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_reg_agreement_detail);
        initViews();
    }

}
