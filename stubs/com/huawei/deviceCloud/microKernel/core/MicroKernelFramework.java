// Stand-in for Huawei's push micro-kernel (com.huawei.deviceCloud.microKernel.core): there are no plugin
// packages here, so loading a plugin only records its name; getPlugin returns the names loaded.
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import java.util.HashMap;

public class MicroKernelFramework {

	private static MicroKernelFramework instance;
	private final HashMap<String, Object> plugins = new HashMap<String, Object>();

	public static synchronized MicroKernelFramework getInstance(Context context) {
		if (instance == null)
			instance = new MicroKernelFramework();
		return instance;
	}

	public void start() {
	}

	public Object getPlugin(String name) {
		return plugins.get(name);
	}

	public void loadPlugin(String name) {
		plugins.put(name, name);
	}
}
