/*
 * File filter that accepts any entry, file or directory, whose name starts with MPAY.
 */
package com.icbc.service;

import java.io.File;
import java.io.FileFilter;

/**
 * 存储根目录下以 MPAY 开头的项（SD卡安全元件的连接文件或目录）
 */
class MpayDirFilter implements FileFilter {

	final ICBCSpecailCardService service;

	MpayDirFilter(ICBCSpecailCardService service) {
		this.service = service;
	}

	@Override
	public boolean accept(File file) {
		// The prefix match is case-sensitive, so "mpay" is not accepted.
		return file.getName().startsWith("MPAY");
	}
}
