/*
 * First of six self-registration steps: shows two agreement entries plus return and next buttons,
 * each wired to its own listener class. onCreate initializes the special-card service, builds the
 * views, then asks that service whether an SD chip card is installed and, if so, reads its account
 * number into accountNo. proceedToNextStep branches on accountNo. A non-empty value asks the user
 * whether to register with the SD card; an empty one goes straight to SelfRegInputMobileActivity.
 */
package com.icbc.activity.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.dina.ui.widget.UIButton;

import com.alibaba.fastjson.JSON;
import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.service.CardService;
import com.icbc.service.ICBCSpecailCardService.SpecailCardType;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCGuideView;

import java.util.HashMap;

public class SelfRegAgreementActivity extends BaseActivity {

    private Button returnButton;
    private Button nextButton;
    private UIButton agreementButton1;
    private UIButton agreementButton2;

    CardService service;
    /**
     * Empty means no SD card account. loadSdCardAccount resets it to empty on any failure, so
     * proceedToNextStep can test its length without a null check.
     */
    String accountNo = "";

    private View.OnClickListener returnClickListener = new AgreementCloseListener(this);
    private View.OnClickListener nextClickListener = new AgreementAcceptClickListener(this);
    private UIButton.ClickListener agreementClickListener = new AgreementItemClickListener(this);

    @SuppressWarnings("unchecked")
    private void loadSdCardAccount() {
        try{
            // The install status arrives as JSON text parsed into a string map; if "InstallFlag"
            // is missing, equals throws a NullPointerException, which the catch below treats as no
            // account.
            String accountInfo = specailCardService.getInstallStatus();
            HashMap<String, String> accountResult = JSON.parseObject(
                    accountInfo, new AgreementMapTypeRef(this));
            String installStatus = (String)accountResult.get("InstallFlag");
            // Only the exact string "true" leads to the card query.
            if(installStatus.equals("true")) {
                String contractInfo = specailCardService.queryCardInfo(SpecailCardType.SD);
                HashMap<String, String> decryptedInfo = JSON.parseObject(
                        contractInfo, new ContractListTypeReference(this));
                accountNo = (String)decryptedInfo.get("AppAccno");
                // A card reply without "AppAccno" is handled the same as having no card.
                accountNo = (accountNo == null) ? "" : accountNo;
            }
        } catch(Exception e) {
            // Any parse or service exception leaves accountNo empty, so the flow falls back to the
            // ordinary registration path.
            accountNo = "";
        }
    }

    private void initViews() {
        // Each agreement button carries a map tag with its display text and agreement number, "0"
        // or "1", which lets the shared agreementClickListener tell the two entries apart.
        HashMap<String, String> strItem = new HashMap<String, String>();
        strItem.put("itemText", "《示例金融电子银行章程》");
        strItem.put("strAgreementNo", "0");
        agreementButton1 = (UIButton) findViewById(R.id.UIButton1);
        agreementButton1.setTitle(strItem.get("itemText"));
        agreementButton1.setTag(strItem);
        agreementButton1.addClickListener(agreementClickListener);
        HashMap<String, String> strItem2 = new HashMap<String, String>();
        strItem2.put("itemText", "《示例金融电子银行个人客户服务协议》");
        strItem2.put("strAgreementNo", "1");
        agreementButton2 = (UIButton) findViewById(R.id.UIButton2);
        agreementButton2.setTitle(strItem2.get("itemText"));
        agreementButton2.setTag(strItem2);
        agreementButton2.addClickListener(agreementClickListener);
        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);

        ICBCGuideView iguv_1 = (ICBCGuideView) findViewById(R.id.ICBCGuideView);
        // Marks step 1 of 6 in the progress guide.
        iguv_1.setStep(6, 1, "签订协议");
    }

    final void proceedToNextStep() {
        if(accountNo.length() > 0) {
            AlertDialog confirmDialog = ICBCDialog.createConfirmDialog(this, "若使用SD芯片卡注册手机银行请点击“确定”，若使用其他卡请点击“取消”。");
            // The confirm label goes on BUTTON_NEGATIVE with AgreementDeclineDialogListener and
            // the cancel label on BUTTON_POSITIVE with AgreementRetryDialogListener; changing
            // either button keeps working only if its label and listener stay paired.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new AgreementDeclineDialogListener(this));
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new AgreementRetryDialogListener(this));
            confirmDialog.show();
        } else {
            Intent intent = new Intent().setClass(this, SelfRegInputMobileActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_reg_agreement);
        // Must run before loadSdCardAccount, which reads specailCardService.
        initSpecailCardService();
        initViews();
        // Runs synchronously inside onCreate, so accountNo is settled before the user can tap
        // next.
        loadSdCardAccount();
    }

}
