// Stand-in for Huawei's push-service update helper: there is no Huawei push service here to
// update, so the check finds nothing to do.
package com.huawei.deviceCloud.microKernel.push;

import android.app.Activity;

public class UpdateHelper {

	public static void check(Activity activity, Object callback) {
	}
}
