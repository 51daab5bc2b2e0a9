package stub.bank;

import com.alibaba.fastjson.JSON;

/**
 * The Init request of the client (config servlet of each client type): server settings, config and
 * menu JSON and inject XML, read from init_full.json / init_directbank.json.
 */
class InitHandlers {

	static void register(BankServer bank) {
		bank.path("/WapConfigServlet", r -> PushHandlers.imSwitch(JSON.parseObject(BankServer.readData("init_full.json"))));
		bank.path("/DirectBankConfigServlet", r -> PushHandlers.imSwitch(JSON.parseObject(BankServer.readData("init_directbank.json"))));
	}
}
