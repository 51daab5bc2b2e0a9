/*
 * Invokes with a null receiver, so the named method must be static; any reflection error
 * propagates to the caller.
 */
package com.cylalix.audio.manage;

public class ReflectUtils {
	/** 反射调用按类名找到的静态方法 */
	public static Object callMethod(String name, String className, Object[] args, Class<?>... types)
			throws Exception {
		return Class.forName(className).getMethod(name, types).invoke(null, args);
	}
}
