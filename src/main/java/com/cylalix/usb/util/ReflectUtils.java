/*
 * getMethod searches the target's runtime class, so only public methods, inherited ones included,
 * are found; reflection errors propagate.
 */
package com.cylalix.usb.util;

public class ReflectUtils {
	/** 反射调用 target 的公有方法 */
	public static Object callMethod(String name, Object target, Object[] args, Class<?>[] types) throws Exception {
		return target.getClass().getMethod(name, types).invoke(target, args);
	}
}
