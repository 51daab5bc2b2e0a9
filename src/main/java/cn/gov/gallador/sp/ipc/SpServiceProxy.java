/*
 * Client-side Binder proxy that turns each SpService call into a blocking transaction on a remote
 * IBinder. Each method writes the interface token and its string arguments, in declaration order,
 * into a pooled parcel. It then transacts with the code from SpServiceStub, rethrows any remote
 * exception from the reply and reads the result. Both parcels are recycled in finally. Argument
 * order and types must match SpServiceStub.onTransact exactly, or the service reads shifted
 * values.
 */
package cn.gov.gallador.sp.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class SpServiceProxy implements SpService {

	/**
	 * Created by SpServiceStub.asInterface when the binder is not a local object.
	 */
	SpServiceProxy(IBinder remote){
		this.remote = remote;
	}
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean checkStatus(String accountKey, String userId, String appId) {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try{
			_data.writeInterfaceToken("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
			_data.writeString(accountKey);
			_data.writeString(userId);
			_data.writeString(appId);
			
			// Flags 0 make this a two-way call that blocks until the service has written the
			// reply.
			remote.transact(SpServiceStub.TRANSACTION_checkStatus, _data, _reply, 0);
			
			// Must come before reading the result, because the stub writes an exception header
			// ahead of the payload.
			_reply.readException();
			// The stub sends the boolean as int 1 or 0; any nonzero value reads as true.
			result = 0 != _reply.readInt();
		}catch(RemoteException e){
			// sneakyThrow always throws, so this throw is never reached and only satisfies the
			// compiler's flow check.
			throw sneakyThrow(e);
		}finally{
			// Runs on success and on failure, so both pooled parcels are always returned.
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	@Override
	public Map queryInfo(String isAndLoadKey, String accountKey, String appId) {
		Map _result = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try{
			_data.writeInterfaceToken("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
			_data.writeString(isAndLoadKey);
			_data.writeString(accountKey);
			_data.writeString(appId);
			
			remote.transact(SpServiceStub.TRANSACTION_queryInfo, _data, _reply, 0);
			
			_reply.readException();
			// The map is rebuilt with this class's loader; it is null if the service wrote a null
			// map.
			_result = _reply.readHashMap(getClass().getClassLoader());
			
		}catch(RemoteException e){
			throw sneakyThrow(e);
		}finally{
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public Map queryDetails(String isAndLoadKey, String accountKey,
			String appId, String transType) {
		Map _result = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try{
			_data.writeInterfaceToken("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
			_data.writeString(isAndLoadKey);
			_data.writeString(accountKey);
			_data.writeString(appId);
			_data.writeString(transType);
			
			remote.transact(SpServiceStub.TRANSACTION_queryDetails, _data, _reply, 0);
			
			_reply.readException();
			_result = _reply.readHashMap(getClass().getClassLoader());
			
		}catch(RemoteException e){
			throw sneakyThrow(e);
		}finally{
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public Map queryRecords(String isAndLoadKey, String accountKey,
			String appId, String transType) {
		Map _result = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try{
			_data.writeInterfaceToken("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
			_data.writeString(isAndLoadKey);
			_data.writeString(accountKey);
			_data.writeString(appId);
			_data.writeString(transType);
			
			remote.transact(SpServiceStub.TRANSACTION_queryRecords, _data, _reply, 0);
			
			_reply.readException();
			_result = _reply.readHashMap(getClass().getClassLoader());
			
		}catch(RemoteException e){
			throw sneakyThrow(e);
		}finally{
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	// Rethrows a checked exception without declaring it, since the interface methods declare none.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception propagates
		// unchanged.
		throw (T) thrown;
	}

	/**
	 * Binder passed in at construction; every transaction goes through it, and asBinder returns
	 * it.
	 */
	private IBinder remote;

}
