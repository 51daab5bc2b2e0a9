// Stand-in for the audio USB-key ("U盾") devices behind the four vendor SDKs: a simulated key with an
// RSA key pair of its own (one per vendor, made on first use) that signs the text it is given.
package stub.ukey;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;

import com.icbc.usbkey.IBank;
import com.icbc.usbkey.OnSignCallback;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HashMap;

public class SimulatedUKey implements IBank {
	private static final HashMap<String, KeyPair> KEYS = new HashMap<String, KeyPair>();
	private final String vendor;
	private final String driverPath;
	private KeyPair keyPair;

	protected SimulatedUKey(String vendor, String driverPath) {
		this.vendor = vendor;
		this.driverPath = driverPath;
	}

	@Override
	public void initPlugin(Activity activity) {
		synchronized (KEYS) {
			keyPair = KEYS.get(vendor);
			if (keyPair == null) {
				try {
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(1024);
					keyPair = generator.generateKeyPair();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				KEYS.put(vendor, keyPair);
			}
		}
	}

	@Override
	public void showManagementTool(Activity activity) {
		String text = "厂商：" + vendor + "\n证书指纹：" + fingerprint() + "\n驱动：" + driverPath;
		new AlertDialog.Builder(activity).setTitle("U盾管理").setMessage(text).setPositiveButton("确定", null).show();
	}

	@Override
	public void signAsync(Activity activity, final OnSignCallback callback, String info) {
		String result;
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(info.getBytes("UTF-8"));
			result = "ResponseCode=0&SignData=" + base64(signature.sign()) + "&CertData=" + base64(keyPair.getPublic().getEncoded());
		} catch (Exception e) {
			result = "ResponseCode=-10052";
		}
		final String returnInfo = result;
		activity.runOnUiThread(() -> callback.onSignResult(returnInfo));
	}

	private String fingerprint() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(keyPair.getPublic().getEncoded());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02X", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String base64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
