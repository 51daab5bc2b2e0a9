/*
 * Server-side base for SpService: subclasses implement the four methods, and onTransact unpacks
 * each incoming call, runs the matching method and writes its result. asInterface is the client
 * entry point. It returns the in-process object when one is registered under the descriptor, and
 * otherwise wraps the binder in SpServiceProxy. The transaction codes are shared with the proxy,
 * so both sides must agree on codes and parcel layout.
 */
package cn.gov.gallador.sp.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class SpServiceStub extends Binder implements SpService {

	public static SpService asInterface(IBinder binder) {
		if (binder == null)
			return null;
		// Gives a non-null object only when the binder is a local Binder attached under this
		// descriptor in the calling process.
		IInterface ii = binder.queryLocalInterface("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
		if (ii != null && ii instanceof SpService) {
			return (SpService) ii;
		}
		return new SpServiceProxy(binder);
	}


	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		boolean _result1 = false;
		Map _result2 = null;
		switch(code){
			// Answers descriptor queries from the framework.
			case INTERFACE_TRANSACTION:
				reply.writeString("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
				break;
			case TRANSACTION_checkStatus:
				// Checks the token the proxy wrote first; a mismatch throws before any argument is
				// read.
				data.enforceInterface("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
				// Java evaluates the arguments left to right, so the strings are read in the same
				// order the proxy wrote them.
				_result1 = checkStatus(data.readString(),data.readString(),data.readString());
				reply.writeNoException();
				// A boolean is sent as an int, which the proxy reads as nonzero for true.
				reply.writeInt(_result1 ? 1 :0);
				break;
			case TRANSACTION_queryInfo:
				data.enforceInterface("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
				_result2 = queryInfo(data.readString(),data.readString(),data.readString());
				reply.writeNoException();
				reply.writeMap(_result2);
				break;
			case TRANSACTION_queryRecords:
				data.enforceInterface("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
				_result2 = queryRecords(data.readString(),data.readString(),data.readString(),data.readString());
				reply.writeNoException();
				reply.writeMap(_result2);
				break;
				
			case TRANSACTION_queryDetails:
				data.enforceInterface("cn.gov.gallador.tsm.client.mobile.android.sp.service.IServiceForSP");
				_result2 = queryDetails(data.readString(),data.readString(),data.readString(),data.readString());
				reply.writeNoException();
				reply.writeMap(_result2);
				break;
			default:
				// Unknown codes go to Binder's default handling, and its return value becomes the
				// result.
				result = super.onTransact(code, data, reply, flags);
				
		}
		
		return result;
	}
	
	/**
	 * Codes start at FIRST_CALL_TRANSACTION; queryRecords takes +2 and queryDetails +3, which
	 * differs from their declaration order in SpService.
	 */
	static final int TRANSACTION_checkStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_queryInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_queryRecords = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_queryDetails = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
