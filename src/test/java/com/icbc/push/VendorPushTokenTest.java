package com.icbc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import phone.AppRun;
import phone.Phone;

/** The vendor push tokens: the phone's brand is set before the app's process starts; one start a JVM (XiaomiPushTokenTest beside). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VendorPushTokenTest {

	/** On a Xiaomi or a Huawei phone the program's start asks the vendor's push service for a token, which reaches the IM server at logon. */
	static void vendorTokenReachesImServer(String brand, String name, String token) throws Exception {
		Phone.brand(brand);
		Phone phone = AppRun.toMain();
		String mine = phone.app.getSharedPreferences("about_push_token", 0).getString(token, "");
		assertNotEquals("", mine);
		Object user = null;
		for (int i = 0; i < 300 && (user == null || field(user, "token") == null); i++) {
			phone.waitMs(100);
			user = ((java.util.Map<?, ?>) field(stub.im.ImServer.running, "users")).get(com.icbc.im.application.AppContext.getInstance().getUserSettings().userId);
		}
		assertEquals(name, field(user, "tokenName"));
		assertEquals(mine, new String((byte[]) field(user, "token"), "UTF-8"));
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void huaweiPushTokenReachesImServer() throws Exception {
		vendorTokenReachesImServer("Huawei", "hw", "huawei_token");
	}
}
