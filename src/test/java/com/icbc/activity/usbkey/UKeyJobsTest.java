/*
 * Exercises the U-key assistant and signing with the key, each test on a freshly reset process.
 * The first test checks that the key manager appears only after login, then downloads the driver
 * and compares its path and SHA-1 with the values AppConfig stores for factory 4. The second sends
 * a signing request through the page bridge on the transfer page and waits for the page callback.
 * It then verifies the returned signature against the returned certificate with standard RSA.
 */
package com.icbc.activity.usbkey;

import static com.icbc.activity.login.LoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.icbc.activity.login.LoginJobsTest;
import com.icbc.activity.web.ICBCWebView;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import phone.AppRun;
import phone.Phone;

/** The U-key ("U盾") assistant, its driver download and the signing of bank forms with the key. */
@RunWith(RobolectricTestRunner.class)
public class UKeyJobsTest {

	@Before
	public void freshProcess() {
		new LoginJobsTest().freshProcess();
	}

	@Test
	public void assistantDownloadsDriverThenOpensKeyManager() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("U盾助手");
		// Before login the assistant offers no manage button.
		assertNull(phone.find("manage_ukey_btn"));
		phone.click("what_ukey_btn");
		assertEquals("什么是U盾", text(phone, "navbar_title"));
		phone.back();
		phone.back();
		AppRun.login(phone, "13800000001", "abc123");
		phone.click("tabbar_toggle");
		phone.click("tab_common");
		phone.click("U盾助手");
		tap(phone, "manage_ukey_btn");
		phone.click("下载");
		tap(phone, "确定");
		assertTrue(phone.waitFor("U盾管理", 3000));
		// The driver path is the configured jar directory plus the name stored for factory 4. The
		// message must end with that path under the files directory, and the file's SHA-1 in hex
		// must equal the stored checksum.
		String driver = Constants.ukeyJarDir + AppConfig.getInstance().getStoredValue("UKeyJarName", "4");
		assertTrue(text(phone, "message").endsWith("/files/" + driver));
		assertEquals(AppConfig.getInstance().getStoredValue("UKeyJarSHA1", "4"), DeviceInfo.toHex(DeviceInfo.digestFile(driver)));
	}

	@Test
	public void bankFormSignedWithKey() throws Exception {
		Phone phone = AppRun.toMain();
		phone.click("转账汇款");
		submit(phone, "13800000001", "abc123");
		waitTop(phone, ICBCWebView.class);
		String info = "收款人=李四&金额=100.00";
		// The info text is URL-encoded inside the JSON so its "=" and "&" survive; the signature
		// is later checked over the decoded text.
		phone.js("Native.ukeyVerifyConfirm", "{\"factoryId\":\"4\",\"UKeyGenerateInfo\":\"" + URLEncoder.encode(info, "UTF-8")
				+ "\",\"formName\":\"transferForm\",\"submitParam\":\"step=2\"}");
		tap(phone, "下载");
		WebView page = (WebView) phone.need("WebViewCore");
		// Polls up to about 3 s for the callback URL; String.valueOf keeps a null last URL from
		// throwing.
		for (int i = 0; i < 30 && !String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("UKeyConfirmFormSubmit"); i++)
			phone.waitMs(100);
		String call = shadowOf(page).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:UKeyConfirmFormSubmit({'attachData':['transferForm','step=2','"));
		// the form gets what the key returned: its signature of the text, checked with its certificate
		Map<?, ?> signed = ParamUtils.parseParams(URLDecoder.decode(call.replaceAll(".*,'([^']*)'\\]\\}\\);$", "$1"), "UTF-8"));
		assertEquals("0", signed.get("ResponseCode"));
		Signature check = Signature.getInstance("SHA1withRSA");
		// The public key is decoded from the X.509 bytes in CertData, so a valid SHA1withRSA check
		// over the UTF-8 info proves that the signature covers exactly that text.
		check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode((String) signed.get("CertData")))));
		check.update(info.getBytes("UTF-8"));
		assertTrue(check.verify(Base64.getDecoder().decode((String) signed.get("SignData"))));
	}
}
