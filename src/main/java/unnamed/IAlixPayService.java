/*
 * Defines the Binder interface for a remote payment service, along with its client-side plumbing.
 * Stub.asInterface returns the local object when the binder lives in this process. Otherwise it
 * wraps the binder in Proxy2, which writes each call into a Parcel with the interface token, sends
 * it under a per-method transaction code, and reads back any remote exception and the result.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the AlixPayService
 */
public interface IAlixPayService extends IInterface {

    /**
     * Implement stub for AlixPayService
     */
    abstract class Stub extends Binder implements IAlixPayService {

        public static IAlixPayService asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            // The descriptor must match the one the service registered, or the local lookup fails
            // and a proxy is used.
            IInterface iinterface = ibinder.queryLocalInterface("com.alipay.android.app.IAlixPay");
            if (iinterface != null && (iinterface instanceof IAlixPayService)) {
                return (IAlixPayService) iinterface;
            } else {
                return new Proxy2(ibinder);
            }
        }

        static final class Proxy2 implements IAlixPayService {
            public IBinder remote;

            public Proxy2(IBinder ibinder) {
                remote = ibinder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            public final void registerCallback(AlixPayCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
                    // A null callback is sent as a null binder rather than failing locally.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // The code selects the remote method: 3 for register here, 4 for unregister,
                    // and 1 for invokeString.
                    remote.transact(3, _data, _reply, 0);
                    // readException rethrows on this side any exception the service wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void unregisterCallback(AlixPayCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final String invokeString(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
                    _data.writeString(data);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // The string is read only after the exception check, so a remote failure never
                    // yields a value.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
