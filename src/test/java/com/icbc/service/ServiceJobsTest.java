package com.icbc.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import com.icbc.activity.init.LoadingActivity;
import com.icbc.activity.reg.SelfRegInputVerifyCodeActivity;
import com.icbc.application.SessionInfo;
import com.icbc.im.connection.IMManager;
import com.nineoldandroids.animation.ValueAnimator;

import phone.AppRun;
import phone.Phone;

/** The session monitor from the program's start, and the rules of the SMS code reader. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@After
	public void stopFloatWindowRing() {
		ValueAnimator.clearAllAnimations();
	}

	/** The IM float window follows the app to the front and back; in the background a "logged in" notice, after 10 idle minutes a logout. */
	@Test
	public void foregroundBackgroundAndIdleLogout() throws Exception {
		SessionInfo.getInstance().setSessionFlag("0");
		Phone phone = AppRun.toMain();
		AppRun.login(phone, "13800000001", "abc123");
		phone.click("联系我们");
		// the float window's ring turns for ever: frames come at the display's ticks as time passes
		ShadowChoreographer.setPaused(true);
		phone.click("ImFloatWindowFlag");
		phone.waitMs(2000);
		assertTrue(IMManager.isFloatWindowShowing());
		phone.home();
		phone.waitMs(2000);
		assertFalse(IMManager.isFloatWindowShowing());
		assertEquals("工行手机银行 | 您的手机银行已登录。", phone.run("notifications"));
		phone.start();
		phone.waitMs(2000);
		assertTrue(IMManager.isFloatWindowShowing());
		assertEquals("", phone.run("notifications"));

		phone.home();
		phone.run("clock 9");
		assertTrue(SessionInfo.getInstance().isSessionFlagOn());
		phone.run("clock 2");
		assertFalse(SessionInfo.getInstance().isSessionFlagOn());
		assertNull(phone.top());
		assertEquals("工行手机银行 | 您已长时间未操作，请重新登录。", phone.run("notifications"));
		phone.tap(0);
		assertTrue(phone.top() instanceof LoadingActivity);
	}

	/** The code page fills the code only for an SMS from a bank number that names its business number. */
	@Test
	public void smsCodeRules() throws Exception {
		Phone phone = new Phone();
		phone.open(new Intent(phone.app, SelfRegInputVerifyCodeActivity.class).putExtra("outMessageNo", "731902").putExtra("outVerifyNo", "554433"));
		TextView code = (TextView) phone.need("VerifyCode");
		for (String sms : new String[] { "10086 业务编号731902的验证码", "95588 业务编号100000的验证码", "+8614500000001 业务编号731902的验证码" }) {
			assertEquals("", code.getText().toString());
			phone.run("sms " + sms);
			phone.waitMs(1000);
		}
		assertEquals("554433", code.getText().toString());
	}
}
