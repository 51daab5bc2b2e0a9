/*
 * Checks the rules under the login screens by calling methods directly instead of through the UI.
 * A set-up ErrorActivity supplies the BaseActivity whose loginService and directBankLoginService
 * are exercised, and private methods are reached by reflection. The tests cover masking of
 * remembered ids by both services, routing of login result codes to the next activity, and the
 * USB-key driver check against a configured SHA-1.
 */
package com.icbc.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.common.ErrorActivity;
import com.icbc.activity.web.ICBCWebView;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.MenuEntity;
import com.icbc.usbkey.ICBCUKeyService;
import com.icbc.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;

/** The rules the login jobs rest on: masking of remembered ids, result-code routing, the driver's SHA-1 check. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	/**
	 * A fully set-up ErrorActivity serves only as a BaseActivity that owns the two login services
	 * and can record started activities.
	 */
	private final BaseActivity activity = Robolectric.buildActivity(ErrorActivity.class).setup().get();

	private static Object call(Object target, String name, Object... args) throws Exception {
		// Takes the first declared method with that name, whatever its parameters, so overloads
		// are not told apart and inherited methods are not found. Exceptions thrown by the method
		// come back wrapped in InvocationTargetException.
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void rememberedIdsAreMaskedByKind() throws Exception {
		// Each pair is input and expected mask. An 11-digit number keeps 3 and 4 digits, a
		// 10-digit one keeps its first 6, "abc" keeps its first character, and empty stays empty.
		String[][] cases = { { "13812345678", "138****5678" }, { "85312345678", "853****5678" },
				{ "6222020200112233445", "622202020******3445" }, { "62220202001122", "6222******1122" },
				{ "FTF6222020200112233", "FTF622202******2233" }, { "1381234567", "138123****" }, { "abc", "a**" }, { "", "" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], call(activity.loginService, "maskAccount", c[0]));
			// Both services must mask every id identically. The assertion message is the input.
			assertEquals(c[0], c[1], call(activity.directBankLoginService, "maskLoginId", c[0]));
		}
	}

	/** Codes no stand-in user answers with: 6 (reserved message first), 7/8 (a page without tab bar), 1 with a bind page. */
	@Test
	public void loginResultCodesRoute() throws Exception {
		String[][] cases = { { "6", "", SetPrevMessageActivity.class.getName() }, { "7", "dse_operationName=A", ICBCWebView.class.getName() },
				{ "8", "dse_operationName=B", ICBCWebView.class.getName() }, { "1", "dse_operationName=Bind", ICBCWebView.class.getName() } };
		for (String[] c : cases) {
			// The flag is reset on each pass so that each code must turn the session on by itself.
			SessionInfo.getInstance().setSessionFlag("0");
			HashMap<String, Object> reply = new HashMap<String, Object>();
			reply.put("param", c[1]);
			reply.put("logonBindFlag", "1");
			reply.put("logonBindParam", c[1]);
			call(activity.loginService, "handleLoginResult", c[0], reply);
			// Runs work posted to the main looper so the started activity is recorded before it is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(SessionInfo.getInstance().isSessionFlagOn());
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[2], started.getComponent().getClassName());
			if (c[1].length() > 0) {
				assertEquals(c[1], started.getStringExtra("param"));
				// A page opened with a param hides the tab bar, "false", for codes 7 and 8 but not
				// for the bind page of code 1.
				assertEquals("false".equals(((MenuEntity) started.getSerializableExtra("menu")).getShowTabbar()), !c[0].equals("1"));
			}
		}
	}

	@Test
	public void driverMustMatchTheBanksSha1() throws Exception {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("UKeyJarName4", "hh.jar");
		// Keys ending in 4 are the entries checkUKeyJar("4") looks up.
		config.put("UKeyJarSHA14", DeviceInfo.sha1Hex("driver"));
		AppConfig.getInstance().saveUKeyJars(config);
		ICBCUKeyService service = new ICBCUKeyService(activity);
		assertFalse(service.checkUKeyJar("4"));
		DeviceInfo.createDir("ukeyjar/");
		DeviceInfo.writeFile("ukeyjar/hh.jar", "driver!".getBytes("UTF-8"));
		// The file is present but its SHA-1 differs from the configured one, so the check still
		// fails.
		assertFalse(service.checkUKeyJar("4"));
		DeviceInfo.writeFile("ukeyjar/hh.jar", "driver".getBytes("UTF-8"));
		assertTrue(service.checkUKeyJar("4"));
	}
}
