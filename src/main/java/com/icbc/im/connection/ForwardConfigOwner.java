package com.icbc.im.connection;

import org.json.JSONObject;

/**
 * Takes the IM server configuration that the bank server sends.
 */
public interface ForwardConfigOwner {
	void resetConfig();

	void applyConfig(JSONObject config);

	void applyExtraConfig(JSONObject config);
}
