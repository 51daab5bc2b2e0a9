/*
 * Fifth of six registration steps: shows the details to confirm from the "result" map passed in
 * the intent and wires the return and submit buttons to their listeners. Customer rows always fill
 * custTable from the map's paired label and value lists. The e-pay section is shown and filled
 * only when "isFlashCardFlag" is not "1" and "haveRegEpay" is "0". When both "regopenflag" and
 * "netregopenflag" are "0", the heading changes to say mobile and online banking are registered
 * together.
 */
package com.icbc.activity.reg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.view.ICBCGuideView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelfRegConfirmActivity extends BaseActivity {
    CardService cardService;
    private HashMap<String, Object> confirmData;
    private LinearLayout epayLayout;
    private TableLayout custTable;
    private TableLayout epayTable;
    private Button returnButton;
    private Button nextButton;
    private String haveRegEpay;
    private String flashCardFlag;

    private View.OnClickListener returnClickListener = new ConfirmCloseListener(
            this);
    private View.OnClickListener nextClickListener = new ConfirmSubmitClickListener(
            this);

    private void initViews() {
        ICBCGuideView iguv_1 = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
        iguv_1.setStep(6, 5, "确认注册信息");

        // The "result" extra must be present as a HashMap holding the keys read below, since every
        // later lookup goes through it.
        confirmData = (HashMap<String, Object>) getIntent()
                .getSerializableExtra("result");

        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);
        epayLayout = (LinearLayout) findViewById(R.id.EpayLayout);
        custTable = (TableLayout) findViewById(R.id.CustConfirmTable);
        epayTable = (TableLayout) findViewById(R.id.EpayConfirmTable);
        haveRegEpay = (String) confirmData.get("haveRegEpay");
        flashCardFlag = (String) confirmData.get("isFlashCardFlag");

        fillTable(confirmData, custTable, "CustLeftArray", "CustRightArray");
        // A flash card hides e-pay whatever haveRegEpay says; a null flag fails "1".equals and
        // falls to the else branch.
        if ("1".equals(flashCardFlag)) {
            epayLayout.setVisibility(View.GONE);
        } else {
            // "0" shows the e-pay rows; any other value, including null, hides the section.
            if ("0".equals(haveRegEpay)) {
                epayLayout.setVisibility(View.VISIBLE);
                fillTable(confirmData, epayTable, "EpayLeftArray",
                        "EpayRightArray");
            } else {
                epayLayout.setVisibility(View.GONE);
            }
        }

        // A flag stored as a non-String throws ClassCastException, which is swallowed so the
        // default heading stays.
        try {
            String regopenflag = (String) confirmData.get("regopenflag");
            String netregopenflag = (String) confirmData.get("netregopenflag");
            if ("0".equals(regopenflag) && "0".equals(netregopenflag))
                aQuery.id(R.id.title_confirm)
                        .text("请您确认同时注册手机银行和网上银行：");
        } catch (Exception e) {
        }

    }

    /**
     * Adds one inflated row per label, pairing the label and value lists by index, so the value
     * list must be at least as long as the label list. Labels [a, b] with values [x, y] give the
     * rows a|x and b|y.
     */
    private void fillTable(HashMap<String, Object> map, TableLayout table,
            String nameArrStr, String valueArrStr) {
        ArrayList<String> nameArr = (ArrayList<String>) map.get(nameArrStr);
        ArrayList<String> valueArr = (ArrayList<String>) map.get(valueArrStr);

        for (int i = 0; i < nameArr.size(); i++) {
            TableRow tableRow = (TableRow) LayoutInflater.from(
                    getApplicationContext()).inflate(
                    R.layout.view_confirm_tablerow, null);
            TextView leftTextView = (TextView) tableRow
                    .findViewById(R.id.leftTextView);
            TextView rightTextView = (TextView) tableRow
                    .findViewById(R.id.rightTextView);

            leftTextView.setText(nameArr.get(i));
            rightTextView.setText(valueArr.get(i));

            table.addView(tableRow);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because every findViewById there depends on the inflated
        // layout.
        setContentView(R.layout.activity_self_reg_confirm);
        initViews();
    }
}
