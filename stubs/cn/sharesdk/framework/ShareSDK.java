// Stand-in for ShareSDK's entry point: hands out the platforms (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}
}
