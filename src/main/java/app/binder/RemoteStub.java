/*
 * Base class for a local Binder object that serves one interface: the constructor registers the
 * object under its descriptor, and onTransact checks each transaction before handing it to the
 * subclass's dispatchTransaction.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;

        // Codes above LAST_CALL_TRANSACTION go to Binder's own handling; lower codes must carry this
        // interface token, or enforceInterface throws SecurityException.
        if (code > IBinder.LAST_CALL_TRANSACTION)
            handled = super.onTransact(code, data, reply, flags);
        else
            data.enforceInterface(getInterfaceDescriptor());

        if (handled)
            return true;

        // Reached for call codes once the token check passes, and for higher codes that Binder did
        // not handle; the subclass's answer becomes the transaction's result.
        return dispatchTransaction(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
