/*
 * Server side of IHistogramCallback: it attaches itself as the local interface for the descriptor
 * and dispatches incoming transactions. Code 1 unpacks a HistogramEvent array and hands it to
 * onHistogramEvent. Two fixed codes answer the version and hash queries without calling any
 * subclass method.
 */
package com.google.hardware.pixel.display;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IHistogramCallback$Stub extends Binder implements IHistogramCallback {
    public IHistogramCallback$Stub() {
        markVintfStability();
        attachInterface(this, IHistogramCallback.DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public final String getTransactionName(int i) {
        if (i == 1) {
            return "onHistogramEvent";
        }
        switch (i) {
            case 16777214:
                return "getInterfaceHash";
            case 16777215:
                return "getInterfaceVersion";
            default:
                return null;
        }
    }

    public final boolean onTransact(int i, Parcel parcel, Parcel reply, int i2) throws RemoteException {
        // Every code in this range must carry the interface token first, so a call made with
        // another descriptor is rejected before any data is read.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface(IHistogramCallback.DESCRIPTOR);
        }
        if (i == 16777215) {
            reply.writeNoException();
            reply.writeInt(24);
            return true;
        } else if (i == 16777214) {
            reply.writeNoException();
            reply.writeString("cd05b6f43f6de709dc8569e642d2112f11d69d1c");
            return true;
        } else if (i != 1) {
            return super.onTransact(i, parcel, reply, i2);
        } else {
            HistogramEvent[] histogramEvents = (HistogramEvent[]) parcel.createTypedArray(HistogramEvent.CREATOR);
            // Fails if bytes remain after the array, so a sender with a different layout is caught
            // before the callback runs.
            parcel.enforceNoDataAvail();
            onHistogramEvent(histogramEvents);
            return true;
        }
    }
}
