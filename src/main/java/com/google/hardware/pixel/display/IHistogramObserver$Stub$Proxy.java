/*
 * Client side of IHistogramObserver that forwards calls to mRemote. registerSubscriptions sends
 * code 1 with a typed HistogramSubscription array, and activateSubscriptions sends code 2 with an
 * int array. Each call writes the interface token, transacts synchronously, rethrows any exception
 * carried in the reply and always recycles both parcels.
 */
package com.google.hardware.pixel.display;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IHistogramObserver$Stub$Proxy implements IHistogramObserver {
    public IBinder mRemote;

    public final void activateSubscriptions(int[] subscriptionIds) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IHistogramObserver.DESCRIPTOR);
            data.writeIntArray(subscriptionIds);
            // A false return means the remote did not handle this code, which is reported as a
            // RemoteException.
            if (!this.mRemote.transact(2, data, reply, 0)) {
                throw new RemoteException("Unimplemented");
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final IBinder asBinder() {
        return this.mRemote;
    }

    public final void registerSubscriptions(HistogramSubscription[] subscriptions) throws RemoteException {
        Parcel data = Parcel.obtain(asBinder());
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IHistogramObserver.DESCRIPTOR);
            // Each element is written by HistogramSubscription.writeToParcel as its own
            // size-prefixed block.
            data.writeTypedArray(subscriptions, 0);
            if (!this.mRemote.transact(1, data, reply, 0)) {
                throw new RemoteException("Unimplemented");
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
