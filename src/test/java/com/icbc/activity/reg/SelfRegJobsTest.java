/*
 * Drives the self-registration screens through the Phone helper, starting every test from the
 * reset that LoginJobsTest uses. receiveSms reads the business number shown on the SMS step,
 * injects a matching SMS and waits for the code field to fill, so each flow that reaches that step
 * calls it before pressing next. The tests cover the card-and-mobile path, which ends in a login
 * with the new credentials. They also cover the flash-card path with its serial-length check and
 * certificate question, and the card step sending rejected cards to an error screen and a good
 * card to the details form.
 */
package com.icbc.activity.reg;

import static com.icbc.activity.login.LoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.icbc.activity.login.LoginJobsTest;
import com.icbc.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.AppRun;
import phone.Phone;

/** Self-registration from the main menu against the bank stand-in's cards; the new user logs in. */
@RunWith(RobolectricTestRunner.class)
public class SelfRegJobsTest {

	@Before
	public void freshProcess() {
		// Delegating to LoginJobsTest's reset gives this suite the same starting state as the
		// login tests.
		new LoginJobsTest().freshProcess();
	}

	/** The SMS naming the screen's business number arrives; the app fills the code in. */
	static void receiveSms(Phone phone) throws Exception {
		assertTrue(phone.waitFor("OutMessageNo", 3000));
		// Every non-digit is stripped, so a label such as "业务编号：A12" gives "12", and the SMS below
		// names the same number the screen shows.
		String no = text(phone, "OutMessageNo").replaceAll("\\D", "");
		phone.run("sms 95588 【银行】业务编号" + no + "的手机银行注册验证码已发送，请勿泄露。");
		// Polls up to 30 times at 100 ms, about 3 s, and stops once VerifyCode is non-empty; the
		// toast is checked either way, so a timeout shows up as a toast mismatch.
		for (int i = 0; i < 30 && text(phone, "VerifyCode").length() == 0; i++)
			phone.waitMs(100);
		assertEquals("已为您自动回填了短信密码，请检查。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithCardAndMobileThenLogIn() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("自助注册");
		phone.click("UIButton1");
		// The agreement page must have been given HTML containing its first article before going
		// back to the form.
		assertTrue(shadowOf((WebView) phone.need("AgreementDetailWebView")).getLastLoadDataWithBaseURL().data.contains("第一条"));
		phone.back();
		phone.click("nextButton");
		phone.type("MobileNum", "13900000009");
		phone.type("CardText", "6222020200998877665");
		phone.type("PwdText2", "246810");
		phone.click("nextButton");
		receiveSms(phone);
		phone.click("nextButton");
		assertTrue(phone.waitFor("RegCardNum", 3000));
		assertEquals("注册卡号：\n6222020200998877665", text(phone, "RegCardNum"));
		phone.type("CardNum", "110101198502023456");
		phone.type("Name", "李四");
		phone.type("UserPwd", "lisi2024");
		// The confirmation differs from UserPwd on purpose so that the next press shows the
		// mismatch toast; it is then corrected and the form sent again.
		phone.type("UserPwdConfirm", "lisi2042");
		phone.type("CustInfo", "好好学习");
		phone.type("ePayCardAlias", "lisi");
		phone.click("nextButton");
		assertEquals("对不起，您两次输入的初始密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
		phone.type("UserPwdConfirm", "lisi2024");
		phone.click("nextButton");
		// After the corrected submit a dialog is confirmed, and the agreement box must be ticked
		// before next reaches the confirm screen.
		phone.click("确定");
		phone.click("ReadAgreementCheckbox");
		phone.click("nextButton");
		waitTop(phone, SelfRegConfirmActivity.class);
		// The confirm screen must show the alias and the reserved message typed earlier, found by
		// their text.
		assertNotNull(phone.need("lisi"));
		assertNotNull(phone.need("好好学习"));
		phone.click("nextButton");
		assertTrue(phone.waitFor("umsEndDate", 3000));
		// The result screen shows only the card's last four digits, so 6222020200998877665 gives
		// 7665.
		assertEquals("7665", text(phone, "regCardNum"));
		phone.click("returnButton");
		assertTrue(phone.top() instanceof MainActivity);
		// Logging in with the new mobile number and password shows that the registration took
		// effect.
		AppRun.login(phone, "13900000009", "lisi2024");
	}

	@Test
	public void flashCardWithOtherCertificateTypeAsksFirst() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("自助注册");
		phone.click("nextButton");
		phone.type("MobileNum", "13900000008");
		phone.click("flashCardRadioButton");
		phone.type("FlashCardSerialText", "12345678901234");
		phone.type("CredNum", "G87654321");
		phone.type("PwdText1", "135246");
		phone.click("nextButton");
		// A 14-digit serial is rejected; the retry uses 16 digits, inside the 15-or-16 range that
		// the toast states.
		assertEquals("闪酷卡序列号输入错误，仅支持输入15位或者16位数字，请核对后，重新输入。", ShadowToast.getTextOfLatestToast());
		phone.type("FlashCardSerialText", "1234567890123456");
		phone.click("nextButton");
		// the card was opened with a passport, the form says 身份证
		tap(phone, "是");
		receiveSms(phone);
	}

	@Test
	public void cardStepRoutesByResult() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("安全中心");
		phone.click("更多设置");
		phone.click("卡号注册");
		// Each row holds a card, a password and part of the expected error; returnButton goes back
		// to the card form so that the next row starts there.
		String[][] cards = { { "6222020200555566667", "123456", "密码过于简单" }, { "6222020200112233445", "975310", "您已经注册" } };
		for (String[] card : cards) {
			phone.type("CardText", card[0]);
			phone.type("PwdText", card[1]);
			phone.click("nextButton");
			assertTrue(phone.waitFor("ErrorText", 3000));
			assertTrue(text(phone, "ErrorText").contains(card[2]));
			phone.click("returnButton");
		}
		phone.type("CardText", "6222020200666677778");
		phone.type("PwdText", "864209");
		phone.click("nextButton");
		assertTrue(phone.waitFor("RegCardNum", 3000));
		assertEquals("注册卡号：\n6222020200666677778", text(phone, "RegCardNum"));
		// The details form reached from the card step preselects the ID-card certificate type.
		assertEquals("身份证", ((TextView) phone.need("CertificateSpinner")).getText().toString());
	}
}
