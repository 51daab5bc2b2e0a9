/*
 * Checks whether a path exists, and answers false for a null path.
 */
package com.icbc.im.utils.tools;

import java.io.File;

public class FileUtils {

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}
}
