package cn.gov.gallador.sp.ipc;

import android.os.IInterface;

import java.util.Map;

/**
 * Binder interface of the SP service, descriptor
 * "cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP".
 */
public interface SpService extends IInterface {
	/** Transaction 1. */
	public boolean checkStatus(String accountKey,String userId,String appId);

	/** Transaction 2. */
	public Map queryInfo(String isAndLoadKey,String accountKey,String appId);

	/** Transaction 4. */
	public Map queryDetails(String isAndLoadKey,String accountKey,String appId,String transType);
	
	/** Transaction 3. */
	public Map queryRecords(String isAndLoadKey,String accountKey,String appId,String transType);
}
