/*
 * Base class for Binder client proxies. obtainRequest gives a parcel stamped with the interface
 * descriptor. The subclass fills that parcel and passes it to transact, which sends it to the
 * remote binder and returns the reply. Before returning, transact rethrows any exception the
 * remote side wrote into the reply.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract
class RemoteProxy implements IInterface {

    private final String descriptor;
    private final IBinder remote;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final Parcel transact(
            int transaction, Parcel data)
            throws RemoteException {
        // The data parcel is recycled here in all cases. On success the caller owns the returned
        // reply and must recycle it; on failure the reply is recycled before the exception is
        // rethrown.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(transaction, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
