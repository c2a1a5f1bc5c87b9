/*
 * Holds the IBinder for a remote interface and returns it from asBinder, so subclasses only pass
 * in the binder and a descriptor.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BaseRemoteInterface implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BaseRemoteInterface(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
