// Stand-in for ShareSDK's Platform (Sina Weibo and the others), with no outside service: the account is
// granted on the stand-in's authorization screen (AuthorizeActivity) and kept in the app's preferences;
// a share without an account asks for one first, then is checked as the platform would check it (text
// of at most 140 characters, picture readable) and appended to the platform's timeline file
// (files/sharesdk/<name>.txt, one post a line: account, text, picture); short links are computed from the URL.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.sharesdk.framework.authorize.AuthorizeActivity;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	public static final int ACTION_SHARE = 9;

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Context context;

	private final String name;

	private PlatformActionListener listener;

	/** A share asked for before the account was granted: it goes out once the user grants one. */
	private ShareParams waiting;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	/** True while an account is granted. */
	public boolean isValid() {
		return prefs().contains(name);
	}

	public String getUserName() {
		return prefs().getString(name, "");
	}

	public void removeAccount() {
		prefs().edit().remove(name).commit();
	}

	/** Opens the authorization screen; the listener hears the user's answer. */
	public void authorize() {
		AuthorizeActivity.pending = this;
		context.startActivity(new Intent(context, AuthorizeActivity.class).putExtra("platform", name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The authorization screen's answer: the account granted, or null when the user cancelled. */
	public void onAuthorized(String user) {
		ShareParams params = waiting;
		waiting = null;
		if (user == null) {
			listener.onCancel(this, params == null ? ACTION_AUTHORIZING : ACTION_SHARE);
			return;
		}
		prefs().edit().putString(name, user).commit();
		if (params != null) {
			share(params);
			return;
		}
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", user);
		listener.onComplete(this, ACTION_AUTHORIZING, info);
	}

	public void share(ShareParams params) {
		String text = params.getText() == null ? "" : params.getText();
		String image = params.getImagePath() == null ? "" : params.getImagePath();
		if (!isValid()) {
			waiting = params;
			authorize();
			return;
		}
		try {
			if (text.length() == 0 || text.length() > 140)
				throw new IllegalArgumentException("text must have 1 to 140 characters");
			if (image.length() > 0 && !new File(image).canRead())
				throw new IllegalArgumentException("picture not readable: " + image);
			File dir = new File(context.getFilesDir(), "sharesdk");
			dir.mkdirs();
			FileWriter out = new FileWriter(new File(dir, name + ".txt"), true);
			out.write(getUserName() + "\t" + text.replace("\n", "\\n") + "\t" + image + "\n");
			out.close();
		} catch (Exception e) {
			listener.onError(this, ACTION_SHARE, e);
			return;
		}
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** Short links in the order of the URLs: http://t.cn/ and eight characters from the URL's digest. */
	public String[] getShortLinks(String[] urls) {
		String[] links = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			if (urls[i] == null || urls[i].length() == 0) {
				links[i] = urls[i];
				continue;
			}
			try {
				BigInteger n = new BigInteger(1, MessageDigest.getInstance("MD5").digest(urls[i].getBytes("UTF-8")));
				StringBuilder code = new StringBuilder();
				for (int k = 0; k < 8; k++) {
					code.append(DIGITS.charAt(n.mod(BigInteger.valueOf(62)).intValue()));
					n = n.divide(BigInteger.valueOf(62));
				}
				links[i] = "http://t.cn/" + code;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return links;
	}

	public static class ShareParams {

		private String text;

		private String imagePath;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
