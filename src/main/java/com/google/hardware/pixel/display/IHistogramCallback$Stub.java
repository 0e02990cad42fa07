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

    public final String getTransactionName(int transactionCode) {
        if (transactionCode == 1) {
            return "onHistogramEvent";
        }
        switch (transactionCode) {
            case 16777214:
                return "getInterfaceHash";
            case IBinder.LAST_CALL_TRANSACTION:
                return "getInterfaceVersion";
            default:
                return null;
        }
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Every code in this range must carry the interface token first, so a call made with
        // another descriptor is rejected before any data is read.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(IHistogramCallback.DESCRIPTOR);
        }
        if (code == IBinder.LAST_CALL_TRANSACTION) {
            reply.writeNoException();
            reply.writeInt(24);
            return true;
        } else if (code == 16777214) {
            reply.writeNoException();
            reply.writeString("cd05b6f43f6de709dc8569e642d2112f11d69d1c");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            HistogramEvent[] histogramEvents = (HistogramEvent[]) data.createTypedArray(HistogramEvent.CREATOR);
            // Fails if bytes remain after the array, so a sender with a different layout is caught
            // before the callback runs.
            data.enforceNoDataAvail();
            onHistogramEvent(histogramEvents);
            return true;
        }
    }
}
