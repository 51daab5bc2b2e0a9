/*
 * Static helpers that all reach the app through ICBCApplication.getInstance(). They cover string
 * values in private SharedPreferences files, package version data, network and running-service
 * checks, and file operations on paths relative to the files directory. They also give SHA-1
 * hashing and small text and date helpers. getDeviceId builds on the store to create an id once
 * and then reuse it, and getKeyPrefix and getFullVersion build on the package version.
 */
package com.icbc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import com.icbc.application.ICBCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

// 设备信息、本地键值存储及文件存储（路径相对于 getFilesDir()）
public class DeviceInfo {

	/**
	 * Default preferences file used by getValue(key) and saveValue.
	 */
	private static final String STORE = "deviceinfo";
	// 证件类型名称，下标即证件类型代码
	private static final String[] CRED_TYPES = { "身份证", "护照", "军官证", "士兵证", "港澳居民往来内地通行证", "台湾同胞来往内地通行证", "临时身份证", "户口簿", "警官证", "外国人永久居留证" };

	private static Context context() {
		return ICBCApplication.getInstance();
	}

	private static SharedPreferences store(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getValue(String key) {
		return getValue(STORE, key);
	}

	public static void saveValue(String key, String value) {
		putValue(STORE, key, value);
	}

	public static String getValue(String group, String key) {
		// A missing key reads as the empty string, not null, so callers test length() rather than
		// null.
		return store(group).getString(key, "");
	}

	public static void putValue(String group, String key, String value) {
		// commit() writes synchronously before returning, so a following read sees the value.
		store(group).edit().putString(key, value).commit();
	}

	// 按客户端版本区分的键前缀
	public static String getKeyPrefix() {
		// Example: version code 57 gives "V57".
		return "V" + getVersionCode();
	}

	// 清除分享等产生的临时文件
	public static void clearTempState() {
		// listFiles() returns null when the temp directory is missing, hence the check; only
		// direct children are deleted, and a non-empty subdirectory stays.
		File[] files = new File(getFileDir() + "temp").listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private static PackageInfo packageInfo() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		} catch (Exception e) {
			AppLogger.logError(e);
			// On failure an empty PackageInfo comes back, so versionName is null (read as "") and
			// versionCode is 0.
			return new PackageInfo();
		}
	}

	public static String getVersionName() {
		return ParamUtils.defaultIfNull(packageInfo().versionName, "");
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	public static String getFullVersion() {
		// Example: name "3.1" and code 57 give "3.1.57".
		return getVersionName() + "." + getVersionCode();
	}

	// 本机标识，首次使用时生成并保存
	public static String getDeviceId() {
		String id = getValue("DeviceId");
		if (id.length() == 0) {
			// A random UUID without hyphens, 32 hex characters; it is stored so that later calls
			// return the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			saveValue("DeviceId", id);
		}
		return id;
	}

	public static int getScreenWidth() {
		return context().getResources().getDisplayMetrics().widthPixels;
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// 当前为WAP接入点（cmwap/uniwap/ctwap）的移动网络
	public static boolean isWapNetwork() {
		NetworkInfo info = activeNetwork(context());
		// Example: an active mobile network whose extra info is "CMWAP" matches after
		// lower-casing; Wi-Fi never matches.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap");
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isServiceRunning(Context ctx, Class<?> service) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; only the full class name is compared.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(info.service.getClassName()))
				return true;
		}
		return false;
	}

	public static String getFileDir() {
		// Ends with a separator so that the relative paths below can be appended directly.
		return context().getFilesDir().getAbsolutePath() + File.separator;
	}

	private static File file(String path) {
		return new File(getFileDir() + path);
	}

	public static boolean directoryExists(String path) {
		return file(path).isDirectory();
	}

	public static boolean createDir(String path) {
		// mkdirs also creates missing parents, and it returns false when the directory already
		// exists.
		return file(path).mkdirs();
	}

	public static boolean fileExists(String path) {
		return file(path).isFile();
	}

	public static boolean deleteFile(String path) {
		return file(path).delete();
	}

	public static void writeFile(String path, byte[] data) throws IOException {
		// Creates or overwrites the file; its parent directory must already exist or the stream
		// throws.
		FileOutputStream out = new FileOutputStream(file(path));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	// 文件的SHA-1摘要
	public static byte[] digestFile(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		InputStream in = new FileInputStream(file(path));
		try {
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB blocks until the end of the stream, so a large file is hashed without
			// being loaded whole.
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
		} finally {
			in.close();
		}
		return md.digest();
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String sha1Hex(String text) {
		try {
			// The text is hashed as UTF-8 bytes, giving 40 hex characters; any exception is logged
			// and yields "".
			return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			AppLogger.logError(e);
			return "";
		}
	}

	public static boolean saveBitmapToAlbum(Bitmap bitmap) {
		try {
			// insertImage returns the new image's URI string, or null on failure; the title is
			// "IMG" plus the current milliseconds.
			return MediaStore.Images.Media.insertImage(context().getContentResolver(), bitmap,
					"IMG" + System.currentTimeMillis(), "") != null;
		} catch (Exception e) {
			AppLogger.logError(e);
			return false;
		}
	}

	public static Bitmap decodeBitmap(Context ctx, int resId) {
		return BitmapFactory.decodeResource(ctx.getResources(), resId);
	}

	public static boolean isUrl(String text) {
		return text != null && text.matches("(?i)^https?://\\S+$");
	}

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	// 地区代码补齐为4位
	public static String getAreaCode(String code) {
		// Example: " 12 " becomes "0012"; codes of four or more characters come back trimmed but
		// otherwise unchanged. A null code throws.
		return PaddingUtils.pad(code.trim(), 4, "0");
	}

	public static String getCredTypeCode(String credName) {
		int index = Arrays.asList(CRED_TYPES).indexOf(credName);
		// The array index is the code: "护照" gives "1"; unknown names give "".
		return index < 0 ? "" : String.valueOf(index);
	}

	// 查询起止日期（yyyy-MM-dd）：Today 今天，ThisWeek 本周一，ThisMonth 本月1日，OneMonth/ThreeMonth 一/三个月前
	public static String getDateText(Enum<?> dateType) {
		Calendar c = Calendar.getInstance();
		// Only the constant's name is compared, so any enum with these names works; Today and
		// unmatched names keep the current date.
		String type = dateType.name();
		if ("ThisWeek".equals(type)) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			// Monday is set as the first day of the week, so the Monday chosen is the one starting
			// the current week, also when today is Sunday.
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if ("ThisMonth".equals(type)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if ("OneMonth".equals(type)) {
			// add also crosses year boundaries and clamps the day: one month back from March 31
			// gives the last day of February.
			c.add(Calendar.MONTH, -1);
		} else if ("ThreeMonth".equals(type)) {
			c.add(Calendar.MONTH, -3);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
