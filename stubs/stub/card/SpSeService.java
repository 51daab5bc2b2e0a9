package stub.card;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import cn.gov.gallador.sp.ipc.SpServiceStub;

/**
 * Stands in for the TSM client app's SP service on the simulated card. Each request carries the
 * TSM's signature (signInfo = hex of {@link SimCard#mac} over orgCode, msgID and, where given, the
 * AID). checkStatus authenticates; queryInfo creates the organisation's security domain
 * (AID A0000003335344 + hex of orgCode); queryRecords installs and queryDetails deletes an applet.
 * Answers {resCode: 0000 ok / 0001 bad signature / 0002 no such application, dataValue: AID}.
 */
public class SpSeService extends SpServiceStub {
	public SpSeService() {
		attachInterface(this, "cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public static String sign(String... parts) {
		return SimCard.hex(SimCard.mac(String.join("|", parts).getBytes()));
	}

	public static String sdAid(String orgCode) {
		return "A0000003335344" + SimCard.hex(orgCode.getBytes());
	}

	@Override
	public boolean checkStatus(String orgCode, String msgId, String signInfo) {
		return sign(orgCode, msgId).equalsIgnoreCase(signInfo);
	}

	@Override
	public Map queryInfo(String orgCode, String msgId, String signInfo) {
		if (!checkStatus(orgCode, msgId, signInfo)) {
			return result("0001", "");
		}
		SimCard.get().apps.put(sdAid(orgCode), new byte[] { 0x0F, (byte) 0x80 });
		return result("0000", sdAid(orgCode));
	}

	@Override
	public Map queryRecords(String orgCode, String aid, String msgId, String signInfo) {
		if (!sign(orgCode, msgId, aid).equalsIgnoreCase(signInfo)) {
			return result("0001", "");
		}
		if (!SimCard.get().apps.containsKey(sdAid(orgCode))) {
			return result("0002", "");
		}
		SimCard.get().apps.put(aid, new byte[] { 0x07, 0x00 });
		return result("0000", aid);
	}

	@Override
	public Map queryDetails(String orgCode, String aid, String msgId, String signInfo) {
		if (!sign(orgCode, msgId, aid).equalsIgnoreCase(signInfo)) {
			return result("0001", "");
		}
		return result(SimCard.get().apps.remove(aid) != null ? "0000" : "0002", aid);
	}

	private static Map<String, String> result(String resCode, String dataValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("resCode", resCode);
		map.put("dataValue", dataValue);
		return map;
	}
}
