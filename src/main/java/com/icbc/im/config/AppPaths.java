package com.icbc.im.config;

import com.icbc.im.application.AppContext;

import java.io.File;

/** Files of the IM plugin, under the app's files directory; directory names end with "/". */
public class AppPaths {
	public static final String BASE_DIR = dir("im/");
	public static final String IMAGE_DIR = dir("im/image/");
	public static final String VOICE_DIR = dir("im/voice/");
	public static final String portraitDir = dir("im/portrait/");
	public static final String imageCacheDir = dir("im/imagecache/");
	public static final String cameraDir = dir("im/camera/");
	/** Preference files of the IM settings. */
	public static final String DATA_FLOW_SETTING_FILE = "im_data_flow";
	public static final String PRIVACY_SETTING_FILE = "im_privacy";
	public static final String SECURITY_SETTING_FILE = "im_security";
	public static final String SYNC_SETTING_FILE = "im_sync";
	public static final String CHAT_SETTING_FILE = "im_chat";

	private static String dir(String name) {
		File dir = new File(AppContext.getInstance().getContext().getFilesDir(), name);
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
