package cn.gov.gallador.se.client.android.bank.service.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for the TSM client app's bank-service Binder interface (the SE reached through the
 * TSM client). Only in-process services are supported: asInterface returns the local service or
 * null.
 */
public interface IServiceForBank extends IInterface {
	String DESCRIPTOR = "cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank";

	String getCsn() throws RemoteException;

	String getAtr() throws RemoteException;

	String sendApdu(String apdu) throws RemoteException;

	boolean closeChannel() throws RemoteException;

	byte[] transmit(byte[] aid) throws RemoteException;

	abstract class Stub extends Binder implements IServiceForBank {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IServiceForBank asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IServiceForBank ? (IServiceForBank) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
