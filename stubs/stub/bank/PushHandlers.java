package stub.bank;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

/**
 * Push binding and the IM jump: client_HandleUserInfoOp (tranFlag 42, auto-bind after login) binds the
 * machine to the logged-in user's mobile (the login id) and answers its record id, as the bank's binding
 * page does (bind); the bank keeps the record id it issued for each machine; client_WAPJumpToIMOp
 * answers the data the IM app is opened with (Base64 text, signed by its SHA-1).
 */
public class PushHandlers {
	/** The record id issued for each machine id. */
	static final HashMap<String, String> records = new HashMap<String, String>();

	/** Binds the machine to the mobile: the record id issued for it. */
	public static String bind(String machineId, String mobile) throws Exception {
		records.put(machineId, WebHandlers.sha1(machineId + mobile).substring(0, 16));
		return records.get(machineId);
	}

	/** The bank's IM switch in the init config (ServerIMOpenFlag): system property bank.ServerIMOpenFlag, "1" closes IM (push goes through androidpn). */
	static JSONObject imSwitch(JSONObject init) {
		return init.fluentPut("ServerIMOpenFlag", System.getProperty("bank.ServerIMOpenFlag", init.getString("ServerIMOpenFlag")));
	}

	/** client_HandleUserInfoOp with tranFlag 42 (the op itself is registered by LoginHandlers). */
	static Object autoBind(BankServer.Request r) throws Exception {
		BankServer.Session s = r.requireSession();
		HashMap<String, Object> op = new HashMap<String, Object>();
		op.put("inRecordId", s.user.length() == 0 ? "" : bind(r.param("inMachineId"), s.user));
		op.put("inBindMobile", s.user);
		return op;
	}

	static void register(BankServer bank) {
		bank.op("client_WAPJumpToIMOp", r -> {
			BankServer.Session s = r.requireSession();
			String tranData = Base64.getEncoder().encodeToString(("user=" + s.user + "&time=" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
			HashMap<String, Object> op = new HashMap<String, Object>();
			op.put("encTranData", tranData);
			op.put("merSignMsg", WebHandlers.sha1(tranData));
			return op;
		});
	}
}
