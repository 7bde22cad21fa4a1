/*
 * Defines a Binder interface with one call, checkMatch, that passes a root path string to another
 * process. Stub is the receiving side: it decodes incoming transactions and calls the subclass's
 * checkMatch. Proxy is the sending side: it writes the interface token and the path into a Parcel
 * and waits for the reply. asInterface chooses between them, so a caller in the same process gets
 * the Stub object itself.
 */
package cn.solredor.newdida;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLMatchService extends IInterface {
	public void checkMatch(String rootPath) throws RemoteException;

	public static abstract class Stub extends Binder implements
			AIDLMatchService {
		private static final String DESCRIPTOR = "cn.solredor.newdida.AIDLMatchService";

		/**
		 * Proxy and onTransact must use the same code; a new method would take the next offset
		 * from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_checkMatch = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, which is how
			// asInterface avoids a Proxy in-process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AIDLMatchService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof AIDLMatchService))) {
				return ((AIDLMatchService) iin);
			}
			// A binder from another process is wrapped, so each call goes through transact.
			return new AIDLMatchService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_checkMatch: {
				// Rejects a Parcel whose token differs from DESCRIPTOR; reads must follow Proxy's
				// write order: token, then path.
				data.enforceInterface(DESCRIPTOR);
				String rootPath = data.readString();
				this.checkMatch(rootPath);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AIDLMatchService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void checkMatch(String rootPath) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(rootPath);
					// Flag 0 makes the call synchronous, so this blocks until the remote side
					// returns.
					mRemote.transact(Stub.TRANSACTION_checkMatch, _data,
							_reply, 0);
					// Rethrows here any exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					// Both Parcels are returned to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
