/*
 * Runs the shared vendor-token check for a Xiaomi phone (name "xm", key "mi_token") in a class of
 * its own, so the brand is set before the lazily loaded app starts.
 */
package com.icbc.push;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class XiaomiPushTokenTest {

	@Test
	public void xiaomiPushTokenReachesImServer() throws Exception {
		VendorPushTokenTest.vendorTokenReachesImServer("Xiaomi", "xm", "mi_token");
	}
}
